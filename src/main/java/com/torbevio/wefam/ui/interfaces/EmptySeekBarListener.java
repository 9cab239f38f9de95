/*
 * Base seek-bar listener whose touch-start and touch-stop callbacks do nothing, so subclasses
 * implement only onProgressChanged.
 */
package com.torbevio.wefam.ui.interfaces;

import android.widget.SeekBar;

public abstract class EmptySeekBarListener implements SeekBar.OnSeekBarChangeListener {

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
