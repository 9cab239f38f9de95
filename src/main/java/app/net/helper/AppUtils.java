/*
 * Supplies the current user's mobile number and token, builds the HTTP User-Agent string, sizes
 * the disk cache once at class load, decides which response codes count as success, and logs the
 * user out while cancelling all pending HTTP requests.
 */
package app.net.helper;

import android.os.StatFs;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.FileUtils;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.util.ToastUtil;
import com.torbevio.wefam.R;

import app.net.http.HttpManager;

import java.io.File;

/***
 * 网络使用信息类
 *
 */
public class AppUtils {

	public static String getUserMobile() {
		return User.getUser().mobile;
	}

	public static String getUserToken() {
		return User.getUser().token;
	}

	public static String getUserAgent() {
		// For versionName "1.2" and language "en" this gives "Mozilla/5.0 (Android; OS/10;
		// Version/V1.2; en;)"; the OS part is always the fixed text 10.
		return String.format("Mozilla/5.0 (Android; OS/10; Version/V%s; %s;)",
				SystemUtils.versionName, BaseApp.language);
	}


	public static final long cacheSize = computeCacheSize(FileUtils.createDirectory(PathConstants.StoragePaths.cacheDir));

	// 磁盘总容量的 1/50，限制在 5MB 到 50MB 之间
	private static long computeCacheSize(File dir) {
		long size = 5 * 1024 * 1024;

		try {
			StatFs statFs = new StatFs(dir.getAbsolutePath());
			// Block count times block size is the volume's total size, and casting to long first
			// keeps the product from overflowing int. A 16 GiB volume gives about 327 MB, which is
			// clamped to 50 MB; a 100 MB volume gives 2 MB, which is raised to 5 MB. If StatFs
			// throws, the 5 MB default stays.
			long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
			size = available / 50;
		} catch (IllegalArgumentException ignored) {
			ignored.printStackTrace();
		}

		return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024);
	}


	public static void logout() {
		if (User.getUser().isEmpty()) {
			AppLog.logError("用户信息已经为空，不处理");
			return;
		}

		ToastUtil.showToastCenterLong(BaseApp.instance, R.string.text_user_logout_tip);
		BaseApp.instance.logout();


		HttpManager.getDefault().cancelAll();
	}


	public static boolean isSuccessCode(int code) {
		return code == 200 || code==0;
	}
}
