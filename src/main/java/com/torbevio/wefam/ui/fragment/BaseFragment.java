/*
 * Base for fragments: inflates the subclass layout, binds ButterKnife fields and then calls
 * initViews. It ties the lifecycle to logging, page analytics and cancelling HTTP requests tagged
 * with the fragment. Subclasses supply getLayoutId and initViews. The helpers for loading, toasts,
 * titles, navigation and local broadcasts use the cached activity, which onAttach sets and
 * onCreateView refills if it is null.
 */
package com.torbevio.wefam.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.activity.BaseFragmentActivity;
import com.torbevio.wefam.ui.util.ToastUtil;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.AppLog;
import com.umeng.analytics.MobclickAgent;

import app.net.http.HttpManager;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    /**
     * Cached host; the helpers use it instead of calling getActivity, so they need the fragment to
     * have been attached.
     */
    public Activity activity;
    private Unbinder unbinder;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before initViews so subclass code there can use the bound view fields.
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        AppLog.logInfo(getClass().getSimpleName() + " : onCreate()");
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Requests carrying this fragment as their tag are cancelled here. onStop does the same
        // earlier when the activity is finishing.
        HttpManager.getDefault().cancelByTag(this);
        AppLog.logInfoWithTag(getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page start and end are reported in onResume and onPause under the class simple name, so
        // each visible period forms one paired page record.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.logInfoWithTag(getClass().getSimpleName(), "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.logInfoWithTag(getClass().getSimpleName(), "onStop");
        // Cancels early when the host is finishing, rather than waiting for onDestroy.
        if (activity.isFinishing()) {
            HttpManager.getDefault().cancelByTag(this);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    public void dismissLoading() {
        // Only a BaseFragmentActivity host owns the loading dialog; with any other host this is a
        // no-op.
        if (activity != null && activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).dismissLoadingDialog();
        }
    }

    /**
     * 他の画面を開く
     *
     * @param cls 遷移先Activity
     */
    public void launchActivityForResult(Class<? extends Activity> cls, int requestDode) {
        Intent intent = new Intent(activity, cls);
        // Calling the fragment's startActivityForResult routes the result to this fragment's
        // onActivityResult.
        super.startActivityForResult(intent, requestDode);
    }

    /**
     * 他の画面を開く
     *
     * @param cls 遷移先Activity
     */
    public void launchActivity(Class cls) {
        Intent intent = new Intent(activity, cls);
        startActivity(intent);
    }

    public void setTitle(int ResId) {
        setTitleText(getString(ResId));
    }

    public void setTitleText(String title) {
        // Both views are optional in the layout; without the title view nothing happens.
        TextView titleTV = (TextView) rootView.findViewById(R.id.tv_title_name);
        View rightOneBtn = rootView.findViewById(R.id.btn_menu_right);
        if (titleTV != null) {
            titleTV.setText(title);
            float lineWidth = titleTV.getPaint().measureText(title);
            // Available width is the screen width minus 50 dp, then minus another 50 dp for an
            // image button, or minus the button text width plus 20 dp for a text button. Example:
            // a 1080 px screen at 3x density gives 1080 - 150 = 930, or 780 with an image button,
            // so an 800 px title is then marked selected.
            int guides = DisplayUtils.dpToPx(50.0F);
            int validTitleRoom = DisplayUtils.screenWidth - guides;
            if (rightOneBtn != null) {
                if (rightOneBtn instanceof ImageButton) {
                    validTitleRoom -= guides;
                } else if (rightOneBtn instanceof TextView) {
                    TextView temp = (TextView) rightOneBtn;
                    validTitleRoom = (int) (validTitleRoom - temp.getPaint().measureText(temp.getText().toString())
                            - DisplayUtils.dpToPx(20.0F));
                }
            }
            // Selected is set only when the text overflows, which lets a marquee-styled title
            // scroll.
            titleTV.setSelected(lineWidth > validTitleRoom);
        }
    }

    public void sendLocalBroadcast(String action) {
        Intent intent = new Intent(action);
        // Sent through LocalBroadcastManager, so only receivers registered inside this app process
        // receive it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public void showLoading() {
        if (activity != null && activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).showLoadingDialog(activity);
        }
    }

    public void showToast(int resId) {
        // Both toast overloads show the toast centred, one from a resource id and one from text.
        ToastUtil.showToastCenterRes(activity, resId);
    }

    public void showToast(String resId) {
        ToastUtil.showToastCenterText(activity, resId);
    }
}
