/*
 * Shows a web page inside the app. start stores a title and a URL as extras, and initViews reads
 * them to set up the WebView and load the first page. Every load goes through loadUrl, which adds
 * request headers and a query parameter for URLs with one fixed prefix, rewrites the address
 * through served, and appends it to the history list that onBackPressed pops. SslWebViewClient
 * takes over link navigation and certificate errors, asks the user through a shared dialog before
 * continuing on the current host, and remembers confirmed URLs in sslTrustedUrls.
 */
package com.torbevio.wefam.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.dialog.CommonDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.SystemUtils;

import app.net.helper.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * 通用内置Web浏览器页面
 */
public class CommonWebActivity extends BaseActivity {

    /**
     * initViews reads the extra keys "web_title" and "web_url", and setContentView reads "web_url"
     * again when the layout cannot be set.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        context.startActivity(intent);
    }

    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;
    /**
     * Stays true until shouldOverrideUrlLoading handles the first link, which trims the history
     * once.
     */
    private boolean firstPage = true;
    /**
     * URLs whose certificate error the user already confirmed; created on the first confirmation
     * and matched exactly against later error URLs.
     */
    private ArrayList<String> sslTrustedUrls;
    private CommonDialog sslDialog;
    /**
     * URLs passed through loadUrl, newest last, including the agent parameter but before served
     * rewrites them; onBackPressed treats a size of one as the first page.
     */
    private ArrayList<String> history = new ArrayList<>();
    /**
     * Built on the first load of a prefixed URL and reused for every later prefixed load until
     * onDestroy clears it.
     */
    private Map<String, String> headers;

    @Override
    public void onBackPressed() {
        // The history list only decides whether to go back; the page shown comes from the
        // WebView's own back stack. With one entry, or after onDestroy has set webView to null,
        // the activity closes normally.
        if (webView != null && history.size() > 1) {
            // remove current url and go back
            history.remove(history.size() - 1);
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // An exception from the base setup is printed and the activity finishes instead of letting
        // the exception propagate.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (headers != null) {
            headers.clear();
        }
        // The field is set to null so that onBackPressed's null check falls through to the default
        // back behaviour. Catching Throwable keeps a failing destroy from skipping the dialog
        // dismissal and super.onDestroy below.
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            webView = null;
        }
        DialogUtil.dismiss(sslDialog);
        super.onDestroy();
    }

    /**
     * The dialog is built once and reused. Its listeners are replaced on every call, so confirm
     * and dismiss act on the most recent SSL handler, and show is skipped when the dialog is
     * already on screen.
     */
    private void showConfirmDialog(View.OnClickListener confirmListener, DialogInterface.OnDismissListener dismissListener) {
        if (sslDialog == null) {
            sslDialog = new CommonDialog(this, getString(R.string.web_security_warm));
            sslDialog.setButtonTexts(getString(R.string.btn_continue), null);
        }
        sslDialog.setOnConfirmListener(confirmListener);
        sslDialog.setOnDismissListener(dismissListener);
        if (!sslDialog.isShowing()) {
            sslDialog.show();
        }
    }

    private class SslWebViewClient extends WebViewClient {
        /**
         * The URL from the latest onPageStarted; onReceivedSslError checks error URLs against its
         * host.
         */
        private String currentUrl;

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pbProgress.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            currentUrl = url;
            AppLog.logInfo("onPageStarted url = " + url);
        }

        /**
         * Runs when the user confirms. The error URL is recorded so that a later error for exactly
         * the same URL proceeds without asking again.
         */
        private void proceedSslError(SslErrorHandler handler, SslError error, View view) {
            // 移除关闭对话时的取消机制，允许同时继续
            if (sslDialog != null) {
                sslDialog.setOnDismissListener(null);
            }
            handler.proceed();
            if (sslTrustedUrls == null) {
                sslTrustedUrls = new ArrayList<>();
            }
            sslTrustedUrls.add(error.getUrl());
        }

        /**
         * Example: with currentUrl on host a.example, an error for a URL that does not contain
         * a.example is cancelled at once. A repeat of a confirmed URL proceeds. Any other URL gets
         * the dialog, where confirm proceeds and dismissal cancels.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only certificate errors on the current page's host may be continued, after the user confirms
            if (!error.getUrl().contains(CommonUtils.getHost(currentUrl))) {
                handler.cancel();
            } else if (sslTrustedUrls != null && sslTrustedUrls.contains(error.getUrl())) {
                handler.proceed();
            } else {
                showConfirmDialog(v -> proceedSslError(handler, error, v), dialog -> {
                    handler.cancel();
                });
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bar is shown again here because onProgressChanged and onPageFinished hide it
            // when a load completes.
            pbProgress.setVisibility(View.VISIBLE);
            AppLog.logInfo("url = " + url);
            loadUrl(view, url);
            // 第一次跳转后只保留最新加载的URL
            if (firstPage) {
                if (history.size() >= 2) {
                    String firstUrl = history.get(history.size() - 1);
                    history.clear();
                    history.add(firstUrl);
                }
                firstPage = false;
            }
            return true; // URL已由本页面自行加载
        }
    }

    /**
     * initViews calls this before the first loadUrl, so link handling, SSL handling and progress
     * updates are already in place for that first load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new SslWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Other values only move it, so after that only
                // shouldOverrideUrlLoading makes it visible again.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Only URLs starting with the fixed prefix get the headers, the user agent from AppUtils and
     * the agent parameter; other URLs load as given. Both kinds go through served.
     */
    private void loadUrl(WebView view, String url) {
        if (url.startsWith("http://web.example/")) {
            if (headers == null) {
                headers = new HashMap<>(2);
                view.getSettings().setUserAgentString(AppUtils.getUserAgent());
                headers.put("User-Agent", AppUtils.getUserAgent());
                headers.put("API-TOKEN", AppUtils.getUserToken());
                headers.put("API-USERID", AppUtils.getUserMobile());
            }
            // Uses "&" when the URL already has a query and "?" otherwise, e.g. ".../p" becomes
            // ".../p?agent=..." and ".../p?x=1" becomes ".../p?x=1&agent=...".
            url = url + (url.contains("?") ? "&" : "?") + "agent=" + "WeFAM_Vendor_XX";
            view.loadUrl(served(url), headers);
        } else {
            view.loadUrl(served(url));
        }
        history.add(url);
    }

    /**
     * The setting wefam.server (see HttpManager) sends the pages to that server too; unset, each
     * page keeps its own URL.
     */
    private static String served(String url) {
        HttpUrl server = HttpUrl.parse(System.getProperty("wefam.server", ""));
        HttpUrl page = HttpUrl.parse(url);
        return server == null || page == null ? url
                : page.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // If the layout cannot be set, the start URL is handed to SystemUtils.openUrl and the
        // activity finishes.
        try {
            super.setContentView(layoutResID);
        } catch (Exception ex) {
            ex.printStackTrace();
            SystemUtils.openUrl(this, getIntent().getStringExtra("web_url"));
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web;
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("web_title");
        String url = getIntent().getStringExtra("web_url");
        // A missing or empty URL closes the activity before any setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setTitleText(title);
        initWebView();
        loadUrl(webView, url);
    }
}
