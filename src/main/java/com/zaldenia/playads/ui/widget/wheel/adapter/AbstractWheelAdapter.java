package com.zaldenia.playads.ui.widget.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the wheel its items.
 */
public abstract class AbstractWheelAdapter {

	/**
	 * Must be above zero whenever the wheel shows items, since it is used as a modulus.
	 */
	public abstract int getItemsCount();

	/**
	 * The view for item index; cachedView is the one shown there before, or null.
	 */
	public abstract View getItem(int index, View cachedView, ViewGroup parent);

}
