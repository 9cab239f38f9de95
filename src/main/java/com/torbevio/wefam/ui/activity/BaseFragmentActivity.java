/*
 * Base activity that sets up the layout, view binding and title bar for its subclasses, tracks
 * lifecycle flags and releases shared resources when destroyed. onCreate runs in a fixed order:
 * register in ActivityStack, inflate getLayoutId(), bind ButterKnife views, then call initData
 * followed by initViews, so subclasses can use bound fields in both hooks. stateSaved is set by
 * onSaveInstanceState and onStop and cleared by onStart and onResume, and onBackPressed reads it.
 * One loadingDialog is created on first use and reused; onDestroy dismisses it and cancels HTTP
 * requests tagged with this activity.
 */
package com.torbevio.wefam.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torbevio.lib.dialog.StatusDialog;
import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.util.ToastUtil;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

import app.net.http.HttpManager;

/**
 * 公用的Activity
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * 布局资源ID
     */
    protected abstract int getLayoutId();

    /**
     * A receiver that a subclass registers itself; onDestroy unregisters it whenever it is
     * non-null, so it must already be registered on this activity by the time it is assigned.
     */
    protected BroadcastReceiver broadcastReceiver;
    /**
     * 等待对话框
     */
    protected StatusDialog loadingDialog;
    /**
     * 是否已经保存实例状态
     */
    protected boolean stateSaved;

    /**
     * 当前是否处于resume状态
     */
    public boolean resumed;

    /**
     * 注解解除绑定
     */
    private Unbinder unbinder;

    /**
     * 初始化界面视图
     */
    protected abstract void initViews();

    /**
     * 初始化界面数据
     */
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * 设置标题文字
     */
    public void setTitleRes(int resId) {
        setTitleText(getString(resId));
    }

    /**
     * 设置标题文字，标题过长时设为选中状态，并设置返回按钮的点击事件
     */
    public void setTitleText(String title) {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        View vRight = findViewById(R.id.ibRight);
        if (txtTitle != null) {
            txtTitle.setText(title);
            float titleWidth = txtTitle.getPaint().measureText(title);
            // The title gets the screen width minus 50 dp. That drops by another 50 dp when the
            // right view is an ImageButton, or by the right text's width plus 20 dp when it is a
            // TextView. E.g. on a 1080 px screen at 3x density, 50 dp is 150 px, which leaves 930
            // px, or 780 px with an ImageButton; an 800 px title then exceeds it and is marked
            // selected.
            int maxDpSize = 50;
            int maxSize = DisplayUtils.dpToPx(maxDpSize);
            int screenWidth = DisplayUtils.screenWidth;
            int leftWidth = screenWidth - maxSize;
            if (vRight != null) {
                if (vRight instanceof ImageButton) {
                    leftWidth -= maxSize;
                } else if (vRight instanceof TextView) {
                    TextView right = (TextView) vRight;
                    leftWidth = (int) (leftWidth - right.getPaint().measureText(right.getText().toString())
                            - DisplayUtils.dpToPx(20));
                }
            }
            txtTitle.setSelected(titleWidth > leftWidth);
        }
        // The back button is wired on every call, so each title update reinstalls a listener that
        // routes through onBackPressed and its stateSaved guard.
        View vBack = findViewById(R.id.ibBack);
        if (vBack != null) {
            vBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Listeners are detached before dismissing, so callbacks set by one user of the shared dialog
     * don't carry over to its next use.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.setCancelListener(null);
            loadingDialog.setConfirmListener(null);
        }
        DialogUtil.dismiss(loadingDialog);
    }

    /**
     * The dialog is created only on first use, with the given context, and reused after that.
     * Later calls reset its type to 5 only if another caller changed it. Each call hides the
     * message line and shows the dialog only if it isn't already showing, so repeated calls never
     * stack dialogs.
     */
    public void showLoadingDialog(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new StatusDialog(context, 5);
            loadingDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.color_d6882d));
            loadingDialog.setTitleText(getString(R.string.dialog_loading));
            loadingDialog.setCancelable(true);
        } else {
            if (loadingDialog.getType() != 5) {
                loadingDialog.setType(5);
            }
        }
        loadingDialog.setMessageVisible(false);
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }


    public void showToast(int messageId) {
        ToastUtil.showToastCenterRes(this, messageId);
    }

    public void showToast(String message) {
        ToastUtil.showToastCenterText(this, message);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while stateSaved is true, that is after onSaveInstanceState or
        // onStop and before the next onStart or onResume. This keeps back navigation, including
        // fragment back stack pops, from running after the state has been saved.
        if (!stateSaved) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(0x00000001);
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
        // A layout ID of 0 skips setContentView; binding and both init hooks still run afterwards.
        int resId = getLayoutId();
        if (resId != 0) {
            setContentView(resId);
        }
        stateSaved = false;
        // Binding must follow setContentView so the @BindView lookups find the inflated views; the
        // Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);
        //初始化界面数据
        initData(savedInstanceState);
        //初始化界面视图
        initViews();
        AppLog.logInfo(getClass().getSimpleName() + " : onCreate()");
    }

    @Override
    protected void onDestroy() {
        resumed = false;
        // Leaving ActivityStack here also makes BaseGoogleMapActivity.startLocationUpdates refuse
        // to start. Requests built with tag(this), as in BindDeviceActivity, are cancelled next.
        ActivityStack.remove(this);
        dismissLoadingDialog();
        HttpManager.getDefault().cancelByTag(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        //注销广播接收器
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        stateSaved = false;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Below HONEYCOMB the flag isn't set here; onStop sets it on every API level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            stateSaved = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stateSaved = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        // State also counts as saved after onStop, so back presses between onStop and the next
        // onStart are ignored.
        stateSaved = true;
    }
}
