/*
 * Shows a grid of 53 channels whose labels and icons come from two parallel lists built in
 * prepareList, and opens WatchTV with the tapped position and the language "ru". An ad banner is
 * set up in onCreate. It is resumed or paused with the activity only while checkSubscribe finds no
 * subscription timestamp from the last seven days. That timestamp, in seconds, is written under
 * "subscribeIs" in the shared MY_PREFS file by TabRu_games when a game is launched from its
 * dialog.
 */
package com.melriro.new_tv;

import ad.labs.sdk.AdInitializer;
import ad.labs.sdk.banners.AdBanner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class TabRu_home extends Activity{
	private GridviewAdapter mAdapter;
	private GridView gridView;
	private ArrayList <String> listName;
	private ArrayList <Integer> listIcon;
	/**
	 * Set by checkSubscribe and read to decide whether the ad banner is created, resumed and
	 * paused.
	 */
	Boolean isSubscribe=false;
	
	public static final int IDM_ABOUT	= 102;
	public static final int IDM_RATE	= 103;
	
	AdInitializer adInitializer;
	AdBanner adBanner;
	
	/**
	 * Reads the shared MY_PREFS file, the same one TabRu_games writes to, and defaults to 0 when
	 * no timestamp was ever stored.
	 */
	private void checkSubscribe(){
		String MY_PREFS="MY_PREFS";
		SharedPreferences mySharedPreferences= getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		Long iSubscribeTimes = mySharedPreferences.getLong("subscribeIs",  0);
		Log.d("LOG_TAG", "Subscribe "+iSubscribeTimes);
		// The window is 7*24*60*60 = 604800 seconds; for example stored 1,000,000 and now
		// 1,500,000 gives 500,000 < 604800, so isSubscribe becomes true, while the same values
		// fail the 24 hour check in TabRu_games.
		if((System.currentTimeMillis()/1000-iSubscribeTimes)<7*24*60*60){
			isSubscribe=true;
			Log.d("LOG", "Subscribe OK");
		}
		else
		{	isSubscribe=false;
			Log.d("LOG", "No subscribe");
		}
			
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvlist);
        prepareList();
        mAdapter = new GridviewAdapter(this, listName,listIcon);
		gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(mAdapter);		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, final View view,
		                int position, long rowId) {

		            	// The channel is passed only as its grid position, so WatchTV must index
		            	// its own data in the same order as listName here.
		            	Intent WatchTVIntent=new Intent(getBaseContext(),WatchTV.class);
						WatchTVIntent.putExtra("name", position);
						WatchTVIntent.putExtra("language", "ru");
						startActivity(WatchTVIntent);
						
		            	
		            }
		        });
        animationChannels();
        
        // checkSubscribe has not run yet, so isSubscribe still holds its initial false and the
        // banner is set up on every create; that keeps adInitializer non-null for the resume and
        // pause calls below.
        if (!isSubscribe){
		adBanner = (AdBanner) findViewById(R.id.adBanner);
		adInitializer = new AdInitializer(this, adBanner, "YOUR_AD_APP_ID");
		}

    }
    @Override
	protected void onRestart() {
		super.onRestart();
		}
    
    @Override
	protected void onResume() {
		super.onResume();	
		animationChannels();
		
		// The subscription is rechecked on each resume, so a timestamp saved by the games screen
		// takes effect when the user returns here.
		checkSubscribe();
		if (!isSubscribe){
			adInitializer.resume();
		}
		
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Rechecked again on pause, so resume and pause can disagree if the seven days run out in
		// between; each call depends only on the current check.
		checkSubscribe();
		if (!isSubscribe){
		adInitializer.pause();
		}
		
	}
    
    


    /**
     * Builds 53 labels and 53 icons; the two lists must keep the same length and order, since the
     * adapter pairs them by position and WatchTV receives that position.
     */
    public void prepareList() {
    	listName = new ArrayList<String>();
    	listName.add("\u041f\u0435\u0440\u0432\u044b\u0439");
		listName.add("\u0420\u043e\u0441\u0441\u0438\u044f 1");
		listName.add("\u0420\u043e\u0441\u0441\u0438\u044f 2");
		listName.add("\u0420\u043e\u0441\u0441\u0438\u044f \u041a");
		listName.add("\u0420\u043e\u0441\u0441\u0438\u044f HD");
		listName.add("\u0420\u043e\u0441\u0441\u0438\u044f \u0420\u0422\u0420");
		listName.add("\u041d\u0422\u0412");
		listName.add("\u0422\u0412 \u0426\u0435\u043d\u0442\u0440");
		listName.add("\u0414\u043e\u043c\u0430\u0448\u043d\u0438\u0439");
		listName.add("\u0420\u0435\u043d \u0422\u0412");
		listName.add("\u0421\u0422\u0421");
		listName.add("\u041f\u0435\u0440\u0435\u0446");
		listName.add("2\u04452");
		listName.add("FOX");
		listName.add("5 \u043a\u0430\u043d\u0430\u043b");
		listName.add("\u0417\u0432\u0435\u0437\u0434\u0430");
		listName.add("\u0420\u043e\u0441\u0441\u0438\u044f 24");
		listName.add("\u0420\u0438\u0430 \u041d\u043e\u0432\u043e\u0441\u0442\u0438");
		listName.add("\u041c\u0443\u0437 \u0422\u0412");
		listName.add("Europa Plus TV");
		listName.add("Russian Music Box");
		listName.add("Ru TV");
		listName.add("Disney");
		listName.add("Gulli");
		listName.add("TiJi");
		listName.add("Jim Jam");
		listName.add("\u0418\u043d\u0442\u0435\u0440");
		listName.add("1+1");
		listName.add("2+2");
		listName.add("\u0421\u0422\u0411");
		listName.add("ICTV");
		listName.add("\u041e\u0422\u0421");
		listName.add("\u0422\u0412 3");
		listName.add("49 \u043a\u0430\u043d\u0430\u043b");
		listName.add("\u0422\u0412\u0426");
		listName.add("\u041a\u0430\u0440\u0443\u0441\u0435\u043b\u044c");
		listName.add("\u0414\u0435\u0441\u0442\u043a\u0438\u0439");
		listName.add("Nickelodeon");
		listName.add("\u041c\u0430\u0442\u044c \u0438 \u0434\u0438\u0442\u044f");
		listName.add("\u0423\u043b\u044b\u0431\u043a\u0430 \u0440\u0435\u0431\u0435\u043d\u043a\u0430");
		listName.add("24 \u0434\u043e\u043a");
		listName.add("24 \u0442\u0435\u0445\u043d\u043e");
		listName.add("1 \u043e\u0431\u0440\u0430\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u0439");
		listName.add("TVXXI");
		listName.add("\u041c\u0438\u0440 24");
		listName.add("\u041a\u043e\u043c\u0441\u043e\u043c\u043e\u043b\u044c\u0441\u043a\u0430\u044f \u043f\u0440\u0430\u0432\u0434\u0430");
		listName.add("Euronews");
		listName.add("2x2");
		listName.add("A-One");
		listName.add("Music Box Ru");
		listName.add("Music Box TV");
		listName.add("Juce TV");
		listName.add("\u0424\u0443\u0442\u0431\u043e\u043b");

		// Icon n1 belongs to position 0, so icon nK goes with the label at index K-1.
		listIcon = new ArrayList<Integer>();
		listIcon.add(R.drawable.n1);
		listIcon.add(R.drawable.n2);
		listIcon.add(R.drawable.n3);
		listIcon.add(R.drawable.n4);
		listIcon.add(R.drawable.n5);
		listIcon.add(R.drawable.n6);
		listIcon.add(R.drawable.n7);
		listIcon.add(R.drawable.n8);
		listIcon.add(R.drawable.n9);
		listIcon.add(R.drawable.n10);
		listIcon.add(R.drawable.n11);
		listIcon.add(R.drawable.n12);
		listIcon.add(R.drawable.n13);
		listIcon.add(R.drawable.n14);
		listIcon.add(R.drawable.n15);
		listIcon.add(R.drawable.n16);
		listIcon.add(R.drawable.n17);
		listIcon.add(R.drawable.n18);
		listIcon.add(R.drawable.n19);
		listIcon.add(R.drawable.n20);
		listIcon.add(R.drawable.n21);
		listIcon.add(R.drawable.n22);
		listIcon.add(R.drawable.n23);
		listIcon.add(R.drawable.n24);
		listIcon.add(R.drawable.n25);
		listIcon.add(R.drawable.n26);
		listIcon.add(R.drawable.n27);
		listIcon.add(R.drawable.n28);
		listIcon.add(R.drawable.n29);
		listIcon.add(R.drawable.n30);
		listIcon.add(R.drawable.n31);
		listIcon.add(R.drawable.n32);
		listIcon.add(R.drawable.n33);
		listIcon.add(R.drawable.n34);
		listIcon.add(R.drawable.n35);
		listIcon.add(R.drawable.n36);
		listIcon.add(R.drawable.n37);
		listIcon.add(R.drawable.n38);
		listIcon.add(R.drawable.n39);
		listIcon.add(R.drawable.n40);
		listIcon.add(R.drawable.n41);
		listIcon.add(R.drawable.n42);
		listIcon.add(R.drawable.n43);
		listIcon.add(R.drawable.n44);
		listIcon.add(R.drawable.n45);
		listIcon.add(R.drawable.n46);
		listIcon.add(R.drawable.n47);
		listIcon.add(R.drawable.n48);
		listIcon.add(R.drawable.n49);
		listIcon.add(R.drawable.n50);
		listIcon.add(R.drawable.n51);
		listIcon.add(R.drawable.n52);
		listIcon.add(R.drawable.n53);

}
    /**
     * Called from both onCreate and onResume, so it needs gridView already assigned by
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
