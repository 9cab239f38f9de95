/*
 * Template for plain-Activity screens. onCreate pushes the activity onto ActivityStack, sets the
 * layout and binds views, then calls the subclass's initViews; onDestroy undoes these steps. One
 * StatusDialog is shared by the loading helper and the cancelable-progress helpers, which switch
 * its type before showing it. setTitleText fits the title around the menu view and wires the back
 * button, and analytics page tracking is reported from onResume and onPause.
 */
package com.torbevio.wefam.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torbevio.lib.dialog.StatusDialog;
import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.dialog.ConfirmDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import app.net.http.HttpManager;

/**
 * Base screen. It registers in ActivityStack, binds views, and cancels HTTP requests tagged with
 * this activity when it finishes; a screen that is only stopped gets its answers on return.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Becomes true at the first resume where shouldInitOnResume returns true, and stays true after
     * that.
     */
    protected boolean initialized;
    private ConfirmDialog confirmDialog;
    private StatusDialog dialog;
    private Unbinder butterKnifeUnbinder;

    public void showConfirmDialog(String msg) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, msg);
        } else {
            confirmDialog.setMessage(msg);
        }
        confirmDialog.show();
    }

    /**
     * The context is used only when the dialog is first created; later calls reuse the dialog and
     * switch it back to type 5 if a progress call left it at type 2. The message line is hidden,
     * and show is skipped when the dialog is already showing.
     */
    public void showLoadingDialog(Context context) {
        if (dialog == null) {
            dialog = new StatusDialog(context, 5);
            dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.trans_black));
            dialog.setTitleText(getString(R.string.loading));
            dialog.setCancelable(true);
        } else if (dialog.getType() != 5) {
            dialog.setType(5);
        }
        dialog.setMessageVisible(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showToast(int stringResId) {
        ToastUtil.showToastCenterRes(this, stringResId);
    }

    public void showToast(String message) {
        ToastUtil.showToastCenterText(this, message);
    }

    public void showCancelableProgress(Context context, int promptRes, final Runnable cancelAction) {
        showCancelableProgress(context, getString(promptRes), cancelAction);
    }

    /**
     * Shares the dialog with showLoadingDialog. Each call replaces the cancel listener, so only
     * the latest cancelAction runs.
     */
    public void showCancelableProgress(Context context, String prompt, final Runnable cancelAction) {
        if (dialog == null) {
            dialog = new StatusDialog(context, 2);
            dialog.setCancelText(getString(R.string.cancel));
        } else if (dialog.getType() != 2) {
            dialog.setType(2);
        }

        dialog.setMessageVisible(true);
        dialog.setMessage(prompt);
        dialog.setCancelListener(new StatusDialog.ButtonListener() {
            @Override
            public void onButtonClick(StatusDialog sweetDialog) {
                // Dismissing first also clears the stored listeners; cancelAction, if one is
                // given, is then posted to the UI thread.
                dismissDialogs();
                if (cancelAction != null) {
                    runOnUiThread(cancelAction);
                }
            }
        });


        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
        int layoutId = getLayoutId();
        // A subclass that returns 0 gets no layout set before binding and initViews.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // Binding comes after the layout is set and before initViews, so initViews can use the
        // bound fields.
        butterKnifeUnbinder = ButterKnife.bind(this);
        initViews();
        AppLog.logInfo(getClass().getSimpleName() + " : onCreate()");
    }

    @Override
    protected void onDestroy() {
        AppLog.logInfo(getClass().getSimpleName() + " : onDestroy()");
        dismissDialogs();
        ActivityStack.remove(this);
        HttpManager.getDefault().cancelByTag(this);
        if (butterKnifeUnbinder != null) {
            butterKnifeUnbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because shouldInitOnResume returns true by default, initialized flips at the first
        // resume; a subclass that returns false keeps it false.
        if (!initialized) {
            initialized = shouldInitOnResume();
        }
        MobclickAgent.onResume(this);
    }

    @SuppressWarnings("SameReturnValue")
    protected boolean shouldInitOnResume() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isFinishing is already true in onStop after finish(), so tagged requests are cancelled
        // at stop rather than waiting for onDestroy.
        if (isFinishing()) {
            HttpManager.getDefault().cancelByTag(this);
        }

    }

    public void dismissDialogs() {
        if (this.dialog != null) {
            // The listeners are cleared before dismissal, so the stored cancel and confirm
            // callbacks go away with the dialog.
            dialog.setCancelListener(null);
            dialog.setConfirmListener(null);
        }
        DialogUtil.dismiss(this.dialog);
    }



    protected abstract int getLayoutId();

    public void openActivityForResult(Class<? extends Activity> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        // requestCode comes back with the result in onActivityResult.
        super.startActivityForResult(intent, requestCode);
    }

    public void openActivity(Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }
    protected abstract void initViews();

    public void setTitleResource(int id) {
        setTitleText(getString(id));
    }

    public void setTitleText(String title) {
        TextView titleView = findViewById(R.id.tv_title_txt);
        View view = findViewById(R.id.btn_title_menu);
        if (titleView != null) {
            titleView.setText(title);
            // maxWidth starts as the screen width minus 50dp. An ImageButton menu takes another
            // 50dp, while a TextView menu takes its text width plus 20dp. With screenWidth 1080px
            // and density 3, 50dp is 150px, so an ImageButton leaves 780px.
            float titleWidth = titleView.getPaint().measureText(title);
            int minWidth = DisplayUtils.dpToPx(50.0F);
            float maxWidth = DisplayUtils.screenWidth - minWidth;
            if (view != null) {
                if (view instanceof ImageButton) {
                    maxWidth -= minWidth;
                } else if (view instanceof TextView) {
                    TextView tempView = (TextView) view;
                    String text = tempView.getText().toString();
                    float textWidth = tempView.getPaint().measureText(text);
                    maxWidth = maxWidth - textWidth - DisplayUtils.dpToPx(20.0F);

                    // shift the title so it stays centred against the menu view
                    float newSize = Math.abs(textWidth - minWidth);
                    // With a 240px menu text on that screen, maxWidth is 1080-150-240-60=630. The
                    // 90px difference exceeds one dp (3px), so leftMargin becomes 90 and maxWidth
                    // becomes 540; a difference of up to one dp leaves the margins alone.
                    if (newSize > DisplayUtils.density) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                        if (textWidth > minWidth) {
                            params.leftMargin = (int) newSize;
                        } else {
                            params.rightMargin = (int) newSize;
                        }
                        titleView.requestLayout();
                        maxWidth -= Math.abs(newSize);
                    }
                }
            }

            // The title is marked selected only when its measured width exceeds the space left,
            // for example a 600px title against 540px.
            if (titleWidth > maxWidth) {
                titleView.setSelected(true);
            } else {
                titleView.setSelected(false);
            }
        }

        // The back button is wired on every call, even when the layout has no title text view.
        View backView = findViewById(R.id.btn_title_back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it inside this process
     * get the action.
     */
    public void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }


}
