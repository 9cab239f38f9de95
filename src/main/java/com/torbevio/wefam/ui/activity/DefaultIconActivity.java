/*
 * Shows a full-size preview of an image URL passed in the "img_res" extra, entered through a
 * shared-element transition from the caller's view. The confirm button returns only RESULT_OK
 * under the caller's request code, with no data, and plays the reverse transition.
 */
package com.torbevio.wefam.ui.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

public class DefaultIconActivity extends BaseActivity {

    @BindView(R.id.imgIcon)
    RoundedImageView imgIcon;

    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_icon;
    }

    /**
     * The fromView transition name is used as the shared element name, so the animation needs
     * fromView to have a transition name set.
     */
    public static void start(Activity context, View fromView, int requestCode, String imgUrl) {
        Intent intent = new Intent(context, DefaultIconActivity.class);
        intent.putExtra("img_res", imgUrl);
        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(context, fromView, fromView.getTransitionName());
        context.startActivityForResult(intent, requestCode, options.toBundle());
    }

    @OnClick(R.id.btnSubmit)
    public void submitIcon() {
        setResult(RESULT_OK);
        // Finishes after playing the reverse shared-element animation back into the caller's view.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.choose_icon);
        String imgUrl = getIntent().getStringExtra("img_res");
        if (TextUtils.isEmpty(imgUrl)) {
            AppLog.logError("数据异常");
            finish();
        }
        CommonUtils.loadUrl(imgIcon, imgUrl);
    }
}
