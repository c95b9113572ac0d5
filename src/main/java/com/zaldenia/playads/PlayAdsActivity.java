/*
 * The promo type arrives as a Serializable Intent extra and may be null. The delegate is created
 * asynchronously, so a resumed flag records whether onResume has already run, and the delegate can
 * then be resumed late. Until the delegate exists, each lifecycle callback skips it because it is
 * null.
 */
package com.zaldenia.playads;

import android.app.Activity;
import android.os.Bundle;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.delegate.AbstractDelegate;
import com.zaldenia.playads.delegate.PlayAdsWorker;
import com.zaldenia.playads.ui.dialog.LoadingDialog;

/**
 * The screen every promo type runs in: it waits, behind a loading dialog, for the settings and
 * promos, then hands its lifecycle on to the type's delegate.
 */
public class PlayAdsActivity extends Activity {

	public static final String EXTRA_TYPE = "playads_type";

	private AbstractDelegate delegate;
	private boolean resumed;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the caller chose no type; createDelegate then picks a random one.
		final PlayAdsType type = (PlayAdsType) getIntent().getSerializableExtra(EXTRA_TYPE);
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		PlayAdsWorker.whenLoaded(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				// The user may have left while loading. No delegate is built then, so the later
				// lifecycle calls still see null.
				if (isFinishing()) {
					return;
				}
				try {
					delegate = PlayAdsWorker.createDelegate(PlayAdsActivity.this, type);
					delegate.onCreate(savedInstanceState);
				} catch (Exception e) {
					PlayAdsWorker.notifyError(e);
					finish();
					return;
				}
				// onResume ran before loading finished and found no delegate, so the resume it
				// missed is replayed here.
				if (resumed) {
					delegate.onResume();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (delegate != null) {
			delegate.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so that a delegate created while paused is not resumed early.
		resumed = false;
		if (delegate != null) {
			delegate.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (delegate != null) {
			delegate.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (delegate != null) {
			delegate.onDestroy();
		}
	}

}
