/*
 * Shows a grid of channel cells built from two parallel lists and, on a tap, starts WatchTV with
 * the cell's position and the language code "ru". onCreate builds the lists, binds them to the
 * grid through GridviewAdapter, wires the click listener, plays the fly-in animation and creates
 * the ad banner. Subscription state lives in the isSubscribe field. checkSubscribe refreshes it
 * from shared preferences on each resume and pause, just before the ad SDK is resumed or paused.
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

/**
 * Grid of Russian channels; a tap opens WatchTV for the tapped cell. The ad banner is shown
 * only while checkSubscribe finds no subscription.
 */
public class TabRu_extra extends Activity
{
	/**
	 * Created only in onCreate, and only when isSubscribe is false at that moment. onResume and
	 * onPause call into it whenever the latest check finds no subscription.
	 */
	AdInitializer adInitializer;
	AdBanner adBanner;

	//Reklama rejiml
	Boolean isSubscribe = false;

	private GridView gridView;
	private   GridviewAdapter mAdapter;
	/**
	 * Both lists are built by prepareList, which must run before the adapter is constructed;
	 * otherwise the adapter would receive null lists.
	 */
	private ArrayList<String> listName;
	private ArrayList<Integer> listIcon;

	/**
	 * Sets isSubscribe from the epoch-seconds timestamp stored under subscribeIs in the private
	 * MY_PREFS preferences. The subscription counts as active while fewer than 604800 seconds,
	 * seven days, have passed since that timestamp.
	 */
	private void checkSubscribe(){
		//define subscribe mode
		String MY_PREFS = "MY_PREFS";
        SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE); 
        // A missing key reads as 0, so the elapsed time equals the current epoch seconds, far
        // above the limit, and the user counts as unsubscribed.
        long iSubscribeTimes = prefs.getLong("subscribeIs", 0);
        // Example: a timestamp stored three days ago gives an elapsed 259200, below 604800, so
        // isSubscribe becomes true; one from eight days ago gives 691200 and it becomes false. A
        // timestamp in the future gives a negative difference and also counts as subscribed.
        Log.d("LOG_TAG", "Subscribe "+iSubscribeTimes);
        //7 days 604800sec
	  if ((System.currentTimeMillis() / 1000) - iSubscribeTimes < 604800) {
        isSubscribe = true;
         Log.d("LOG", "Subscribe OK");
        }else{
        isSubscribe = false;
        Log.d("LOG", "No subscribe");
        };
	}

	/**
	 * Order matters here: the lists must exist before the adapter is built, and gridView must be
	 * assigned before animationChannels runs, because that method uses it directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.tvlist);

        prepareList();

	    mAdapter = new GridviewAdapter(this, listName, listIcon);

		gridView = (GridView)findViewById(R.id.gridView1);
 
        gridView.setAdapter(mAdapter);

        //Listener onclick
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	     @Override
	     public void onItemClick(AdapterView<?> arg0, View arg1,  
	       int position, long arg3) {
	    	// The tapped position goes out as the int extra "name", so it is the index built in
	    	// prepareList. Tapping "НТВ" sends 5, and tapping a "-" slot still sends its index,
	    	// such as 31.
	    	Intent WatchTVIntent = new Intent (getBaseContext(), WatchTV.class);
	    	WatchTVIntent.putExtra("name", position);
	    	WatchTVIntent.putExtra("language", "ru");
	    	startActivity(WatchTVIntent);
	    }
	   });

	    // On a first launch the fly-in plays here and again in onResume, which Android calls right
	    // after onCreate.
	    animationChannels();

	    //Reklama one time when activity create
	    if (!isSubscribe) {
	    //reklama one time on create
	    adBanner = (AdBanner) findViewById(R.id.adBanner);
        // checkSubscribe has not run yet at this point, so isSubscribe still holds its initial
        // false and this block runs on every creation. That leaves adInitializer set for the later
        // resume and pause calls.
        adInitializer = new AdInitializer(this,adBanner,"514333");
        };
		
	}

	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Refreshes the subscription state first, so the ad SDK is resumed only when the stored
	 * timestamp is at least seven days old. adInitializer exists here because onCreate always runs
	 * before onResume.
	 */
	protected void onResume() {
		super.onResume();

		//define anim when resume
		animationChannels();

		checkSubscribe();
		if (!isSubscribe) {
		adInitializer.resume();
		};
	}
	  
	/**
	 * The same check runs again on pause. If the stored timestamp changed while the screen was
	 * visible, the pause call follows the new state rather than the one seen on resume.
	 */
	protected void onPause() {
		super.onPause();
		checkSubscribe();
		if (!isSubscribe) {
		adInitializer.pause();
		};			
	}
	
	public static final int IDM_ABOUT = 102;
	public static final int IDM_RATE = 103;
	
	/**
	 * listName and listIcon are parallel: entry i of one must match entry i of the other, and both
	 * hold 104 items (0..103). Icon ruN sits at index N-1. The "-" slots (31..37 and 96) pair with
	 * R.drawable.icon. Adding, removing or reordering a channel in one list without the other
	 * shifts every later name, icon and position.
	 */
	public void prepareList(){
	
		// Each call builds new lists and replaces any earlier ones. In this class it is called
		// only from onCreate.
		listName = new ArrayList<String>();
		listName.add("Первый канал");     //0
		listName.add("Россия 1");
		listName.add("Россия 2");     //2
	    listName.add("Россия 24");
	    listName.add("Россия К");     //4
	    listName.add("НТВ");
	    listName.add("5 канал");      //6
	    listName.add("Карусель");
	    listName.add("Иллюзион +");    //8
	    listName.add("Еврокино");
	    listName.add("Ретро");    //10
	    listName.add("XXI век");
	    listName.add("MGM");      //12
	    listName.add("НСТ");
	    listName.add("Комедия ТВ"); //14
	    listName.add("Amedia");
	    listName.add("Zee TV");    //16
	    listName.add("Русский иллюзион");
	    listName.add("Спорт 1");    //18
	    listName.add("Спорт");
	    listName.add("Eurosport News");//20
	    listName.add("Eurosport");
	    listName.add("Eurosport 2");//22
	    listName.add("Авто плюс");
	    listName.add("Футбол");//24
	    listName.add("Боец");
	    listName.add("Outdoor");//26
	    listName.add("AB Moteurs");
	    listName.add("Русский Extreme");//28
	    listName.add("Бойцовский клуб");
	    listName.add("КХЛ");//30
	    listName.add("-");
	    listName.add("-"); //32
	    listName.add("-");
	    listName.add("-"); //34
	    listName.add("-");
	    listName.add("-"); //36
	    listName.add("-");
	    listName.add("Оружие"); //38
	    listName.add("Психология 21");
	    listName.add("365 дней"); //40
	    listName.add("24 Техно");
	    listName.add("Ностальгия"); //42
	    listName.add("Наука 2.0");
	    listName.add("Моя планета"); //44
	    listName.add("Страна");
	    listName.add("Первый образовательный"); //46
	    listName.add("Кухня ТВ");
	    listName.add("Просвещение"); //48
	    listName.add("English Club");
	    listName.add("Здоровое ТВ"); //50
	    listName.add("Охота и рыбалка");
	    listName.add("Усадьба"); //52
	    listName.add("Домашние животные");
	    listName.add("Вопросы и ответы"); //54
	    listName.add("ZooPark");
	    listName.add("Ocean TV"); //56
	    listName.add("Телепутешествия");
	    listName.add("Nasa"); //58
	    listName.add("Комсомольская правда");
	    listName.add("РБК"); //60
	    listName.add("EuroNews");
	    listName.add("Russia Today"); //62
	    listName.add("Эксперт ТВ");
	    listName.add("TiJi"); //64
	    listName.add("Gulli");
	    listName.add("Baby TV");  //66
	    listName.add("Kids Co");
	    listName.add("Мультимания"); //68
	    listName.add("Улыбка ребенка");
	    listName.add("Rusong TV"); //70
	    listName.add("Europa Plus");
	    listName.add("Шансон"); //72
	    listName.add("Ля-минор");
	    listName.add("Mezzo");//74
	    listName.add("Music Box");
	    listName.add("Music Box Russian");//76
	    listName.add("MCM Top");
	    listName.add("A-ONE");//78
	    listName.add("RU TV");
	    listName.add("O2");//80
	    listName.add("Juce");
	    listName.add("Deluxe");//82
	    listName.add("1 music");
	    listName.add("Re: music");//84
	    listName.add("Rouge");
	    listName.add("Eska TV");//86
	    listName.add("Virgin");
	    listName.add("Maa Music");//88
	    listName.add("For Music");
	    listName.add("Street Clip");//90
	    listName.add("PoloTV");
	    listName.add("A-One hip-hop");//92
	    listName.add("9 волна");
	    listName.add("Fashion TV");//94
	    listName.add("Живи");
	    listName.add("-");//96
	    listName.add("ТДК");
	    listName.add("Союз");//98
	    listName.add("ТНВ");
	    listName.add("Дождь");//100
	    listName.add("Мир");
	    listName.add("Интер");//102
	    listName.add("1+1");
		
		// Icons are added in the same order as the names above, whose trailing comments mark every
		// second index for checking the alignment.
		listIcon = new ArrayList<Integer>();
		listIcon.add(R.drawable.ru1); 
		listIcon.add(R.drawable.ru2); 
		listIcon.add(R.drawable.ru3); 
		listIcon.add(R.drawable.ru4); 
		listIcon.add(R.drawable.ru5); 
		listIcon.add(R.drawable.ru6); 
		listIcon.add(R.drawable.ru7); 
		listIcon.add(R.drawable.ru8); 
		listIcon.add(R.drawable.ru9); 
		listIcon.add(R.drawable.ru10);
		listIcon.add(R.drawable.ru11);
		listIcon.add(R.drawable.ru12);
		listIcon.add(R.drawable.ru13);
		listIcon.add(R.drawable.ru14);
		listIcon.add(R.drawable.ru15);
		listIcon.add(R.drawable.ru16);
		listIcon.add(R.drawable.ru17);
		listIcon.add(R.drawable.ru18);
		listIcon.add(R.drawable.ru19);
		listIcon.add(R.drawable.ru20);
		listIcon.add(R.drawable.ru21);
		listIcon.add(R.drawable.ru22);
		listIcon.add(R.drawable.ru23);
		listIcon.add(R.drawable.ru24);
		listIcon.add(R.drawable.ru25);
		listIcon.add(R.drawable.ru26);
		listIcon.add(R.drawable.ru27);
		listIcon.add(R.drawable.ru28);
		listIcon.add(R.drawable.ru29);
		listIcon.add(R.drawable.ru30);
		listIcon.add(R.drawable.ru31);		
		// Indices 31..37 use this shared icon because those slots are "-" in listName. ru32..ru38
		// are never listed.
		listIcon.add(R.drawable.icon);//free
		listIcon.add(R.drawable.icon);
		listIcon.add(R.drawable.icon);
		listIcon.add(R.drawable.icon);
		listIcon.add(R.drawable.icon);
		listIcon.add(R.drawable.icon);
		listIcon.add(R.drawable.icon);	
		listIcon.add(R.drawable.ru39); 
		listIcon.add(R.drawable.ru40);
		listIcon.add(R.drawable.ru41);
		listIcon.add(R.drawable.ru42);
		listIcon.add(R.drawable.ru43);
		listIcon.add(R.drawable.ru44);
		listIcon.add(R.drawable.ru45);
		listIcon.add(R.drawable.ru46);
		listIcon.add(R.drawable.ru47);
		listIcon.add(R.drawable.ru48);
		listIcon.add(R.drawable.ru49);
		listIcon.add(R.drawable.ru50);
		listIcon.add(R.drawable.ru51);
		listIcon.add(R.drawable.ru52);
		listIcon.add(R.drawable.ru53);
		listIcon.add(R.drawable.ru54);
		listIcon.add(R.drawable.ru55);
		listIcon.add(R.drawable.ru56);
		listIcon.add(R.drawable.ru57);
		listIcon.add(R.drawable.ru58);
		listIcon.add(R.drawable.ru59);
		listIcon.add(R.drawable.ru60);
		listIcon.add(R.drawable.ru61);		
		listIcon.add(R.drawable.ru62); 
		listIcon.add(R.drawable.ru63);
		listIcon.add(R.drawable.ru64);
		listIcon.add(R.drawable.ru65);
		listIcon.add(R.drawable.ru66);								
		listIcon.add(R.drawable.ru67);
		listIcon.add(R.drawable.ru68);
		listIcon.add(R.drawable.ru69);
		listIcon.add(R.drawable.ru70);		
		listIcon.add(R.drawable.ru71);
		listIcon.add(R.drawable.ru72);
		listIcon.add(R.drawable.ru73);		
		listIcon.add(R.drawable.ru74);		
		listIcon.add(R.drawable.ru75);
		listIcon.add(R.drawable.ru76);
		listIcon.add(R.drawable.ru77);
		listIcon.add(R.drawable.ru78);
		listIcon.add(R.drawable.ru79);
		listIcon.add(R.drawable.ru80);
		listIcon.add(R.drawable.ru81);
		listIcon.add(R.drawable.ru82);
		listIcon.add(R.drawable.ru83);
		listIcon.add(R.drawable.ru84);
		listIcon.add(R.drawable.ru85);
		listIcon.add(R.drawable.ru86);
		listIcon.add(R.drawable.ru87);
		listIcon.add(R.drawable.ru88);
		listIcon.add(R.drawable.ru89);
		listIcon.add(R.drawable.ru90);
		listIcon.add(R.drawable.ru91);
		listIcon.add(R.drawable.ru92);
		listIcon.add(R.drawable.ru93);
		listIcon.add(R.drawable.ru94);
		listIcon.add(R.drawable.ru95);
		listIcon.add(R.drawable.ru96);	
		// Index 96 is the "-" slot in listName, so ru97 is skipped.
		listIcon.add(R.drawable.icon);	
		listIcon.add(R.drawable.ru98);
		listIcon.add(R.drawable.ru99);	
		listIcon.add(R.drawable.ru100);
		listIcon.add(R.drawable.ru101);
		listIcon.add(R.drawable.ru102);
		listIcon.add(R.drawable.ru103);		
		// The last icon, ru104, pairs with index 103, "1+1", which closes both lists at 104
		// entries.
		listIcon.add(R.drawable.ru104);
		
	}

	/**
	 * Loads the fly_in animation from resources on every call, attaches it to the whole grid and
	 * starts it at once. gridView must already be set, so this cannot run before onCreate has
	 * looked it up.
	 */
	public void animationChannels(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fly_in);
		gridView.setAnimation(anim);
		anim.start();
	}
	
}
