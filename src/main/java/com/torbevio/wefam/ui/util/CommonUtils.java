/*
 * Static helpers for the app's UI layer: cached menu strings, a shared background executor, number
 * and text formatting, input validators, Glide image loading, cache clearing, store links and
 * logout. The three string fields are read from BaseApp.instance when the class loads and are
 * refreshed only by reloadResources. submitTask, getExecutor and shutdownExecutor share one lazily
 * created single-thread executor, which is rebuilt on the next request after a shutdown.
 * clearCacheAndNotify does its disk work on its own thread and reports back through the caller's
 * Handler.
 */
package com.torbevio.wefam.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.activity.MainActivity;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.fragment.ChatFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.db.dao.MessageDao;
import app.db.dao.RemindDao;
import app.net.http.HttpManager;
import okhttp3.Cache;

public class CommonUtils {
    /**
     * Read when the class first loads, so BaseApp.instance must already be set by then; after a
     * language change, reloadResources has to be called or these keep the old language.
     */
    public static String titleText = BaseApp.instance.getResources().getString(R.string.bottom_menu_home_title);
    public static String[] itemNames = BaseApp.instance.getResources().getStringArray(R.array.menu_tab_gridview_item_names);
    public static String[] itemLabels = BaseApp.instance.getResources().getStringArray(R.array.menu_tab_gridview_item_labels);
    /**
     * Volatile so the unlocked first read in getExecutor sees a fully built executor published by
     * another thread.
     */
    private static volatile ExecutorService executor;

    static {
        Locale.getDefault().getLanguage();
    }

    /**
     * Holds the same class lock as getExecutor's creation block. Running tasks are interrupted,
     * and the null reset makes the next getExecutor call start a fresh executor.
     */
    public static synchronized void shutdownExecutor() {
        if(executor == null) {
            return;
        }
        executor.shutdownNow();
        executor = null;
    }

    public static void reloadResources() {
        titleText = BaseApp.instance.getResources().getString(R.string.bottom_menu_home_title);
        itemNames = BaseApp.instance.getResources().getStringArray(R.array.menu_tab_gridview_item_names);
        itemLabels = BaseApp.instance.getResources().getStringArray(R.array.menu_tab_gridview_item_labels);
        BaseApp.initLanguage();
    }

    /**
     * Tasks run one at a time in submission order, because the executor has a single thread.
     */
    public static Future<?> submitTask(Runnable task) {
        return getExecutor().submit(task);
    }

    /**
     * Keeps only the low 32 bits, so 4294967297L becomes 1 and 2147483648L becomes -2147483648.
     */
    public static int longToInt(long value) {
        return Long.valueOf(value).intValue();
    }


    /**
     * With no fraction digits in the pattern, "12345" gives "12,345" and "1234.6" rounds to
     * "1,235". The grouping sign follows the default locale. Text that is not a number is logged
     * and returned unchanged.
     */
    public static String formatStepCount(String num) {
        DecimalFormat df = new DecimalFormat(",###");
        try {
            return df.format(Double.parseDouble(num));
        } catch (NumberFormatException e) {
            AppLog.logError("解析计步数量失败：" + num);
            return num;
        }
    }

    public static void cancelFuture(Future<?> future) {
        // cancel(true) interrupts the task if it is already running. Null or already-cancelled
        // futures are ignored.
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
        }
    }

    public static String getHost(String url) {
        // Anything that is not http- or www-prefixed, or that fails to parse, yields "" rather
        // than null.
        if (isHttpUrl(url)) {
            try {
                Uri uri = Uri.parse(url);
                return uri.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * The memory cache is cleared on the caller's thread before the worker starts. The OkHttp
     * directory, the Glide disk cache and the preference files are removed on the new thread. The
     * handler gets the message one second after that work, so the caller can treat it as "done".
     */
    public static void clearCacheAndNotify(final Handler handler, final int message, final boolean clearUserData) {
        // delete glide memory cache
        GlideUtils.getGlide(BaseApp.instance).clearMemory();

        new Thread() {
            @Override
            public void run() {
                // delete okhttp cache
                Cache okhttpCache = HttpManager.getDefault().getClient().cache();
                if (okhttpCache != null) {
                    FileUtils.deleteRecursively(okhttpCache.directory().getAbsolutePath());
                }
                // delete glide disk cache
                GlideUtils.getGlide(BaseApp.instance).clearDiskCache();

                RemindDao.getInstance(BaseApp.instance).printAll();

                // delete the current user's messages and device prefs
                if (clearUserData) {
                    String owner = User.getUser().mobile;
                    MessageDao.getInstance().deleteByOwner(owner);
                    SharedPrefsUtils.deleteSharedPrefs("device" + owner);
                }

                SharedPrefsUtils.deleteSharedPrefs("device");

                handler.sendEmptyMessageDelayed(message, 1000);

            }
        }.start();
    }

    /**
     * Double-checked locking: the volatile field is read once without the lock, then read again
     * under the lock, so two racing callers cannot each create an executor.
     */
    public static ExecutorService getExecutor() {
        ExecutorService result = executor;
        if (result == null) {
            synchronized (CommonUtils.class) {
                result = executor;
                if (result == null) {
                    result = Executors.newSingleThreadExecutor();
                    executor = result;
                }
            }
        }
        return result;
    }

    public static String formatTwoDigits(int num) {
        // 7 becomes "07", while 10 and 123 are returned as they are.
        return (num >= 10) ? String.valueOf(num) : "0" + num;
    }

    public static String emptyIfNull(String content) {
        return TextUtils.isEmpty(content) ? "" : content;
    }

    /**
     * Returns null for URLs or strings without a slash, for files that do not exist and for
     * zero-length files. Only a non-empty local file is returned.
     */
    public static File getExistingFile(String path) {
        if (!isLocalPath(path)) {
            return null;
        }
        File f = new File(path);
        return (!f.exists() || f.length() <= 0) ? null : f;
    }

    public static void openMarket(Context act) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + act.getPackageName()));
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The Play Store app link is tried first. If nothing resolves it, the web store page
            // is tried instead, and if that also has no handler the method returns without doing
            // anything.
            if (intent.resolveActivity(act.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(act.getPackageManager()) == null) {
                    return;
                }
            }
            act.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            AppLog.logError("GoogleMarket Intent not found");
        }
    }

    public static boolean isLocalPath(String path) {
        return path != null && path.contains("/") && !path.startsWith("http");
    }

    public static boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isGroupAdmin(GroupBean groupBean) {
        return groupBean != null && TextUtils.equals(groupBean.adminPhone, User.getUser().mobile);
    }

    public static boolean isHttpUrl(String path) {
        // The "http" prefix also matches "https". A path starting with "www" counts even without a
        // scheme.
        return path != null && (path.startsWith("http") || path.startsWith("www"));
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isImei(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        // Exactly 15 ASCII digits; 14 or 16 digits fail.
        Pattern pattern = Pattern.compile("^[0-9]{15}$");
        Matcher matcher = pattern.matcher(imei);
        return matcher.matches();
    }

    public static boolean isEmail(String email) {
        Pattern pattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        return pattern.matcher(email).matches();
    }

    public static boolean isChatReady() {
        // Reads a static flag kept by ChatFragment. There is no locking here, so the result is
        // only a snapshot.
        return ChatFragment.isConnected;
    }

    public static boolean checkChatReady(Context context) {
        if (!isChatReady()) {
            ToastUtil.showToastBottomRes(context, R.string.chat_not_ready);
            return false;
        }
        return true;
    }

    public static boolean isValidCode(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        // Exactly 8 ASCII letters or digits, so "ab12CD34" passes and "ab12CD3" fails.
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{8}$");
        Matcher matcher = pattern.matcher(imei);
        boolean result = matcher.matches();
        return result;
    }

    public static boolean isValidLength(String input) {
        if (input == null) {
            return false;
        }
        int max = BaseApp.instance.getResources().getInteger(R.integer.input_max_length);
        // Both bounds are inclusive. The upper bound comes from the input_max_length resource, so
        // with a limit of 20 the accepted lengths are 8 through 20.
        return input.length() >= 8 && input.length() <= max;
    }

    public static boolean isValidPassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }
        // 6 to 12 ASCII letters or digits. "abc123" passes, while "abc12" (too short) and
        // "abc_123" (underscore) fail.
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{6,12}$");
        Matcher matcher = pattern.matcher(pwd);
        boolean result = matcher.matches();
        return result;
    }

    public static void loadUriInto(ImageView dest, Uri source) {
        if (source != null) {
            Glide.with(dest.getContext()).load(source).into(dest);
        }
    }

    public static void loadUrl(ImageView dest, String url) {
        loadUrlWithPlaceholder(dest, url, 0);
    }

    public static void loadUrlWithPlaceholder(ImageView dest, String url, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BaseRequestOptions options = GlideUtils.with(dest.getContext()).load(url);

        // 0 means "no placeholder". Otherwise the same drawable is shown while loading and when
        // the load fails.
        if (placeholder != 0) {
            ((RequestBuilder) options.placeholder(placeholder))
                    .error(placeholder);
        }

        ((RequestBuilder) options.fitCenter()).into(dest);
    }

    public static void loadUrlWithDefault(ImageView imageView, String url) {
        int placeHolder = R.drawable.default_no_icon;
        loadUrlWithPlaceholder(imageView, url, placeHolder);
    }

    /**
     * Logs out through MainActivity while it is still in the stack, otherwise at once.
     */
    public static void logout() {
        Activity main = ActivityStack.findActivity(MainActivity.class);
        // instanceof also covers a null result when MainActivity is not in the stack.
        if (main instanceof MainActivity) {
            ((MainActivity) main).logout();
        } else {
            BaseApp.instance.logout();
        }
    }
}
