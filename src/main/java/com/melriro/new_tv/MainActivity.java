/*
 * Builds the launcher's three tabs in the order home, extra, games. Each tab hosts its own
 * activity, started by an explicit Intent, and takes its label from string resources. The tag
 * string identifies the tab within the TabHost.
 */
package com.melriro.new_tv;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The launcher: the home, extra and games tabs.
 */
public class MainActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator(getText(R.string.tab_home))
				.setContent(new Intent(this, TabRu_home.class)));
		tabHost.addTab(tabHost.newTabSpec("extra").setIndicator(getText(R.string.tab_extra))
				.setContent(new Intent(this, TabRu_extra.class)));
		tabHost.addTab(tabHost.newTabSpec("games").setIndicator(getText(R.string.tab_games))
				.setContent(new Intent(this, TabRu_games.class)));
	}
}
