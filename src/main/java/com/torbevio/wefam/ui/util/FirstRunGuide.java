/*
 * Shows a one-time full-screen guide overlay for the home or fence screen, gated by a per-screen
 * boolean in device preferences that defaults to true. After a tap on the dismiss button the
 * overlay is removed and markGuideDismissed stores false, so later showGuideMask calls return
 * early.
 */
package com.torbevio.wefam.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbevio.wefam.R;

public class FirstRunGuide {
	public static void showGuideMask(final Context context, final ViewGroup parentView, final boolean isHome) {
		if (!shouldShowGuide(context, isHome))
			return;
		
		// Inflated with no root, so the explicit MATCH_PARENT params are what make the overlay
		// cover the parent.
		final View guideView = LayoutInflater.from(context).inflate(R.layout.layout_first_run_view, null, false);
		parentView.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Empty apart from logging, but it makes the frame consume taps so views beneath get none.
		guideView.findViewById(R.id.guide_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLog.logInfo("遮罩层，拦截点击事件");
			}
		});
		
		TextView tv = (TextView)guideView.findViewById(R.id.guide_info_txt);
		tv.setText(isHome ? R.string.first_run_guide_home : R.string.first_run_guide_fences);
		
		guideView.findViewById(R.id.guide_dismiss_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					parentView.removeView(guideView);
					markGuideDismissed(view.getContext(), isHome);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void markGuideDismissed(Context context, boolean isHome) {
		SharedPrefsUtils.getDevicePrefs().edit().putBoolean(isHome ? "is_first_guide_home" : "is_first_guide_fence", false).apply();
	}
	
	public static void resetGuides(Context context) {
		// The home guide will show again; the fence guide stays hidden.
		SharedPrefsUtils.getDevicePrefs().edit()
				 .putBoolean("is_first_guide_home", true)
				 .putBoolean("is_first_guide_fence", false).apply();
	}
	
	private static boolean shouldShowGuide(Context context, boolean isHome) {
		return SharedPrefsUtils.getDevicePrefs().getBoolean(isHome ? "is_first_guide_home" : "is_first_guide_fence", true);
	}
}
