/*
 * Plays live streams in a full-screen VideoView and lets the user switch channels from a
 * horizontal strip of logos. onCreate builds the stream URL list, wires the logo gallery, whose
 * tap position is used directly as the index into that list, and starts the first channel through
 * loadVideo. loadVideo opens a progress dialog that the VideoView's prepared callback later
 * closes, so channelIndex and progDailog are the state shared between the gallery handler,
 * loadVideo and that callback. The lifecycle methods start or stop playback and pause or resume a
 * banner ad unless a stored timestamp shows a subscription from the last seven days, and onDestroy
 * requests a full-screen ad.
 */
package com.melriro.new_tv;

import ad.labs.sdk.AdInitializer;
import ad.labs.sdk.banners.AdBanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zaldenia.playads.PlayAds;
import com.syromex.sdk.MotilityAdRequester;

import java.util.ArrayList;
import java.util.Calendar;

public class WatchTV extends Activity {
	public static final String LANG = "language";
	public static final String TIME = "time";
	public static final String TIME_M = "time_m";
	/**
	 * ID_TV is the Intent extra key whose int value is the starting channel position, used as an
	 * index into both listURL and the gallery images.
	 */
	public static final String ID_TV = "name";
	Gallery gallery;
	public static final String APP_BUFFER_KEY = "buffer";
	public static final String APP_PREFERENCES_BUFFER = "5";
	public static final String APP_PREFERENCES = "settings";
	String buffer = APP_PREFERENCES_BUFFER;
	String language;
	String time;
	String time_m;
	VideoView videoView;
	WebView webView;
	ProgressDialog progDailog;
	SharedPreferences mSettings;
	/**
	 * channelIndex is written by onCreate and the gallery click handler and read by loadVideo; it
	 * must stay within 0 to listURL.size() - 1.
	 */
	int channelIndex;
	int width = 0;
	int height = 0;
	/**
	 * iShows is filled only by LoadPreferences from the activity's own preferences, with 0 when
	 * nothing was stored.
	 */
	private int iShows = 0;
	/**
	 * isSubscribe starts false and is recomputed by each checkSubscribe call; the ad calls in
	 * onCreate, onResume and onPause all branch on it.
	 */
	Boolean isSubscribe = false;
    private PowerManager.WakeLock wl;
    AdBanner adBanner;
    AdInitializer adInitializer;
    /**
     * listURL is built once by prepareList, and its order must match the ImageAdapter image array
     * position for position.
     */
    private ArrayList<String> listURL;
    private static final String MY_SPACE_ID = "YOUR_SPACE_ID";
	/**
	 * IDM_ZOOM_IN and IDM_ZOOM_OUT are the menu item ids that onOptionsItemSelected reports as
	 * handled.
	 */
	public static final int IDM_ZOOM_IN = 101;
	public static final int IDM_ZOOM_OUT = 102;
	
	/**
	 * Decides whether ads are suppressed by comparing a stored epoch time in seconds against the
	 * current time. This preferences file is separate from the one SavePreferences and
	 * LoadPreferences use.
	 */
	private void checkSubscribe()
	{
	      String MY_PREFS = "MY_PREFS";
	       SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
	       
	       // The stored value is read as seconds, which is why the current millisecond clock is
	       // divided by 1000 below. For example, a value stored 1000 seconds ago gives a
	       // difference of 1000, which is under 604800, so isSubscribe becomes true; a missing
	       // value defaults to 0, the difference is the whole current epoch time, and isSubscribe
	       // becomes false.
	       Long iSubscribeTimes = prefs.getLong("subscribeIs", 0);
	       Log.d("LOG_TAG", "Subscribe " + iSubscribeTimes);
	       
	       // subscription is valid for seven days (in seconds)
	       if(System.currentTimeMillis()/1000 - iSubscribeTimes < 604800L)
	       {
		       isSubscribe = true;
		       Log.d("LOG", "Subscribe OK");
	       }
	       else
	       {
	    	   isSubscribe = false;
	    	   Log.d("LOG", "No subscribe");
	       }
	}

	/**
	 * Setup order matters: prepareList must run before loadVideo reads listURL, and the prepared
	 * listener must be set before the first load so that its progress dialog is closed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle extra;
		extra = getIntent().getExtras();	
		// The launching Intent must carry extras, since getExtras() is dereferenced directly; if
		// the ID_TV key is absent, getInt returns 0 and the first channel plays.
		channelIndex = extra.getInt(ID_TV);		

		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		display.getWidth();
		display.getHeight();
		
		
		videoView = (VideoView) findViewById(R.id.videoView1);
		prepareList();
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setSpacing(2);
		// The adapter has 104 images and listURL has 104 URLs, so a tapped gallery position maps
		// to the URL with the same index.
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// The current stream is stopped before the channel changes, so the old one does not keep
				// playing under the new one.
				videoView.pause();
				videoView.stopPlayback();
				// The gallery position becomes the new channel index that loadVideo reads next.
				channelIndex = position;
				loadVideo();				
			}
		});
		videoView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent arg1) {

				// Each tap on the video toggles the channel strip between visible and invisible.
				if (gallery.getVisibility() == View.VISIBLE)
					gallery.setVisibility(View.INVISIBLE);
				else
					gallery.setVisibility(View.VISIBLE);
				// Returning false leaves the touch event unconsumed, so the VideoView still gets
				// it after the strip is toggled.
				return false;
			}
		});	
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				// Dismisses the dialog of the latest loadVideo; an earlier one was closed when it
				// was replaced.
				progDailog.dismiss();			
				
			}
		});
		// Starts the channel chosen by the Intent extra; this also creates the first progress
		// dialog, which onDestroy later dismisses.
		loadVideo();			
	    // checkSubscribe has not run yet at this point, so isSubscribe still holds its initial
	    // false and the banner is set up on every creation; onResume then calls
	    // adInitializer.resume() on it.
	    if(!isSubscribe)
	    {	    	    
		adBanner = (AdBanner) this.findViewById(R.id.adBanner);
        adInitializer = new AdInitializer(this, adBanner, "YOUR_AD_APP_ID");
	    }
	}

	/**
	 * Shows a progress dialog with one button and keeps it in progDailog, so the prepared callback
	 * and onDestroy can close it.
	 */
	private void createCancelProgressDialog(String title, String message,
			String buttonTitle) {
		// Closing the previous dialog first means a quick channel switch leaves one dialog on
		// screen rather than a stack of them.
		if (progDailog != null) progDailog.dismiss();
		progDailog = new ProgressDialog(this);

		progDailog.setTitle(title);
		progDailog.setMessage(message);
		// The listener is empty, so pressing the button only closes the dialog; the stream keeps
		// loading and playback is not stopped.
		progDailog.setButton(buttonTitle, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		progDailog.show();
	}	

	/**
	 * Shows the loading dialog, then points the VideoView at the URL for channelIndex and asks it
	 * to play; the result appears asynchronously when the player is prepared.
	 */
	public void loadVideo() {
		createCancelProgressDialog(
				"Загрузка потока",
				"Подождите пару секунд...\nИдет загрузка потока.",
				"загружать в фоновом режиме");
		// channelIndex must be a valid index. An empty entry is parsed into an empty Uri and handed to the
		// player as is.
		Uri pathToVideo = Uri
				.parse(listURL
						.get(channelIndex));
		videoView.setVideoURI(pathToVideo);
		videoView.requestFocus();
		// start() may run before preparation finishes; VideoView begins playback once the stream
		// is prepared, and onPrepared then closes the dialog.
		videoView.start();
	}

	/**
	 * Fills listURL with one stream URL per channel, and the trailing numbers are each entry's
	 * index. An empty entry keeps its slot so that later indexes still line up with the gallery
	 * images.
	 */
	public void prepareList()
	{
		listURL = new ArrayList<String>();		
		listURL.add("http://cdn9.1internet.tv/hls-live/livepkgr/_definst_/1tv/1tv1.m3u8"); // 0 
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:rossia1_sd.smil/playlist.m3u8"); // 1
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:rossia2_sd.smil/playlist.m3u8"); // 2
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:rossia24_sd.smil/playlist.m3u8"); // 3
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:rossijak_sd.smil/playlist.m3u8"); // 4
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:ntv_sd.smil/playlist.m3u8"); // 5
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:peterburg5_sd.smil/playlist.m3u8"); // 6
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:karusel_sd.smil/playlist.m3u8"); // 7
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:illusionplus_sd.smil/playlist.m3u8"); // 8
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:eurokino_sd.smil/playlist.m3u8"); // 9
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:retrotv_sd.smil/playlist.m3u8"); // 10
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:tvxxivek_sd.smil/playlist.m3u8"); // 11
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:mgm_sd.smil/playlist.m3u8"); // 12
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:hctv_sd.smil/playlist.m3u8"); // 13
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:komedijatv_sd.smil/playlist.m3u8"); // 14
		listURL.add(""); // 15
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:zeetv_sd.smil/playlist.m3u8"); // 16
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:rusillusion_sd.smil/playlist.m3u8"); // 17
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:sport1_sd.smil/playlist.m3u8"); // 18
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:sport2_sd.smil/playlist.m3u8"); // 19
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:eurosportnews_sd.smil/playlist.m3u8"); // 20
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:eurosport_sd.smil/playlist.m3u8"); // 21
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:erosport_sd.smil/playlist.m3u8"); // 22
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:avtoplus_sd.smil/playlist.m3u8"); // 23
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:footbol_sd.smil/playlist.m3u8"); // 24
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:bojec_sd.smil/playlist.m3u8"); // 25
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:outdoorchannel_sd.smil/playlist.m3u8"); // 26
		listURL.add("http://sfe3.rt.bradburylab.tv/live/_definst_/smil:abmoteurs_sd.smil/playlist.m3u8"); // 27
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:russkijextrim_sd.smil/playlist.m3u8"); // 28
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:boycovskiyclub_sd.smil/playlist.m3u8"); // 29
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:khl_sd.smil/playlist.m3u8"); // 30
		listURL.add(""); // 31
		listURL.add(""); // 32
		listURL.add(""); // 33
		listURL.add(""); // 34
		listURL.add(""); // 35
		listURL.add(""); // 36
		listURL.add(""); // 37
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:oruzhie_sd.smil/playlist.m3u8"); // 38
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:prihologija21_sd.smil/playlist.m3u8"); // 39
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:365dney_sd.smil/playlist.m3u"); // 40
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:24techno_sd.smil/playlist.m3u8"); // 41
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:nostalgia_sd.smil/playlist.m3u8"); // 42
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:nauka2.0_sd.smil/playlist.m3u8"); // 43
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:mojaplaneta_sd.smil/playlist.m3u8"); // 44
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:strana_sd.smil/playlist.m3u8"); // 45
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:pervyiobrazovatelniyi_sd.smil/playlist.m3u8"); // 46
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:kuhnjatv_sd.smil/playlist.m3u8"); // 47
		listURL.add("http://sfe3.rt.bradburylab.tv/live/_definst_/smil:prosveshenie_sd.smil/playlist.m3u8"); // 48
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:englishclub_sd.smil/playlist.m3u8"); // 49
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:zdorovoetv_sd.smil/playlist.m3u8"); // 50
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:ohotairybalka_sd.smil/playlist.m3u8"); // 51
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:usadba_sd.smil/playlist.m3u8"); // 52
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:domashniezhivotnye_sd.smil/playlist.m3u8"); // 53
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:voprosyiotvety_sd.smil/playlist.m3u8"); // 54
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:zoopark_sd.smil/playlist.m3u8"); // 55
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:oceantv_sd.smil/playlist.m3u8"); // 56
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:teleputeshestviya_sd.smil/playlist.m3u8"); // 57
		listURL.add("http://www.nasa.gov//multimedia/nasatv/NTV-Public-IPS.m3u8"); // 58
		listURL.add("http://sfe3.rt.bradburylab.tv/live/_definst_/smil:KP_sd.smil/playlist.m3u8"); // 59
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:rbktv_sd.smil/playlist.m3u8"); // 60
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:eronews_sd.smil/playlist.m3u8"); // 61
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:russiatoday_sd.smil/playlist.m3u8"); // 62
		listURL.add("http://expert-live.cdn.ngenix.net/live1/_definst_/expert1/playlist.m3u8"); // 63
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:tiji_sd.smil/playlist.m3u8"); // 64
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:gulli_sd.smil/playlist.m3u8"); // 65
		listURL.add("http://sfe3.rt.bradburylab.tv/live/_definst_/smil:babytv_sd.smil/playlist.m3u8"); // 66
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:kidsco_sd.smil/playlist.m3u8"); // 67
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:multimany_sd.smil/playlist.m3u8"); // 68
		listURL.add("http://mediaplatform.trinetsolutions.com:1935/tbn/_definst_/soacrussia_high.sdp/playlist.m3u8"); // 69
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:rusongtv_sd.smil/playlist.m3u8"); // 70
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:europaplustv_sd.smil/playlist.m3u8"); // 71
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:shansontv_sd.smil/playlist.m3u8"); // 72
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:ljaminor_sd.smil/playlist.m3u"); // 73
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:mezzo_sd.smil/playlist.m3u8");  // 74
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:musicboxrv_sd.smil/playlist.m3u8");// 75
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:musicboxru_sd.smil/playlist.m3u8"); // 76
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:mcmtop_sd.smil/playlist.m3u8"); // 77
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:aone_sd.smil/playlist.m3u8"); // 78
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:rutv_sd.smil/playlist.m3u8"); // 79
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:o2molodo_sd.smil/playlist.m3u8"); // 80
		listURL.add("http://tbntv-cdn.condensa.ru:1935/live-448297751/jucetv700.sdp/playlist.m3u8"); // 81
		listURL.add("http://flash.cdn.deluxemusic.tv/deluxemusic.tv-live/web_850.stream/index.m3u8");// 82
		listURL.add("http://80.232.172.37:1935/rtplive/vlc.sdp/index.m3u8"); // 83
		listURL.add("http://fls.4.c3.audiovideoweb.com/live/il81flslive6346/index.m3u8");// 84
		listURL.add("http://rtmp.infomaniak.ch/livecast/rougetv/index.m3u8"); // 85
		listURL.add("http://46.105.112.212:1935/live/mpegts.stream/index.m3u8"); // 86
		listURL.add("http://wow01.105.net/live/virgin1/playlist.m3u8"); // 87
		listURL.add("http://cdn.m.yupptv.tv/liveorigin/maamusic1/index.m3u8"); // 88
		listURL.add("http://wowza1.top-ix.org/quartaretetv1/formusicweb/index.m3u8"); // 89
		listURL.add("http://stream.streetclip.tv:1935/live/high-stream/index.m3u8"); // 90
		listURL.add("http://stream1.polotv.com.pl/polotv/stream1/index.m3u8"); // 91
		listURL.add("http://fms.broadcast.quantumart.ru/hls-live/adaptive-hiphophit/_definst_/hiphophit/livestream.m3u8"); // 92
		listURL.add("http://176.9.127.102:1935/live/myStream_1/index.m3u8"); // 93
		listURL.add("http://sfe2.rt.bradburylab.tv/live/_definst_/smil:fashiontv_sd.smil/playlist.m3u8"); // 94
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:zhivi_sd.smil/playlist.m3u8"); // 95
		listURL.add(""); // 96
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:tdk_sd.smil/playlist.m3u8"); // 97
		listURL.add("http://sfe4.rt.bradburylab.tv/live/_definst_/smil:soyuz_sd.smil/playlist.m3u8"); // 98
		listURL.add("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:tnvplaneta_sd.smil/playlist.m3u8"); // 99
		listURL.add("http://tvrain-video.ngenix.net/mobile/TVRain_1m.stream/playlist.m3u8");// 100
		listURL.add("http://mirtv.cdnvideo.ru/mirtv-live/mirtv600.sdp/playlist.m3u8"); //101
		listURL.add("http://109.68.40.68:1935/inters/_definst_/inter_3/playlist.m3u8"); // 102
		listURL.add("http://91.218.213.75:1935/streamlive/361665/playlist.m3u8"); // 103
	}
		

	/**
	 * Supplies the channel logos for the gallery, one item per channel position, with the position
	 * itself serving as both item and id.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		/**
		 * Logo order must match listURL: the entry at index i is the logo for the stream at
		 * listURL index i, and the generic icon fills slots 31 to 37 and 96.
		 */
		private Integer[] mImageIds = { R.drawable.ru1, R.drawable.ru2,
				R.drawable.ru3, R.drawable.ru4, R.drawable.ru5, R.drawable.ru6,
				R.drawable.ru7, R.drawable.ru8, R.drawable.ru9, R.drawable.ru10,
				R.drawable.ru11, R.drawable.ru12, R.drawable.ru13,
				R.drawable.ru14,R.drawable.ru15,		
				R.drawable.ru16, R.drawable.ru17,		
				R.drawable.ru18, R.drawable.ru19,		
				R.drawable.ru20, R.drawable.ru21,		
				R.drawable.ru22, R.drawable.ru23,		
				R.drawable.ru24, R.drawable.ru25,		
				R.drawable.ru26, R.drawable.ru27,		
				R.drawable.ru28, R.drawable.ru29,		
				R.drawable.ru30, R.drawable.ru31,		
				R.drawable.icon, R.drawable.icon,		
				R.drawable.icon, R.drawable.icon,		
				R.drawable.icon, R.drawable.icon,		
				R.drawable.icon,R.drawable.ru39,		
				R.drawable.ru40, R.drawable.ru41,		
				R.drawable.ru42, R.drawable.ru43,		
				R.drawable.ru44, R.drawable.ru45,		
				R.drawable.ru46, R.drawable.ru47,		
				R.drawable.ru48, R.drawable.ru49,		
				R.drawable.ru50, R.drawable.ru51,		
				R.drawable.ru52, R.drawable.ru53,		
				R.drawable.ru54, R.drawable.ru55,		
				R.drawable.ru56, R.drawable.ru57,		
				R.drawable.ru58, R.drawable.ru59,		
				R.drawable.ru60, R.drawable.ru61,		
				R.drawable.ru62, R.drawable.ru63,	
				R.drawable.ru64, R.drawable.ru65,	
				R.drawable.ru66, R.drawable.ru67,
				R.drawable.ru68, R.drawable.ru69,
				R.drawable.ru70, R.drawable.ru71,
				R.drawable.ru72, R.drawable.ru73,
				R.drawable.ru74, R.drawable.ru75,
				R.drawable.ru76, R.drawable.ru77,
				R.drawable.ru78, R.drawable.ru79,
				R.drawable.ru80, R.drawable.ru81, 
				R.drawable.ru82, R.drawable.ru83,
				R.drawable.ru84, R.drawable.ru85,
				R.drawable.ru86, R.drawable.ru87,
				R.drawable.ru88, R.drawable.ru89,
				R.drawable.ru90, R.drawable.ru91,
				R.drawable.ru92, R.drawable.ru93,
				R.drawable.ru94, R.drawable.ru95,
				R.drawable.ru96, R.drawable.icon,
				R.drawable.ru98, R.drawable.ru99, 
				R.drawable.ru100, R.drawable.ru101,
				R.drawable.ru102, R.drawable.ru103, R.drawable.ru104
				 };

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * The gallery shows exactly as many items as this array holds, so a position it reports is
		 * always a valid index into mImageIds.
		 */
		public int getCount() {
			return mImageIds.length;
		}

		/**
		 * Returns the position boxed as an Integer rather than a resource id; click handling uses
		 * the position directly anyway.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView for every call instead of reusing convertView, stretching the
		 * logo with FIT_XY into a 66 by 66 pixel cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);

			imageView.setImageResource(mImageIds[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(66, 66));

			return imageView;
		}
	}

	/**
	 * A WebView client that returns true after loading the URL itself, so links stay inside the
	 * same WebView instead of being passed to another app.
	 */
	public class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	

	/**
	 * Shows a notice that cannot be dismissed by back or an outside tap, so the user has to pick
	 * one of the two buttons.
	 */
	public void dialogPreload() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(R.string.warn_text)).setIcon(android.R.drawable.ic_dialog_info).setTitle(getResources().getText(R.string.warn));
		builder.setPositiveButton(getResources().getText(R.string.warn1), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.setNegativeButton(getResources().getText(R.string.warn2), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Only the negative button records a choice, storing 1 under iShows in the
				// activity's own preferences; the positive button just closes the dialog.
				SavePreferences("iShows", 1);
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Both zoom ids return true, which marks the selection as handled with no further action; any
	 * other id returns false so the default handling runs.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Обработка нажатий на пункты меню
		switch (item.getItemId()) {
		case IDM_ZOOM_IN:
			return true;
		case IDM_ZOOM_OUT:
			return true;
		default:
			return false;
		}
		
	}

	/**
	 * Resumes playback and re-reads the subscription state each time the activity returns to the
	 * foreground.
	 */
	protected void onResume() {
		super.onResume();
		try {
			// start() is wrapped so that a player error during resume cannot crash the activity.
			videoView.start();	
		}
		catch(Exception ex) {			
		}
        // The subscription is checked again here because the stored timestamp may have changed
        // while the activity was in the background.
        checkSubscribe();
	    if(!isSubscribe) adInitializer.resume();

	}

	/**
	 * Stops playback when leaving the foreground and pauses the banner unless a current
	 * subscription is found.
	 */
	protected void onPause() {
		super.onPause();
		try {
		// stopPlayback releases the VideoView's media player, not just pausing it; the exception
		// guard keeps onPause from failing.
		videoView.stopPlayback();
		}
		catch(Exception ex) {			
		}
        checkSubscribe();
	    if(!isSubscribe) adInitializer.pause();
	}

	/**
	 * Closes the loading dialog, releases the wake lock if possible, then requests a full-screen
	 * ad.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// progDailog is non-null here because onCreate always calls loadVideo, which creates the
		// dialog.
		progDailog.dismiss();
		// Any exception from the wake lock release is swallowed, so the ad request below still
		// runs.
		try {
		wl.release();
		}catch(Exception ex)
		{			
		}
		Calendar calendar  = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);		
		// The current calendar year from the device clock picks which of the two full-screen ad
		// calls runs.
		if(year > 2013)
		{
			MotilityAdRequester ads = new MotilityAdRequester(this);
			ads.requestFullsizeBanner(null, null);
		}
		else
	    {
		PlayAds.init(this, 0, "YOUR_PLAYADS_SECRET");
		PlayAds.show(this);		
		}
	}

	/**
	 * Writes one int into the activity's private preferences; commit() writes it synchronously
	 * before returning, and the pair is logged.
	 */
	private void SavePreferences(String key, int value) {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
		Log.d("LOG_TAG", key + " / " + value);
	}

	/**
	 * Reads back the iShows flag that the negative button of dialogPreload stores, using 0 when it
	 * was never saved.
	 */
	private void LoadPreferences() {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		iShows = sharedPreferences.getInt("iShows", 0);
	}

}
