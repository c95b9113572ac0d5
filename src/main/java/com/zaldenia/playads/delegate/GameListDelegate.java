/*
 * Drives the game-list promo screen: the constructor copies the promos into a local list, and
 * onCreate looks up the list and header views, colours the header and loads its logo, then binds a
 * list adapter to the copied promos. Tapping a row opens that promo through showInPlayStore.
 */
package com.zaldenia.playads.delegate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.delegate.adapter.GamesListAdapter;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.Res;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.util.L;

public class GameListDelegate extends AbstractDelegate implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private GamesListAdapter mGamesAdapter;
	private FrameLayout mHeader;
	private ImageView mHeaderImageView;
	private TextView mHeaderTextView;

	private final List<Promo> mGamesArray = new ArrayList<Promo>();
	boolean mHasMorePages = true;

	public GameListDelegate(Activity act, Settings settings, List<Promo> games) {
		super(act, settings);
		// Copies the list, though not the promos in it, so later changes to the caller's list do
		// not reach the adapter.
		mGamesArray.addAll(games);
	}

	@Override
	protected PlayAdsType getType() {
		return PlayAdsType.GAME_LIST;
	}

	@Override
	protected String getContentViewLayoutName() {
		return "al_activity_game_list";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListView = (ListView) act.findViewById(Res.id(act, "list"));
		mHeader = (FrameLayout) act.findViewById(Res.id(act, "game_list_header"));
		mHeaderTextView = (TextView) act.findViewById(Res.id(act, "game_list_header_text"));
		mHeaderImageView = (ImageView) act.findViewById(Res.id(act, "game_list_header_image"));
		// Must run after the header views are found, because both helpers use them.
		setHeaderColors();
		loadHeaderAssets();

		mGamesAdapter = new GamesListAdapter(act, imageFetcher, settings);
		mListView.setAdapter(mGamesAdapter);
		mListView.setOnItemClickListener(this);

		// The adapter gets the delegate's own copy, and notifyDataSetChanged then redraws the
		// rows.
		mGamesAdapter.setContent(mGamesArray);
		mGamesAdapter.notifyDataSetChanged();
		mListView.setSelectionAfterHeaderView();

	}



	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setHeaderColors() {
		// The header background from the layout is cast to GradientDrawable, so any other drawable
		// type throws ClassCastException.
		GradientDrawable gd = (GradientDrawable) mHeader.getBackground();
		int[] colors = { settings.colors.gamesListHeaderBarStart,
				settings.colors.gamesListHeaderBarEnd };
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
			// mutate gives this view its own drawable state, so recolouring leaves other users of
			// the same drawable resource unchanged.
			GradientDrawable gd1 = (GradientDrawable) gd.mutate();
			gd1.setColors(colors);
		} else {
			// GradientDrawable.setColors exists only from Jelly Bean on, so older devices get a
			// new top-to-bottom gradient that replaces the background.
			GradientDrawable ngd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					colors);
			mHeader.setBackgroundDrawable(ngd);
		}

	}

	private void loadHeaderAssets() {
		L.d("Assets urls downloaded.");
		// Only the first header logo's portrait URL is used; an empty logo list throws
		// IndexOutOfBoundsException.
		loadHeaderImage(settings.assets.headerBarLogos.get(0).portraitUrl);
	}

	private void loadHeaderImage(String url) {
		// Clears any header text before the logo image is attached.
		mHeaderTextView.setText("");
		imageFetcher.attachAsIs(url, mHeaderImageView,false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {

	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Positions map straight to adapter items, since this list adds no header rows of its own.
		Promo promo = mGamesAdapter.getItem(position);
		showInPlayStore(promo);
	}

}
