/*
 * Feeds a Gallery with square image views, one per promo. Each shows that promo's icon with
 * rounded corners through the shared ImageFetcher. Items come from the droidparts ArrayAdapter's
 * list, and the views are built in code rather than inflated.
 */
package com.zaldenia.playads.delegate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zaldenia.playads.http.image.ImageFetcher;
import com.zaldenia.playads.model.Promo;

import org.droidparts.adapter.widget.ArrayAdapter;
import org.droidparts.util.ResourceUtils;

/**
 * One cover, the promo's icon, per promo.
 */
@SuppressWarnings("deprecation")
public class CoverGalleryAdapter extends ArrayAdapter<Promo> {

	private static final int COVER_SIZE_DP = 120;

	private final ImageFetcher imageFetcher;

	public CoverGalleryAdapter(Context ctx, ImageFetcher imageFetcher) {
		super(ctx);
		this.imageFetcher = imageFetcher;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// The 120 dp side is converted to pixels for each new view; at density 2 that is 240
			// px.
			int size = ResourceUtils.dpToPx(getContext(), COVER_SIZE_DP);
			view = new ImageView(getContext());
			// Gallery.LayoutParams, because the Gallery is the parent. FIT_CENTER keeps the whole
			// icon visible inside the square.
			view.setLayoutParams(new Gallery.LayoutParams(size, size));
			((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// Runs for recycled views too, so each view shows its own promo's icon; no listener is
		// passed.
		imageFetcher.attachRounded(getItem(position).getIconUrl(), (ImageView) view, null);
		return view;
	}

}
