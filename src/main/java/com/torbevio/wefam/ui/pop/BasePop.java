/*
 * Base for popup windows that inflate their own layout, bind views with ButterKnife and dim the
 * host activity while shown. The constructor inflates getLayoutId(), binds the subclass's
 * annotated fields to that view and then calls initViews(), so both abstract methods run before
 * any subclass constructor body. Subclasses then call setupPopup to size and configure the window.
 * Callers attach an OnSelectListener, which subclasses fire with a string result. showAtCenter can
 * dim the activity to 0.5 alpha, and the dismiss listener resets it to 1 on every dismiss.
 */
package com.torbevio.wefam.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

public abstract class BasePop extends PopupWindow {

    protected Context context;
    public OnSelectListener listener;

    abstract protected int getLayoutId();

    abstract protected void initViews();

    BasePop(Context context) {
        super(context);
        this.context = context;

        View view = View.inflate(context, getLayoutId(), null);
        // Binding must come before initViews(), which reads the bound views. Fields that a
        // subclass initialises in their own declarations still hold their default values at this
        // point.
        ButterKnife.bind(this, view);
        initViews();

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // The context passed to the constructor must be an Activity, because dismissing
                // casts it.
                setWindowAlpha((Activity) BasePop.this.context, 1f);
            }
        });
        setContentView(view);
    }

    public static void dismissSafely(BasePop pop) {
        if (pop != null) {
            pop.dismiss();
        }
    }

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(Activity activity, float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        // An alpha of 1 or more clears the dim flag. Anything lower, such as the 0.5 from
        // showAtCenter, sets it.
        if (alpha >= 1f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    void setupPopup(int width, int height, Drawable bgDrawable, boolean outsideTouchable) {
        setWidth(width);
        setHeight(height);
        // A null background is replaced with an empty ColorDrawable, so setBackgroundDrawable
        // never receives null from here.
        if (bgDrawable == null) {
            bgDrawable = new ColorDrawable();
        }
        setBackgroundDrawable(bgDrawable);
        setFocusable(true);
        setOutsideTouchable(outsideTouchable);
        update();
    }

    public void showBelow(View v) {
        showAsDropDown(v);
    }

    public void show(Activity activity) {
        showAtCenter(activity, true);
    }

    public void showAtCenter(Activity activity, boolean alphaFade) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        if (alphaFade) {
            setWindowAlpha(activity, 0.5f);
        }
    }

    public interface OnSelectListener {
        void onSelected(String value);
    }
}
