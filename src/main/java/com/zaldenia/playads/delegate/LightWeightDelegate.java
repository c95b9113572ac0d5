/*
 * Shows a single promo as one image chosen for the lightweight format. Only the image opens the
 * store; close_btn from the base class still finishes the screen.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;

/**
 * One full-screen promo image; tapping it opens the promo.
 */
public class LightWeightDelegate extends AbstractDelegate implements View.OnClickListener {

	private final Promo game;

	public LightWeightDelegate(Activity act, Settings settings, Promo game) {
		super(act, settings);
		this.game = game;
	}

	@Override
	protected PlayAdsType getType() {
		return PlayAdsType.LIGHT_WEIGHT;
	}

	@Override
	protected String getContentViewLayoutName() {
		return "al_activity_light_weight";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = (ImageView) findViewById("lightweight_image");
		// Attached without a cross-fade. The URL comes from ImgUrlUtil, which also holds the
		// settings, rather than straight from the promo.
		imageFetcher.attachAsIs(imgUrlUtil.getLightWeightImgUrl(game), image, false);
		image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		showInPlayStore(game);
	}

}
