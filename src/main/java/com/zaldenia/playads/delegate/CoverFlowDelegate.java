/*
 * Drives the cover-flow promo screen: the constructor fills a gallery adapter with the promos, and
 * onCreate binds the layout's views, loads the background image and configures the gallery.
 * Selecting a cover shows its name in the title, and tapping a cover or the download button opens
 * that promo through showInPlayStore. The download button reuses the item-click path with the
 * gallery's current selection, so both routes act on the same adapter item.
 */
package com.zaldenia.playads.delegate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.delegate.adapter.CoverGalleryAdapter;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.ui.gallery.CoverFlowGallery;
import com.zaldenia.playads.util.Res;

import java.util.List;

import org.droidparts.util.ResourceUtils;

@SuppressLint("NewApi")
public class CoverFlowDelegate extends AbstractDelegate implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	private final CoverGalleryAdapter mGalleryAdapter;
	private CoverFlowGallery mCoverGallery;
	private TextView mGameTitle;
	private Button mDownloadButton;
	private ImageView bgView;

	public CoverFlowDelegate(Activity act, Settings settings, List<Promo> games) {
		super(act, settings);
		// Created in the constructor, before onCreate, from the inherited image fetcher, so the
		// adapter already holds its content when the gallery is bound.
		mGalleryAdapter = new CoverGalleryAdapter(act, imageFetcher);
		mGalleryAdapter.setContent(games);
	}

	@Override
	protected PlayAdsType getType() {
		return PlayAdsType.COVER_FLOW;
	}

	@Override
	protected String getContentViewLayoutName() {
		return "al_activity_cover_flow";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bgView = (ImageView) findViewById("view_bg");
		mGameTitle = (TextView) findViewById("game_title");
		mCoverGallery = (CoverFlowGallery) findViewById("cover_gallery");
		mDownloadButton = (Button) findViewById("download_btn");

		imageFetcher.attachAsIs(imgUrlUtil.getCoverFlowBackgroundImageUrl(),
				bgView, false);

		// cover gallery stuff
		int spacingPx = ResourceUtils.dpToPx(act, -20);
		mCoverGallery.setSpacing(spacingPx);
		mCoverGallery.setAnimationDuration(1000);
		mCoverGallery.setOnItemClickListener(this);
		mCoverGallery.setOnItemSelectedListener(this);
		mCoverGallery.setAdapter(mGalleryAdapter);

		// Starts in the middle: with 5 promos, 5 / 2 selects position 2; with 4 it is also 2, the
		// later of the two middle items; with none it is 0.
		int selectedPos = mGalleryAdapter.getCount() / 2;
		// The false argument jumps to the position without animating.
		mCoverGallery.setSelection(selectedPos, false);
		mDownloadButton.setBackgroundColor(settings.colors.downloadButton);
		mDownloadButton.setText(settings.strings.downloadButton);

		Animation anim = Res.animation(act, "al_alpha_sine");
		mDownloadButton.startAnimation(anim);
		mDownloadButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mDownloadButton) {
			int pos = mCoverGallery.getSelectedItemPosition();
			// Passes no view and an id of -1, which is safe because onItemClick uses only the
			// position.
			onItemClick(mCoverGallery, null, pos, -1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Promo promo = mGalleryAdapter.getItem(pos);
		showInPlayStore(promo);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// The title follows whichever cover is currently selected, including the initial middle
		// selection.
		Promo game = mGalleryAdapter.getItem(pos);
		mGameTitle.setText(game.getName());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// do nothing
	}

}
