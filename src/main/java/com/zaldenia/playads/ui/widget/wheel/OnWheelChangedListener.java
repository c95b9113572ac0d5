package com.zaldenia.playads.ui.widget.wheel;

/**
 * Told each time the wheel's current item changes.
 */
public interface OnWheelChangedListener {

	/**
	 * Called after currentItem is set and the items are redrawn; oldValue never equals newValue.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
