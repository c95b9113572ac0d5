/*
 * Shows a grid of nine games and handles taps on them. Each game's label, link, Android package
 * name and icon sit in four parallel lists that prepareList fills in the same order, so one grid
 * position indexes all four. When the lang string resource is "ru", a tap on a game not yet
 * recorded opens doGetApp. Its buttons either open the link or, if the package is installed,
 * launch it and record both the game and a subscription timestamp in preferences. A game already
 * recorded gets dialogGamesE2 instead, and for any other language the tap opens the link directly.
 */
package com.melriro.new_tv;

import ad.labs.sdk.AdInitializer;
import ad.labs.sdk.banners.AdBanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class TabRu_games extends Activity {
	private GridviewAdapter mAdapter;
	private GridView gridView;
	public static final int IDM_ABOUT	= 102;
	public static final int IDM_RATE	= 103;

	/**
	 * listName, listURL, listURI and listIcon are parallel: entry i of each describes the same
	 * game, so adding, removing or reordering a game must touch all four at the same index, or a
	 * tap will open or launch the wrong one.
	 */
	private ArrayList<String> listName;
	private ArrayList<String> listURL;
	private ArrayList<String> listURI;
	private ArrayList<Integer> listIcon;
	
	AdInitializer adInitializer;
	AdBanner adBanner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameslist_);

		// The lists must exist before the adapter is built, because the adapter receives listName
		// and listIcon here.
		prepareList();
		mAdapter = new GridviewAdapter(this, listName, listIcon);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long rowId) {
				// The language comes from a string resource, so which branch runs depends on the
				// locale the resources resolve to.
				CharSequence lng= TabRu_games.this.getResources().getText(R.string.lang);
				if(lng.equals("ru")){
				// checkGame reads the per-package flag that saveGame sets after a successful
				// launch, so each game can go through the install dialog only until it has been
				// launched once from it; after that the tap shows dialogGamesE2.
				if(checkGame(listURI.get(position))==false)
				{doGetApp(position);
				}
				else{dialogGamesE2();}
				}
				else{
					
						// For a non-"ru" locale there is no dialog or preference bookkeeping; the
						// link is handed to whatever app handles ACTION_VIEW for it.
						Intent intent_r = new Intent(Intent.ACTION_VIEW);
						intent_r.setData(Uri.parse(listURL.get(position)));
						startActivity(intent_r);

				}

			}
		});
		animationChannels();
		// The "subscribe" value is seconds since the epoch, written by saveSubscribe into this
		// activity's own preferences; 0 when never written.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		Long iSubscribeTimes = prefs.getLong("subscribe",0);
		Log.d("LOG_TAG", "Subscribe "+iSubscribeTimes);
		// The window here is 24*60*60 = 86400 seconds; for example saved 1,000,000 and now
		// 1,050,000 gives 50,000 < 86400, so "Subscribe OK". The result is only logged.
		if((System.currentTimeMillis()/1000-iSubscribeTimes)<24*60*60)
			Log.d("LOG", "Subscribe OK");
		else
			Log.d("LOG", "No subscribe");
		
	}
	
	/**
	 * Takes a package name, not a URI: getPackageInfo throws NameNotFoundException when no package
	 * by that name is installed, which turns into false.
	 */
	private boolean appInstalledOrNot(String uri)
	{
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try
	    {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        app_installed = false;
	    }
	    return app_installed ;
	}
	
	/**
	 * position is final so the button listeners, which run later, can still read it to index
	 * listURL and listURI.
	 */
	public void doGetApp(final int position){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(R.string.games_install_text))
		       .setIcon(android.R.drawable.ic_dialog_info)
			   .setTitle(getResources().getText(R.string.selectAction));
		// The negative button opens the game's link for installation.
		builder.setNegativeButton(getResources().getText(R.string.games_install), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent_r = new Intent(Intent.ACTION_VIEW);
				intent_r.setData(Uri.parse(listURL.get(position)));
				startActivity(intent_r);
			}
			});
		builder.setPositiveButton(getResources().getText(R.string.games_install_update), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {			
				// The positive button only counts if the package is already installed; otherwise
				// the user gets dialogGamesE and nothing is saved.
				if(!appInstalledOrNot(listURI.get(position))){
					  Log.d("LOG", "App not installed"+position);
					  dialogGamesE(); }
				  else{
					  // The launch intent is looked up from the package name at the same position
					  // as the tapped item.
					  Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(listURI.get(position));
					  startActivity(LaunchIntent);
					  Log.d("LOG", "App installed");
					  dialogGamesOK();
					  // saveGame keys the flag by package name, in the same preferences file as
					  // the "subscribe" timestamp, so a package name must never equal "subscribe".
					  saveGame(listURI.get(position));
					  saveSubscribe();
					  
				  }
				// Closes the choice dialog after either outcome of the positive button.
				dialog.cancel();
			}
			});
		
		builder.setCancelable(true);
        AlertDialog alert = builder.create();
		alert.show();
		
		  
	}
	
	
	/**
	 * Has no action on OK and cannot be cancelled by back or outside touch, so the user must press
	 * OK; used when the package is missing.
	 */
	public void dialogGamesE(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(R.string.games_e1_text))
		       .setIcon(android.R.drawable.ic_dialog_info)
			   .setTitle(getResources().getText(R.string.games_e1_title));
		builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {			
				}
			});
		
		builder.setCancelable(false);
        AlertDialog alert = builder.create();
		alert.show();		
	}
	
	/**
	 * Same form as dialogGamesE, shown when the tapped game is already recorded.
	 */
	public void dialogGamesE2(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(R.string.games_e2_text))
		       .setIcon(android.R.drawable.ic_dialog_info)
			   .setTitle(getResources().getText(R.string.games_e2_title));
		builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {			
				}
			});
		
		builder.setCancelable(false);
        AlertDialog alert = builder.create();
		alert.show();		
	}
	
	
	/**
	 * Same form again, shown after the game has been launched and before its records are saved.
	 */
	public void dialogGamesOK(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(R.string.games_ok_text))
		       .setIcon(android.R.drawable.ic_dialog_info)
			   .setTitle(getResources().getText(R.string.games_ok_title));
		builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {			
				}
			});
		
		builder.setCancelable(false);
        AlertDialog alert = builder.create();
		alert.show();		
	}
	

	/**
	 * commit writes synchronously, so the flag is on disk before the next tap's checkGame reads
	 * it.
	 */
	private void saveGame(String key) {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, true );
		editor.commit();
	}
	
	
	/**
	 * Stores the same time in seconds in two places: "subscribe" in this activity's private
	 * preferences, checked here against 24 hours, and "subscribeIs" in the shared MY_PREFS file,
	 * checked by TabRu_home against seven days.
	 */
	private void saveSubscribe() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("subscribe",System.currentTimeMillis()/1000);
		editor.commit();
		// MY_PREFS is opened by name, unlike getPreferences, so another activity can read the same
		// file.
		String MY_PREFS="MY_PREFS";
		SharedPreferences mySharedPreferences= getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor myEditor = mySharedPreferences.edit();
		myEditor.putLong("subscribeIs",System.currentTimeMillis()/1000);	
		myEditor.commit();
	}
	
	/**
	 * Defaults to false, so a package with no saved flag counts as not yet launched.
	 */
	private Boolean checkGame(String key){
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// Replays the fly-in animation every time the activity comes back to the foreground, not
		// only on creation.
		animationChannels();

		
	}
	@Override
	protected void onPause() {
		super.onPause();
		

		
	}
	
	
	/**
	 * Builds all four lists with nine entries each in matching order; listIcon pairs position 0
	 * with games0 and the last position with games1, so the drawable number is not the position.
	 */
	public void prepareList() {
		
		listName = new ArrayList<String>();
		listName.add("Grepolis");
		listName.add("The Tribez");
		listName.add("Galaxy Legend");
		listName.add("Galaxy Empire");
		listName.add("Top Eleven");
		listName.add("King's Empire");
		listName.add("Spartan Wars: Empire of Honor");
		listName.add("The Hobbit: Kingdoms");
		listName.add("Blood Battalion");
		
		
		
		
		listURL= new ArrayList<String>();
		listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=4620&aff_id=YOUR_AFF_ID");	
		listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=4264&aff_id=YOUR_AFF_ID");	
		listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=4150&aff_id=YOUR_AFF_ID");	
		listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=3572&aff_id=YOUR_AFF_ID");	
		listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=2730&aff_id=YOUR_AFF_ID");	
		listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=2232&aff_id=YOUR_AFF_ID");	
		listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=2224&aff_id=YOUR_AFF_ID");	
		listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=1036&aff_id=YOUR_AFF_ID");	
		listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=4352&aff_id=YOUR_AFF_ID");	
		
		
		// These are package names, used both for the installed check and for the launch intent, so
		// each must match the installed game exactly.
		listURI= new ArrayList<String>();
		listURI.add("air.com.innogames.grepolis");
		listURI.add("com.gameinsight.tribez");
		listURI.add("com.tap4fun.galaxyempire2_android");
		listURI.add("com.tap4fun.ge");
		listURI.add("eu.nordeus.topeleven.android");
		listURI.add("com.tap4fun.kings_empire");
		listURI.add("com.tap4fun.spartanwar");
		listURI.add("com.kabam.fortress");
		listURI.add("com.mobage.ww.a1512.Blood_Battalion_Android");
		
		
		listIcon = new ArrayList<Integer>();
		listIcon.add(R.drawable.games0);
		listIcon.add(R.drawable.games2);
		listIcon.add(R.drawable.games3);
		listIcon.add(R.drawable.games4);
		listIcon.add(R.drawable.games5);
		listIcon.add(R.drawable.games6);
		listIcon.add(R.drawable.games7);
		listIcon.add(R.drawable.games8);
		listIcon.add(R.drawable.games1);
		
		
		

	}
	/**
	 * gridView must already be assigned, so this can only run after onCreate has called
	 * findViewById.
	 */
	public void animationChannels(){
		 Animation anim = AnimationUtils.loadAnimation(
                 getApplicationContext(), R.anim.fly_in
                 );
        gridView.setAnimation(anim);
	    anim.start();

        
	}
	

	
}
