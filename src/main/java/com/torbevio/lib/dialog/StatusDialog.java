/*
 * Shows a status dialog whose body switches between frames chosen by an integer type, with entry
 * and exit animations. The constructor loads all animations. onCreate binds the views, replays
 * text and images stored by earlier setter calls, and shows the current type without animation.
 * onStart then plays the content entry and the state animation. cancel and dismissWith first run
 * the exit animation, whose end listener closes the dialog through the superclass. Button clicks
 * go to the registered listener, or, when none is set, close the dialog with the animation.
 */
package com.torbevio.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Dialog with typed states (1 normal, 2 success, 3 warning, 4 custom image, 5 progress). Content
 * animates in on start and out before closing. Values set before onCreate are stored and applied
 * once the views exist.
 */
public class StatusDialog extends Dialog implements View.OnClickListener {
    /**
     * The icon, mask and success animations are loaded once in the constructor and reused each
     * time a type is shown.
     */
    private Animation iconFrameAnimation;
    private AnimationSet iconSetAnimation;
    /**
     * contentEnterAnimation plays on every onStart, and contentExitAnimation carries the listener
     * that performs the real cancel or dismiss.
     */
    private AnimationSet contentEnterAnimation, contentExitAnimation;
    /**
     * fadeOutAnimation changes the window alpha, not the view it is started on.
     */
    private Animation maskRightAnimation,fadeOutAnimation;
    private AnimationSet successAnimations;

    /**
     * Callback for the confirm and cancel buttons. When a listener is set, the click no longer
     * closes the dialog automatically, so the listener must close it if needed.
     */
    public interface ButtonListener {
        void onButtonClick(StatusDialog dialog);
    }


    private FrameLayout errorFrame;

    /**
     * Holds the last value passed to setMessageVisible. It reaches the view only if messageView
     * exists at the time of that call.
     */
    private boolean messageVisible;
    private TextView messageView;
    private String message;

    private FrameLayout successFrame;
    private View maskLeft, maskRight;

    private FrameLayout warningFrame;

    private boolean confirmVisible;
    private Button confirmButton;
    private String confirmText;
    private ButtonListener confirmListener;

    private Button cancelButton;
    private String cancelText;
    private ButtonListener cancelListener;

    private FrameLayout iconFrame;
    private ImageView iconView;

    private SuccessTickView successTick;

    private ImageView customImageView;
    private Drawable customImage;

    /**
     * The current type code. setType can change it before onCreate, in which case showType only
     * stores it.
     */
    private int type;
    private String title;
    private TextView titleView;
    /**
     * Created in the constructor, so callers can configure it early; onCreate attaches the wheel
     * view to it.
     */
    private ProgressWheelConfig progressHelper;

    /**
     * Set by animateExit so that the exit listener knows whether to call cancel or dismiss on the
     * superclass.
     */
    private boolean cancelPending;
    /**
     * The window content root. It is null until onCreate, and showType treats a non-null value as
     * the sign that the views are bound.
     */
    private View contentView;

    /**
     * The dialog that shows the status of the operation.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public StatusDialog(Context context, int type) {
        // Back press still cancels because the dialog is cancelable, and it goes through the
        // overridden cancel, so the exit animation runs. Touches outside the dialog do nothing.
        super(context, DialogThemeRes.theme);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        progressHelper = new ProgressWheelConfig(context);

        this.type = type;

        iconFrameAnimation = AnimationUtils.loadAnimation(getContext(), DialogAnimRes.iconFrame);
        iconSetAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), DialogAnimRes.iconSet);
        // On API 10 and lower, only the first AlphaAnimation found in the icon set is removed; if
        // the set has none, it is left unchanged.
        if(Build.VERSION.SDK_INT<=10){
            // 查找alpha动画
            List<Animation> animations=iconSetAnimation.getAnimations();
            int index=0;
            for(;index<animations.size() && !(animations.get(index) instanceof AlphaAnimation);index++);
            // 移除alpha动画
            if(index<animations.size()){
                animations.remove(index);
            }
        }
        maskRightAnimation = AnimationUtils.loadAnimation(getContext(), DialogAnimRes.maskRight);
        successAnimations = (AnimationSet) AnimationUtils.loadAnimation(getContext(), DialogAnimRes.success);

        contentEnterAnimation= (AnimationSet) AnimationUtils.loadAnimation(getContext(), DialogAnimRes.contentEnter);
        contentExitAnimation= (AnimationSet) AnimationUtils.loadAnimation(getContext(), DialogAnimRes.contentExit);
        contentExitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The close is posted to the content view, so it runs on a later pass of the
                // message loop rather than inside the animation callback.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelPending) {
                            // This calls the superclass directly because this.cancel is overridden
                            // to start the exit animation; calling it here would loop back into
                            // animateExit.
                            StatusDialog.super.cancel();
                        } else {
                            StatusDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOutAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Fades the whole window over 120 ms; for example, at interpolatedTime 0.5 the
                // alpha is 0.5. show resets the alpha to 1, so a reshown dialog is visible.
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                wlp.alpha = 1f - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };
        fadeOutAnimation.setDuration(120);
    }

    /**
     * Always stores the type, but touches views only once they are bound. From onCreate it skips
     * the reset, since the views are still in their layout state, and it skips the animation,
     * since onStart plays it. On later calls it hides everything, shows the frame for the new type
     * and animates it.
     */
    private void showType(int newType, boolean fromCreate) {
        type = newType;
        if (contentView != null) {
            if (!fromCreate) {
                resetViews();
            }
            switch (type){
                case 5: // progress
                    errorFrame.setVisibility(View.VISIBLE);
                    // Progress hides the cancel button; resetViews shows it again on the next type
                    // change.
                    cancelButton.setVisibility(View.GONE);
                    break;
                case 2: // success
                    // The two mask views take the first and second animations of the success set,
                    // so that set must contain at least two.
                    successFrame.setVisibility(View.VISIBLE);
                    // initial rotate layout of success mask
                    maskLeft.startAnimation(successAnimations.getAnimations().get(0));
                    maskRight.startAnimation(successAnimations.getAnimations().get(1));
                    break;
                case 3: // warning
                    // Warning highlights the cancel button, and resetViews restores the normal
                    // background on the next type change.
                    cancelButton.setBackgroundResource(ButtonBackgroundRes.highlightBackground);
                    warningFrame.setVisibility(View.VISIBLE);
                    break;
                case 4: // custom image
                    // Custom image reuses setCustomImage so that the stored drawable is shown;
                    // with a null drawable the image view stays hidden.
                    setCustomImage(customImage);
                    break;
                case 1: // normal
                    iconFrame.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            if (!fromCreate) {
                playStateAnimation();
            }
        }
    }

    /**
     * Needs onCreate to have run, because cancelButton and contentView are null before then. The
     * dialog closes only in the exit animation's end listener.
     */
    private void animateExit(boolean cancel) {
        cancelPending = cancel;
        // fadeOutAnimation runs through the cancel button's drawing, but it changes the alpha of
        // the whole window rather than the button's.
        cancelButton.startAnimation(fadeOutAnimation);
        contentView.startAnimation(contentExitAnimation);
    }

    /**
     * Only types 1 and 2 have state animations; any other type plays nothing here.
     */
    private void playStateAnimation() {
        if(type== 1){
            iconFrame.startAnimation(iconFrameAnimation);
            iconView.startAnimation(iconSetAnimation);
        }else if(type== 2){
            successTick.startTickAnimation();
            maskRight.startAnimation(maskRightAnimation);
        }
    }

    /**
     * Hides every frame, makes the cancel button visible with its normal background and clears
     * running animations, so each type starts from the same base.
     */
    private void resetViews() {
        iconFrame.setVisibility(View.GONE);
        successFrame.setVisibility(View.GONE);
        warningFrame.setVisibility(View.GONE);
        errorFrame.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setBackgroundResource(ButtonBackgroundRes.normalBackground);
        customImageView.setVisibility(View.GONE);

        iconFrame.clearAnimation();
        iconView.clearAnimation();
        successTick.clearAnimation();
        maskLeft.clearAnimation();
        maskRight.clearAnimation();
    }

    @Override
    public void cancel() {
        animateExit(true);
    }

    public void setType(int type){
        showType(type, false);
    }

    /**
     * Closes with the exit animation followed by dismiss, not cancel, so a Dialog OnCancelListener
     * is not triggered.
     */
    public void dismissWith(){
        animateExit(false);
    }

    public int getType() {
        return type;
    }

    /**
     * Before onCreate this only stores the text, and onCreate calls it again to apply it. A null
     * text leaves the view's current text unchanged.
     */
    public StatusDialog setTitleText(String text) {
        title = text;
        if (titleView != null && text != null) {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * A non-null message also makes the message view visible.
     */
    public StatusDialog setMessage(String message) {
        this.message = message;
        if (messageView != null && this.message != null) {
            setMessageVisible(true);
            messageView.setText(this.message);
        }
        return this;
    }

    /**
     * A non-null text also makes the confirm button visible.
     */
    public StatusDialog setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null && confirmText != null) {
            setConfirmVisible(true);
            confirmButton.setText(confirmText);
        }
        return this;
    }

    /**
     * After onCreate, any non-null drawable makes the image view visible, whatever the current
     * type.
     */
    public StatusDialog setCustomImage(Drawable drawable) {
        customImage = drawable;
        if (customImageView != null&&customImage != null) {
            customImageView.setVisibility(View.VISIBLE);
            customImageView.setImageDrawable(customImage);
        }

        return this;
    }

    public StatusDialog setCancelText(String text) {
        cancelText = text;
        // Unlike setConfirmText, this leaves the cancel button's visibility unchanged.
        if (cancelButton != null && cancelText != null) {
            cancelButton.setText(cancelText);
        }
        return this;
    }

    public StatusDialog setCancelListener(ButtonListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public StatusDialog setConfirmListener(ButtonListener listener) {
        confirmListener = listener;
        return this;
    }

    /**
     * The returned config is live: once onCreate has attached the wheel, its setters update the
     * wheel directly.
     */
    public ProgressWheelConfig getProgressHelper() {
        return progressHelper;
    }

    @Override
    public void onClick(View v) {
        // Each button calls its listener if one is set, and otherwise closes the dialog with the
        // exit animation. Clicks from other views are ignored.
        if (v.getId() == DialogViewIds.confirmButton) {
            if (confirmListener != null) {
                confirmListener.onButtonClick(this);
            } else {
                dismissWith();
            }
        } else if (v.getId() == DialogViewIds.cancelButton) {
            if (cancelListener != null) {
                cancelListener.onButtonClick(this);
            } else {
                dismissWith();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DialogLayoutRes.layout);

        // android.R.id.content is the frame that holds the inflated layout; the entry and exit
        // animations run on it.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        titleView = (TextView) findViewById(DialogViewIds.titleView);
        messageView = (TextView) findViewById(DialogViewIds.messageView);
        iconFrame = (FrameLayout) findViewById(DialogViewIds.iconFrame);
        iconView = (ImageView) iconFrame.findViewById(DialogViewIds.iconView);
        successFrame = (FrameLayout) findViewById(DialogViewIds.successFrame);
        errorFrame =(FrameLayout) findViewById(DialogViewIds.errorFrame);
        successTick = (SuccessTickView) successFrame.findViewById(DialogViewIds.successTick);
        maskLeft = successFrame.findViewById(DialogViewIds.maskLeft);
        maskRight = successFrame.findViewById(DialogViewIds.maskRight);
        customImageView = (ImageView) findViewById(DialogViewIds.customImageView);
        warningFrame = (FrameLayout) findViewById(DialogViewIds.warningFrame);
        cancelButton = (Button) findViewById(DialogViewIds.cancelButton);
        confirmButton = (Button) findViewById(DialogViewIds.confirmButton);
        // Attaching the wheel here applies any values set through getProgressHelper before the
        // dialog was created.
        progressHelper.setWheel((ProgressWheel) findViewById(DialogViewIds.progressWheel));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Replays the values stored by setters called before creation; each setter skips null
        // values.
        setTitleText(title);
        setMessage(message);
        setConfirmText(confirmText);
        setCancelText(cancelText);

        // fromCreate is true, so there is no reset and no animation here; onStart plays the state
        // animation.
        showType(type, true);
    }

    @Override
    protected void onStart() {
        // Runs every time the dialog starts, so showing it again replays the entry and state
        // animations.
        contentView.startAnimation(contentEnterAnimation);

        playStateAnimation();
    }

    public StatusDialog setMessageVisible(boolean messageVisible) {
        this.messageVisible = messageVisible;

        if (messageView != null) {
            messageView.setVisibility(this.messageVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public StatusDialog setConfirmVisible(boolean confirmVisible) {
        this.confirmVisible = confirmVisible;
        if (confirmButton != null) confirmButton.setVisibility(this.confirmVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public void show() {
        // fadeOutAnimation leaves the window alpha at 0 after a close; resetting it here keeps a
        // reshown dialog visible.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.alpha = 1f;
        getWindow().setAttributes(wlp);

        super.show();
    }
}
