/*
 * Runs the main screen after login, where a nav radio group switches between home, chat and user
 * fragments. Each fragment is tagged with its radio button id turned into a string, so any method
 * can fetch it again with findFragmentByTag. initData returns early when no user is stored;
 * otherwise it registers a broadcast receiver and requests user info, and that response adds the
 * first fragments and opens the IM connection. Gaining window focus runs the version check and
 * then the battery-exemption prompt. Logout ends through message 1 on a main-looper handler, sent
 * after a 2000 ms fallback or at once by finishLogout.
 */
package com.torbevio.wefam.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.fragment.ChatFragment;
import com.torbevio.wefam.ui.fragment.HomeFragment;
import com.torbevio.wefam.ui.fragment.UserFragment;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.ApkDownloader;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.CrashHandler;
import com.torbevio.wefam.ui.util.FirstRunGuide;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.NetworkUtil;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.util.SharedPrefsUtils;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.widget.CenterRadioButton;
import com.torbevio.wefam.ui.widget.NestRadioGroup;

import app.net.http.HttpManager;
import app.net.callback.JsonResponseCallback;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.notify.NotificationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements NestRadioGroup.OnNavCheckedListener {
    @BindView(R.id.rgNavBar)    NestRadioGroup rgNavBar;

    @BindView(R.id.rbHome)      CenterRadioButton rbHome;
    @BindView(R.id.rbUser)      CenterRadioButton rbUser;
    @BindView(R.id.rbChat)      CenterRadioButton rbChat;
    @BindView(R.id.tvUserRedTips)   TextView tvUserRedTips;
    @BindView(R.id.tvChatRedTips)   TextView tvChatRedTips;

    private Handler handler;
    /**
     * Stays -1 when no group was passed in; onNewIntent resets it to -1 once the chat fragment has
     * been asked to select the group.
     */
    public long groupId;    // 选中的群组id

    /**
     * Holds the last type seen, so the receiver acts only on broadcasts that really change it.
     */
    private int networkType;    // 网络类型，小于0表示无网络
    private NetworkReceiver receiver; // 网络监听

    /**
     * Version name for which the battery prompt was last shown, read from device prefs, so the
     * prompt appears at most once per app version.
     */
    private String lastPromptVersion;
    /**
     * 0 until the first focus gain copies the nav bar's layout height.
     */
    private int navBarHeight;
    /**
     * Stops a second battery prompt within this activity instance, whatever the stored version
     * says.
     */
    private boolean batteryPromptSent;
    /**
     * Becomes true only on a version response with errCode 0; until then every focus gain repeats
     * the check.
     */
    private boolean versionChecked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Seeds the stored type so the first connectivity broadcast does nothing when the type is
        // unchanged.
        networkType = NetworkUtil.getNetworkType(this);

        if (handler == null) {
            // Bound to the main looper so the final logout and the posted addFragments both run on
            // the UI thread.
            handler = new Handler(getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    // Message 1 comes from logout after 2000 ms, or from finishLogout at once.
                    if (msg.what == 1) {
                        dismissLoadingDialog();
                        BaseApp.instance.logout();
                    }
                }
            };
        }

        // With no stored user nothing else is set up: the receiver stays unregistered, which is
        // why onDestroy checks it for null.
        if (User.getUser().isEmpty()) {
            // 关闭全部通知
            NotificationHelper.getInstance().cancelAll();
            MsgSender.sendDisconnect(this, true);
            finish();
            return;
        }

        CommonUtils.reloadResources();

        groupId = getIntent().getLongExtra("group_id", -1L);
        lastPromptVersion = SharedPrefsUtils.getDevicePrefs().getString("ask_forever_running_version", "");

        initNavBar();
        registerNetworkReceiver();
        // Only a fresh start (no saved state) adds fragments in the response; on recreation the
        // fragment manager restores the tagged fragments itself.
        requestUserInfo(savedInstanceState == null);
        BaseApp.instance.registerActivityCallbacks();
    }

    private void initNavBar() {
        // Home is checked before the listener is attached, so this first selection never reaches
        // onCheckedChanged.
        rgNavBar.check(R.id.rbHome);
        rgNavBar.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4098 is the request code used by requestBatteryExemption; once the user returns from
        // that dialog, notification settings open if notifications are still off.
        if (requestCode == 4098) {
            if (!NotificationHelper.isNotificationEnabled(this)) {
                NotificationHelper.openNotificationSettings(this);
            }
        }
    }

    /**
     * Adds chat hidden and home visible, tagged by their radio ids; the user fragment is only
     * created later in onCheckedChanged. Errors are printed, not rethrown.
     */
    private void addFragments() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            ChatFragment chat = new ChatFragment();
            transaction.add(R.id.fContent, chat, String.valueOf(R.id.rbChat));
            transaction.hide(chat);

            transaction.add(R.id.fContent, new HomeFragment(), String.valueOf(R.id.rbHome));
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestUserInfo(final boolean firstLaunch) {
        BodyRequest builder = HttpManager.newPostBuilder();
        builder.url("http://app-server.example/api/index.php/user/user_info");
        HttpRequest request = (HttpRequest) builder;
        // Tags the request with this activity.
        request.tag(this);

        request.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int errCode, String errMsg) {
                if (firstLaunch) {
                    // Posted to the main-looper handler so the fragment transaction runs on the UI
                    // thread, whichever thread delivers the callback.
                    MainActivity.this.handler.post(() -> addFragments());
                }

                if (errCode == 0) {
                    JsonBeanParser.parseUser(json);
                }

                // 不论请求是否成功都建立长连接
                connectIm();
            }
        });
    }

    /**
     * Prompts only on API 23+, only when the app is not yet exempt, and only when the current
     * version name differs from lastPromptVersion. Example: stored "1.2", current "1.3" gives a
     * prompt and stores "1.3"; later launches read "1.3" and skip it until the version changes.
     */
    private void requestBatteryExemption() {
        if (batteryPromptSent) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

            if (pm != null && !pm.isIgnoringBatteryOptimizations(getPackageName())) {
                if (!TextUtils.equals(lastPromptVersion, SystemUtils.versionName)) {
                    // Set before the try, so a failed launch still blocks a retry for this version
                    // in memory; the prefs write only happens after a successful launch, so the
                    // next start tries again.
                    lastPromptVersion = SystemUtils.versionName;

                    try {
                        batteryPromptSent = true;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));

                        startActivityForResult(intent, 4098);
                        SharedPrefsUtils.getDevicePrefs().edit().putString("ask_forever_running_version", SystemUtils.versionName).apply();
                    } catch (Exception e) {
                        BaseApp.instance.reportError("没找到触发添加到白名单的系统对话框" + e.getCause());
                    }
                }
            }
        }
    }

    /**
     * After the response, whatever the errCode, the battery prompt is requested, so the two
     * prompts run one after the other and never at the same time.
     */
    private void checkAppVersion() {
        BodyRequest builder = HttpManager.newPostBuilder();
        builder.url("http://app-server.example/api/index.php/user/check_version");
        HttpRequest request = (HttpRequest) builder;
        request.addParam("agent", "WeFAM_Myphone_PL");
        request.tag(this);

        request.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int errCode, String errMsg) {
                if (errCode == 0) {
                    versionChecked = true;
                    json = json.optJSONObject("data");

                    if (json != null) {
                        String url = json.optString("url");
                        String version = json.optString("version");
                        // Example: local "2.0.1", server "2.0.2" with a URL that passes isHttpUrl
                        // shows the red tip; an equal version or a rejected URL hides it.
                        boolean hasUpdate = !TextUtils.equals(SystemUtils.versionName, version)
                                && CommonUtils.isHttpUrl(url);

                        setUserRedTips(hasUpdate);
                    }
                }

                requestBatteryExemption();
            }
        });
    }

    private void registerNetworkReceiver() {
        // Guards against registering twice; onDestroy unregisters the single instance.
        if (receiver != null) {
            return;
        }

        // 注册一个网络状态监听
        receiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);      // 网络状态
        filter.addAction(Intent.ACTION_SCREEN_ON);      // 唤醒屏幕
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED); // 时区变化
        filter.addAction(Intent.ACTION_TIME_CHANGED);   // 系统时间变化
        filter.addAction(Intent.ACTION_LOCALE_CHANGED); // 区域变化
        registerReceiver(receiver, filter);
    }

    private void connectIm() {
        // The IM connection is opened with the user's mobile number.
        MsgSender.sendConnect(this, User.getUser().mobile);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Menu功能
    // -----------------------------------------------------------------------------------------------------------------

    public boolean isUserRedTipsShown() {
        // Stays false until a version check succeeds, even if the tip view is visible.
        return versionChecked && tvUserRedTips.getVisibility() == View.VISIBLE;
    }

    public boolean isHomeTabChecked() {
        return rgNavBar.getCheckedRadioButtonId() == R.id.rbHome;
    }

    public void logout() {
        showLoadingDialog(this);
        MsgSender.sendLogout(this);
        if (handler != null) {
            // Fallback: if finishLogout is not called within 2000 ms, message 1 still ends the
            // logout.
            handler.sendEmptyMessageDelayed(1, 2000L);
        }
    }

    public void finishLogout() {
        if (handler != null) {
            // Removing the pending fallback first makes the logout run once instead of twice.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    public void refreshChatFragment() {
        ChatFragment ts = getChatFragment();

        if (ts != null) {
            ts.onRefresh();
        }
    }

    /**
     * 展示用户的群组列表
     * @param groupBeans 用户的群组集合
     */
    public void updateHomeGroups(ArrayList<GroupBean> groupBeans) {
        // Does nothing when the home fragment has not been added yet.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rbHome));

        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).showGroups(groupBeans);
        }
    }

    // 显示用户页红点提示
    public void setUserRedTips(boolean visible) {
        tvUserRedTips.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Only showing the tip notifies an existing user fragment; hiding it does not call
        // updateRedTips.
        if (visible) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rbUser));

            if (fragment instanceof UserFragment) {
                ((UserFragment) fragment).updateRedTips();
            }
        }
    }

    public void setChatRedTips(boolean visible) {
        // Changes visibility only when it differs from the current state; a null view is skipped.
        if (tvChatRedTips != null && visible != (tvChatRedTips.getVisibility() == View.VISIBLE)) {
            tvChatRedTips.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarColor() {
        FirstRunGuide.showGuideMask(this, (ViewGroup) findViewById(R.id.content), true);
    }

    @Override
    public void onCheckedChanged(NestRadioGroup radioGroup, int checkedId) {
        // A tab change with no stored user starts logout, unless a LoginActivity is already on the
        // stack.
        if (User.getUser().isEmpty()) {
            if (!ActivityStack.hasActivity(LoginActivity.class)) {
                logout();
            }

            return;
        }

        FragmentTransaction transaction;
        // 动态加载当前tab的Fragment（未实例化的话）
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(checkedId));

        // Fragments are created lazily the first time their tab is chosen; unknown ids return
        // without changing anything.
        if (fragment == null) {
            switch (checkedId) {
                case R.id.rbUser:
                    fragment = new UserFragment();
                    break;

                case R.id.rbChat:
                    fragment = new ChatFragment();
                    break;

                case R.id.rbHome:
                    fragment = new HomeFragment();
                    break;

                default:
                    return;
            }

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fContent, fragment, String.valueOf(checkedId))
                    .commitAllowingStateLoss();
        }

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        transaction = getSupportFragmentManager().beginTransaction();

        if (fragments.isEmpty()) {
            return;
        }

        // Shows the fragment whose numeric tag equals checkedId and hides every other tagged
        // fragment. Example: choosing chat parses String.valueOf(R.id.rbChat) back to R.id.rbChat
        // and shows it, while home and user are hidden. Fragments without a tag are skipped, and
        // tags that are not numbers are logged.
        for (Fragment each : fragments) {
            String tag = each.getTag();

            if (tag == null) {
                continue;
            }

            try {
                if (Integer.parseInt(tag) == checkedId) {
                    transaction.show(each);
                } else {
                    transaction.hide(each);
                }
            } catch (NumberFormatException e) {
                AppLog.logError("异常：tag错误");
            }
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Inner class, so it reads and writes the activity's networkType and reaches its fragments.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int networkType;
            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                default:
                    break;

                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // 网络状态改变
                    networkType = NetworkUtil.getNetworkType(context);

                    // 网络状态没变化的不用管
                    if (MainActivity.this.networkType == networkType) {
                        return;
                    }

                    MainActivity.this.networkType = networkType;
                    AppLog.logInfo("获取到网络类型:curNetWorkState = " + MainActivity.this.networkType);

                    // A value of 0 or more means a network is present; a negative value means
                    // none.
                    if (networkType >= 0) {
                        // 有网开启心跳检测
                        MsgSender.sendCheckState(context);
                        ChatFragment chatFragment = getChatFragment();

                        // 没数据要刷新
                        if (chatFragment != null && (chatFragment.groups == null || chatFragment.groups.isEmpty())) {
                            chatFragment.onRefresh();
                        }
                    } else {
                        // 没网
                        MsgSender.sendDisconnect(context, false);
                    }
                    break;

                case Intent.ACTION_SCREEN_ON:
                    // 直接心跳检测
                    CrashHandler.writeLog("BootReceiver", "收到广播：action = " + action, null);
                    MsgSender.sendCheckState(context);
                    break;

                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    // 系统时间/时区变化，更新日期格式的时区
                    TimeZone timeZone = TimeZone.getDefault();
                    // Both shared static formatters are changed in place so every later format
                    // uses the new default zone.
                    PathConstants.dateFormat.setTimeZone(timeZone);
                    PathConstants.dateTimeFormat.setTimeZone(timeZone);

                    // 退回到MainActivity
                    ActivityStack.finishAllExcept(MainActivity.class);

                    // 触发对应Fragment的刷新
                    ChatFragment chatFrag = getChatFragment();

                    if (chatFrag != null) {
                        chatFrag.onRefresh();
                    }
                    break;

                case Intent.ACTION_LOCALE_CHANGED:
                    ActivityStack.finishAllExcept(MainActivity.class);
                    // 区域变化后重新加载资源
                    CommonUtils.reloadResources();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on any tab other than home returns to home, which goes through onCheckedChanged; on
        // home it calls goHome instead of finishing. Both paths consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rgNavBar.getCheckedRadioButtonId() != R.id.rbHome) {
                rgNavBar.check(R.id.rbHome);
            } else {
                SystemUtils.goHome(this);
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AppLog.logInfo("MainActivity：onNewIntent（）==========  ");

        if (intent != null) {
            // 获取传递的群组id并在聊天页选中
            groupId = intent.getLongExtra("group_id", -1L);
            // The group's notification is cancelled by the group id narrowed with longToInt; this
            // also runs when no id was passed.
            NotificationHelper.getInstance().cancel(CommonUtils.longToInt(groupId));

            if (groupId > 0) {
                ChatFragment frag = getChatFragment();

                if (frag != null) {
                    frag.selectGroupById(groupId);
                }

                // Reset so the same group is not selected again from a stale value.
                groupId = -1;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }

        if (navBarHeight == 0) {
            navBarHeight = rgNavBar.getLayoutParams().height;
        }

        // Runs on every focus gain; the prompt's own guards keep it from reappearing.
        if (!versionChecked) {
            checkAppVersion();
        } else {
            requestBatteryExemption();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Drops a pending logout message and any posted addFragments.
            handler.removeCallbacksAndMessages(null);
        }

        ApkDownloader.getInstance().detach();
        CommonUtils.shutdownExecutor();

        // Null when initData returned early for a missing user.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        BaseApp.instance.unregisterActivityCallbacks();

        AppLog.logInfo("MainActivity onDestroy()");
    }

    /**
     * Returns null when no fragment with the chat tag exists or it is not a ChatFragment.
     */
    public ChatFragment getChatFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rbChat));

        return fragment instanceof ChatFragment ? ((ChatFragment) fragment) : null;
    }
}
