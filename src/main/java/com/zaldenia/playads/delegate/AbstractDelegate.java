/*
 * Base class for the promo screens. A subclass names its type and its layout. onCreate inflates
 * that layout by name, wires close_btn to finish the activity and reports the screen as shown;
 * onDestroy reports it as closed, so overrides must call super. Each delegate owns an image
 * fetcher and an image URL helper built from the activity and the settings. The Handler is bound
 * to the thread that constructs the delegate.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.http.image.ImageFetcher;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.ImgUrlUtil;
import com.zaldenia.playads.util.Res;

/**
 * One promo screen, run by PlayAdsActivity, which hands its lifecycle on. Each layout has a
 * "close_btn" that closes the screen.
 */
public abstract class AbstractDelegate {

	protected final Activity act;
	protected final Settings settings;
	protected final ImageFetcher imageFetcher;
	protected final ImgUrlUtil imgUrlUtil;
	protected final Handler mHandler = new Handler();
	protected View closeBtn;

	public AbstractDelegate(Activity act, Settings settings) {
		this.act = act;
		this.settings = settings;
		imageFetcher = new ImageFetcher(act);
		imgUrlUtil = new ImgUrlUtil(act, settings);
	}

	/**
	 * Passed to the listeners when the screen is shown and when it is closed.
	 */
	protected abstract PlayAdsType getType();

	/**
	 * Resolved at runtime by name through Res.layout, so it must match a layout resource that
	 * exists in the app.
	 */
	protected abstract String getContentViewLayoutName();

	public void onCreate(Bundle savedInstanceState) {
		act.setContentView(Res.layout(act, getContentViewLayoutName()));
		// Returns null if the layout has no close_btn, and the next line then throws.
		closeBtn = findViewById("close_btn");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
		PlayAdsWorker.notifyShown(getType());
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		PlayAdsWorker.notifyClosed(getType());
	}

	/**
	 * Looks a view up by the name of its id through Res.id, rather than by an R constant.
	 */
	protected View findViewById(String idName) {
		return act.findViewById(Res.id(act, idName));
	}

	protected View getContentView() {
		// The root of the layout set in onCreate. setContentView places it as the first child of
		// the android.R.id.content frame.
		return ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Tells the listeners and opens the promo's store page.
	 */
	protected void showInPlayStore(Promo promo) {
		// The listeners are told before the store opens, so they hear of the tap even if
		// startActivity then throws.
		PlayAdsWorker.notifyTapped(promo);
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promo.getStoreUrl())));
	}

}
