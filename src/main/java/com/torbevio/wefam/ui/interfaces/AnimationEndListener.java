package com.torbevio.wefam.ui.interfaces;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for callers that only need onAnimationEnd; the other callbacks do nothing.
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
}
