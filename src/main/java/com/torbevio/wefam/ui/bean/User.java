/*
 * Keeps one cached User for the logged-in account. It is loaded lazily from the "user"
 * SharedPreferences file and written back with saveUser2SP. getUser fills the cache on first use,
 * and clear drops it so the next call rereads preferences. cleanUser wipes every stored field
 * except mobile and resets the first-run guides.
 */
package com.torbevio.wefam.ui.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.util.FirstRunGuide;

import app.db.dao.UserDao;

import java.io.Serializable;

public class User implements Serializable {
    public String name;
    public String mobile;
    public String token;
    public String iconUrl;

    /**
     * volatile so that the double-checked load in getUser hands other threads a fully built
     * instance.
     */
    private static volatile User mUser;

    private User() {
    }

    @Deprecated
    public static String getLoginUser() {
        // Reloads preferences when there is no cache or its mobile is empty; if mobile is still
        // empty, the database supplies the name.
        if (mUser == null || TextUtils.isEmpty(mUser.mobile)) {
            getUser4SP();
        }

        if (TextUtils.isEmpty(mUser.mobile)) {
            // SP中取不到用户信息时去DB取一次
            return UserDao.getInstance(BaseApp.instance).findUserName();
        } else {
            return mUser.mobile;
        }
    }

    public static void clear() {
        if (mUser != null) {
            // Blanks mobile on the old object first, so code still holding it sees isEmpty() as
            // true.
            mUser.mobile = "";
        }
        mUser = null;
    }

    public static User getUser() {
        if (mUser == null) {
            synchronized (User.class) {
                if (mUser == null) {
                    getUser4SP();
                }
            }
        }
        return mUser;
    }

    private static void getUser4SP() {
        User user = new User();
        // Uses the same file and mode as saveUser2SP and cleanUser.
        SharedPreferences sp = BaseApp.instance.getSharedPreferences("user", Context.MODE_MULTI_PROCESS);
        user.name = sp.getString("name", "");
        user.mobile = sp.getString("mobile", "");
        user.token = sp.getString("token", "");
        user.iconUrl = sp.getString("iconUrl", "");
        mUser = user;
    }

    public boolean isEmpty() {
        // isEmpty is false only when both mobile and token are non-empty.
        return TextUtils.isEmpty(mobile) || TextUtils.isEmpty(token);
    }

    @SuppressLint("ApplySharedPref")
    public void saveUser2SP() {
        SharedPreferences sp = BaseApp.instance.getSharedPreferences("user", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", name);
        editor.putString("mobile", mobile);
        editor.putString("token", token);
        editor.putString("iconUrl", iconUrl);
        // commit writes synchronously, so the values are stored by the time the method returns.
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public void cleanUser() {
        SharedPreferences sp = BaseApp.instance.getSharedPreferences("user", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        // Reads mUser rather than this, so the cache must be loaded before this call.
        editor.putString("mobile", mUser.mobile); // 保留最后一次登录的手机号码
        editor.commit();

        // Replaces the cache with a user that holds only the kept mobile.
        mUser = new User();
        mUser.mobile = sp.getString("mobile", ""); // 重新加载一下
        FirstRunGuide.resetGuides(BaseApp.instance);
    }
}
