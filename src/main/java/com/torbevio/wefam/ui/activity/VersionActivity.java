/*
 * Shows the installed app version next to the newest version reported by the server, and offers a
 * way to upgrade. initViews prints the local version, disables the download button and posts a
 * version query. The callback fills both labels with release dates converted from the server
 * format and stores latestVersion and downloadUrl; only then does it enable and wire the download
 * button. onClick reads those two fields: the in-app button either downloads an .apk through
 * MainActivity or opens the URL, while the store button opens the market page.
 */
package com.torbevio.wefam.ui.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.ApkDownloader;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.util.SystemUtils;

import app.net.http.HttpManager;
import app.net.callback.JsonResponseCallback;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class VersionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 当前版本
     */
    @BindView(R.id.tv_cur_ver)
    TextView tvCurVer;

    /**
     * 最新版本
     */
    @BindView(R.id.tv_new_ver)
    TextView tvNewVer;

    /**
     * 升级按钮
     */
    @BindView(R.id.btn_download)
    Button btnDownload;

    /**
     * Google_play升级按钮
     */
    @BindView(R.id.btn_download_google)
    ImageButton btnDownloadGoogle;

    /**
     * 日期格式化（返回表现形式）
     */
    private SimpleDateFormat dateFormat;

    /**
     * Null until the version request succeeds; the download click treats a null or empty value as
     * nothing to upgrade.
     */
    private String latestVersion;
    /**
     * Set to empty when the server reports no newer version.
     */
    private String downloadUrl;

    public VersionActivity() {
        // Display format for release dates: month/day/year in the device locale.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    }

    @Override
    protected int getLayoutId() {
        return 2131492930;
    }

    @Override
    protected void initViews() {
        setTitleResource(2131689943);

        // 当前版本（网络请求完之后，替换后获取）
        tvCurVer.setText(String.format("V%s %s", SystemUtils.versionName, ""));

        // Left disabled and without a listener until the request succeeds, so a click can't run
        // before the version fields are filled.
        btnDownload.setEnabled(false);
        requestVersionInfo();

        // 两个升级按钮只显示其中一个
        boolean supported = CommonUtils.isSupported();
        // When isSupported returns true only the store button is visible; otherwise only the
        // in-app download button is.
        btnDownload.setVisibility(supported ? View.GONE : View.VISIBLE);
        btnDownloadGoogle.setVisibility(supported ? View.VISIBLE : View.GONE);
        // The store button is wired right away because it does not depend on the response.
        btnDownloadGoogle.setOnClickListener(this);
    }

    /**
     * 更新版本信息
     */
    private void requestVersionInfo() {
        showLoadingDialog(this);
        HttpRequest request = HttpManager.newPostBuilder();
        request.url("http://app.example/api/index.php/user/version");
        BodyRequest body = (BodyRequest) request;
        body.addParam("agent", "DemoApp_Partner_PL");
        body.tag(this);
        body.build().execute(new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response, int errorCode, String errorMessage) {

                        dismissDialogs();

                        // On any non-zero code the message is shown and the download button stays
                        // disabled.
                        if (errorCode != 0) {
                            showToast(errorMessage);
                            return;
                        }

                        btnDownload.setEnabled(true);
                        btnDownload.setOnClickListener(VersionActivity.this);

                        // 取出data节点内容
                        JSONObject data = response.optJSONObject("data");
                        // Without a data node the button is still enabled, but latestVersion stays
                        // null, so a click shows the same-version toast.
                        if (data == null) {
                            return;
                        }

                        // 显示当前版本信息
                        String releaseDate = "";
                        // releaseDate stays empty when old is missing or its date fails to parse,
                        // so only the version number is shown.
                        if (data.has("old")) { // 当前版本信息
                            JSONObject vOld = data.optJSONObject("old");
                            String rDateStr = vOld.optString("release_date");
                            try {
                                // The server date string is parsed with the shared server format
                                // and printed again as MM/dd/yyyy.
                                long timestamp = PathConstants.serverDateFormat.parse(rDateStr).getTime();
                                releaseDate = dateFormat.format(new Date(timestamp));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        tvCurVer.setText(String.format("V%s  %s", SystemUtils.versionName, releaseDate));

                        // 获取最新版本信息
                        if (data.has("new")) {
                            JSONObject vNew = data.optJSONObject("new");
                            String newReleaseDateStr = vNew.optString("release_date");
                            // Reset so that the current version's date is not shown beside the new
                            // version when the new date fails to parse.
                            releaseDate = "";
                            try {
                                long timestamp = PathConstants.serverDateFormat.parse(newReleaseDateStr).getTime();
                                releaseDate = dateFormat.format(new Date(timestamp));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            latestVersion = vNew.optString("version");
                            downloadUrl = vNew.optString("url");

                        } else {
                            // With no new entry the installed version counts as the latest. The
                            // current release date is kept for the label, and a click shows the
                            // same-version toast.
                            latestVersion = SystemUtils.versionName;
                            downloadUrl = "";
                        }

                        // 显示最新版本信息
                        tvNewVer.setText(String.format("V%s  %s", latestVersion, releaseDate));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download: { // 立即升级

                // Nothing to install when the version is unknown or equals the installed one.
                if (TextUtils.isEmpty(latestVersion)
                        || TextUtils.equals(SystemUtils.versionName, latestVersion)) { // 版本号相同
                    showToast(2131689580);
                    return;
                }

                // 内测版取消升级
                if (SystemUtils.versionName.contains("beta")) {
                    break;
                }
                if (!CommonUtils.isHttpUrl(downloadUrl)) {
                    break;
                }

                // 确保MainActivity存在
                Activity activity = ActivityStack.findActivity(MainActivity.class);
                if (activity == null) {
                    return;
                }

                // URLs ending in .apk are downloaded in the app; any other HTTP URL is handed to
                // SystemUtils.openUrl.
                if (downloadUrl.endsWith(".apk")) {
                    ApkDownloader.download(activity, downloadUrl);
                } else {
                    SystemUtils.openUrl(this, downloadUrl);
                }
                break;
            }
            case R.id.btn_download_google: {
                // 跳转到google play
                CommonUtils.openMarket(this);
                break;
            }
        }
    }
}
