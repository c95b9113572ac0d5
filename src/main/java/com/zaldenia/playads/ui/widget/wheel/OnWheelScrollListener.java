package com.zaldenia.playads.ui.widget.wheel;

/**
 * Told when the wheel starts and stops scrolling.
 */
public interface OnWheelScrollListener {

	/**
	 * Called before the animator starts. Finished comes from the animator's end callback, which
	 * also runs on cancel.
	 */
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);

}
