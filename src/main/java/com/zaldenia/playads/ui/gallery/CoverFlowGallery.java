/*
 * A Gallery subclass that adds nothing of its own; both constructors pass straight to the
 * framework Gallery, so it behaves exactly like one.
 */
package com.zaldenia.playads.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The horizontal gallery of promo covers.
 */
@SuppressWarnings("deprecation")
public class CoverFlowGallery extends Gallery {

	public CoverFlowGallery(Context context) {
		super(context);
	}

	public CoverFlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
