/*
 * Decides on launch between a three-page guide and a splash image, then moves on to login or the
 * main screen. getLayoutId computes showGuide and picks the layout, and initViews fills that
 * layout and asks for storage permission. onWindowFocusChanged starts the splash animation only on
 * the splash path. The guide path leaves only through the skip control on its last page, which
 * also records that this app version has been seen. Denying any requested permission exits the
 * app.
 */
package com.torbevio.wefam.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.ViewPagerAdapter;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.interfaces.AnimationEndListener;
import com.torbevio.wefam.ui.util.FileUtils;
import com.torbevio.wefam.ui.util.PermissionUtils;
import com.torbevio.wefam.ui.util.SystemUtils;

import java.util.Locale;

public class SplashActivity extends BaseActivity {
    ImageView splashImage;
    ViewPager guidePager;
    private boolean showGuide;
    /**
     * Set when the splash animation starts, so later focus changes do not start it again.
     */
    private boolean animating;

    private View createGuidePage(final int index) {
        final View view = LayoutInflater.from(this).inflate(R.layout.page_splash_guide, null);
        final View tvSkip = view.findViewById(R.id.tv_skip);
        tvSkip.setVisibility(View.GONE);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setImageResource(getSplashImageRes(true, index));
        final View btn = view.findViewById(R.id.btn_root);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                view.getWidth();
                int height = view.getHeight();
                // Only the third and last page gets the skip control. Its button is sized against
                // a 1920 px reference height, so a page 960 px tall gets a 70 px button with a 43
                // px bottom margin.
                if (index == 3) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                    layoutParams.height = (int) (140f * height / 1920);
                    layoutParams.bottomMargin = (int) (86f * height / 1920);
                    btn.setLayoutParams(layoutParams);
                    tvSkip.setVisibility(View.VISIBLE);
                    tvSkip.setOnClickListener(v -> {
                        getSharedPreferences("device", MODE_PRIVATE).edit()
                                .putBoolean("is_first_use_V" + SystemUtils.versionName, false)
                                .apply();
                        goToNextPage();
                    });
                }
                // Removing the listener makes this sizing run once, after the page's first layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        return view;
    }

    private int getSplashImageRes(boolean guide, int index) {
        String lang = Locale.getDefault().getLanguage();
        int resId;
        String str = guide ? String.format(Locale.getDefault(),
                "bg_guide_%d_%s", index, lang) : String.format(Locale.getDefault(),
                "bg_splash_%s", lang);
        // Looks for a language-specific image first, for example bg_guide_2_en or bg_splash_en.
        // getIdentifier returns 0 when no such resource exists, and then the plain bg_guide_2 or
        // bg_splash is used.
        resId = getResources().getIdentifier(str, "mipmap", getPackageName());
        if (resId == 0) {
            resId = guide ? getResources().getIdentifier("bg_guide_" + index, "mipmap", getPackageName())
                    : R.mipmap.bg_splash;
        }
        return resId;
    }

    private void goToNextPage() {
        // An empty stored user goes to login and anyone else to the main screen; finishing removes
        // the splash from the back stack.
        openActivity(User.getUser().isEmpty() ? LoginActivity.class : MainActivity.class);
        this.finish();
    }

    private void fadeOutSplash(long duration) {
        animating = true;
        // Animates from the 0.5 alpha set in initViews up to fully opaque over the given duration,
        // then leaves the screen.
        splashImage.animate().setDuration(duration).alpha(1.0f).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                goToNextPage();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(intent.getAction())) {
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial exits. Only when nothing was denied are the cache folders created, and
        // this also happens for an empty result array.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                SystemUtils.exitApp();
                return;
            }
        }
        // create cache dirs
        FileUtils.createCacheDirs();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!animating) {
            boolean autoLogin = !showGuide;
            if (autoLogin) {
                fadeOutSplash(2000);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        SystemUtils.setFullScreen(this, true);
        // is first use
        SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
        // The guide shows when the stored user has no mobile number or the first-use flag for the
        // current version name was never set to false. showGuide is then read by initViews and
        // onWindowFocusChanged.
        showGuide = TextUtils.isEmpty(User.getUser().mobile) ||
                sp.getBoolean("is_first_use_V" + SystemUtils.versionName, true);
        return showGuide ? R.layout.activity_view_pager : R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        if (showGuide) {
            guidePager = findViewById(R.id.guide_view_pager);
            View[] views = new View[3];
            for (int i = 0; i < views.length; i++) {
                // Pages are numbered 1 to 3, matching the image names and the index 3 check for
                // the skip control.
                views[i] = createGuidePage(i + 1);
            }
            guidePager.setAdapter(new ViewPagerAdapter<View>(views, false));
        } else {
            splashImage = findViewById(R.id.imageView);
            splashImage.setImageResource(getSplashImageRes(false, 0));
            splashImage.setAlpha(0.5f);
        }
        // When this call returns false, the cache folders are created at once; otherwise creation
        // waits for onRequestPermissionsResult.
        if (!PermissionUtils.requestMissingPermissions(this, 4096, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FileUtils.createCacheDirs();
        }
    }
}
