/*
 * Lays out a memory game over the promo list. The grid's adapter gets the shared image fetcher and
 * settings and reports a win through notifyWin. notifyWin treats the matched promo as tapped and
 * opens its store page.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.delegate.adapter.MemoryGameAdapter;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;

import java.util.List;

/**
 * A board of face-down promo cards; a matched pair opens that promo.
 */
public class MemoryGameDelegate extends AbstractDelegate implements
		MemoryGameAdapter.MemoryGameWinListener {

	private final List<Promo> games;

	public MemoryGameDelegate(Activity act, Settings settings, List<Promo> games) {
		super(act, settings);
		this.games = games;
	}

	@Override
	protected PlayAdsType getType() {
		return PlayAdsType.MEMORY_GAME;
	}

	@Override
	protected String getContentViewLayoutName() {
		return "al_activity_memory_game";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MemoryGameAdapter adapter = new MemoryGameAdapter(act, imageFetcher, settings, this);
		// The content is set before the adapter is attached to the grid, so the grid's first
		// layout already sees the cards.
		adapter.setContent(games);
		((GridView) findViewById("memory_grid")).setAdapter(adapter);
	}

	@Override
	public void notifyWin(Promo game) {
		showInPlayStore(game);
	}

}
