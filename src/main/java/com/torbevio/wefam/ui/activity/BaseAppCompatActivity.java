/*
 * AppCompat variant of the base screen. onCreate removes the window title, pushes the activity
 * onto ActivityStack, sets the layout, binds the toolbar and installs it as the support action bar
 * before initViews. onDestroy unbinds, dismisses dialogs, leaves the stack and cancels HTTP
 * requests tagged with the activity, and analytics is reported on resume and pause.
 */
package com.torbevio.wefam.ui.activity;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torbevio.lib.dialog.StatusDialog;
import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.umeng.analytics.MobclickAgent;

import app.net.http.HttpManager;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private StatusDialog dialog;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        // Comes after binding, because the toolbar field stays null until ButterKnife assigns it.
        setSupportActionBar(toolbar);
        initViews();
        AppLog.logInfo(getClass().getSimpleName() + "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        dismissDialogs();
        ActivityStack.remove(this);
        HttpManager.getDefault().cancelByTag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void dismissDialogs() {
        if (dialog != null) {
            dialog.setCancelListener(null);
            dialog.setConfirmListener(null);
        }
        DialogUtil.dismiss(dialog);
    }


}
