/*
 * Compound header row that inflates a layout holding a title, an arrow image and a divider line,
 * and styles them from XML attributes. The constructor has to inflate and bind first, because
 * every attribute it reads is applied to the bound child views. A tap on the enabled row can
 * rotate the arrow by 90 degrees. After the same 150 ms that the rotation lasts, the tap hands the
 * row's parent to OnParentClickListener. playCloseAnimation turns the arrow back, and the
 * getHeaderText* methods report where the title sits and how wide it is.
 */
package com.torbevio.wefam.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.norlario.four_family.R;

public class ArrowView extends LinearLayout {

    /**
     * Milliseconds used both for each arrow rotation and for the delay before the parent-click
     * callback, so the callback fires as the opening rotation ends.
     */
    private static final long DELAY = 150L;

    @BindView(R.id.root) RelativeLayout root;
    @BindView(R.id.img) ImageButton img;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.view_line) View viewLine;
    /**
     * Off by default; when false, a tap still notifies the listener but the arrow never turns.
     */
    private boolean useAnim;

    private RotateAnimation openAnimation;
    private RotateAnimation closeAnimation;
    private OnParentClickListener parentClickListener;
    private String title;

    public ArrowView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before any attribute is read, because it inflates the layout and binds root,
        // tvTitle, viewLine and img, which the lines below dereference.
        initView(context);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ArrowView);

        // Styleable indexes used here: 2 is the title, 1 the root background, 3 the title's left
        // drawable, 4 divider visibility (shown by default), 5 the animation flag (off by default)
        // and 0 the title colour (warm_grey by default).
        title = array.getString(2);

        Drawable rootBackgroundDrawable = array.getDrawable(1);
        if (rootBackgroundDrawable != null) {
            root.setBackgroundDrawable(rootBackgroundDrawable);
        }
        Drawable drawableLeft = array.getDrawable(3);
        if (drawableLeft != null) {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null,
                null);
        }
        boolean viewLineVisable = array.getBoolean(4, true);
        viewLine.setVisibility(viewLineVisable ? View.VISIBLE : View.GONE);

        useAnim = array.getBoolean(5, false);

        tvTitle.setText(title);

        int titleColor =
                array.getColor(0, getResources().getColor(R.color.warm_grey));
        tvTitle.setTextColor(titleColor);

        array.recycle();
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_arrow, this);
        ButterKnife.bind(this);

        // Both rotations pivot on the image's own centre and run at a linear rate. Fill-after
        // keeps the arrow at 90 degrees after opening, until the close rotation brings it back to
        // 0.
        openAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        openAnimation.setInterpolator(lin);
        openAnimation.setDuration(DELAY);
        openAnimation.setFillAfter(true);// 不会自动恢复原样

        closeAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        closeAnimation.setInterpolator(lin);
        closeAnimation.setDuration(DELAY);
        closeAnimation.setFillAfter(true);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled row neither animates nor calls the listener.
                if (!isEnabled()) {
                    return;
                }
                if (useAnim) {
                    img.startAnimation(openAnimation);
                }
                // Posted after DELAY so the arrow finishes turning first. The listener field is
                // read only when the runnable runs, so a listener set or cleared during the delay
                // decides the outcome.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (parentClickListener != null) {
                            // Passes the parent of the tapped root view, not the root itself.
                            parentClickListener.onParentClick((View) v.getParent());
                        }
                    }
                }, DELAY);
            }
        });
    }

    /**
     * 执行关闭动画
     */
    public void playCloseAnimation() {
        if (useAnim) {
            img.startAnimation(closeAnimation);
        }
    }

    public int getHeaderTextMarginLeft() {
        // Requires tvTitle to sit in a RelativeLayout; any other layout params type throws
        // ClassCastException.
        return ((RelativeLayout.LayoutParams) tvTitle.getLayoutParams()).leftMargin;
    }

    public float getHeaderTextMarginTop() {
        float textSize = tvTitle.getTextSize();
        // Centres one line of text vertically: a 48 px row with 16 px text gives (48 - 16) / 2 =
        // 16.
        return (getHeight() - textSize) / 2;
    }

    public float getHeaderTextWidth() {
        // Measures the text currently shown, including text later passed to setText.
        return tvTitle.getPaint().measureText(tvTitle.getText().toString());
    }

    public void setIsUseAnim(boolean isUseAnim) {
        this.useAnim = isUseAnim;
    }

    public void setOnParentClickListener(OnParentClickListener onParentClickListener) {
        this.parentClickListener = onParentClickListener;
    }

    public void setText(String text) {
        tvTitle.setText(text);
    }

    public void setViewLine(boolean isShow) {
        viewLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public interface OnParentClickListener {
        void onParentClick(View parentView);
    }
}
