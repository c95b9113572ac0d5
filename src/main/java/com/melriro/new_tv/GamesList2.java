/*
 * Shows a list of games fetched from a remote JSON catalog and, when one is tapped, either opens
 * its link or, if the `lang` string resource is "ru", offers an install dialog that checks whether
 * the package is installed, launches it and records the game and a timestamp in preferences.
 * `onCreate` binds `LazyAdapter3` to `gamesList` and starts a worker thread running this
 * activity's `run`. That thread shows the progress bar, calls `loadingCategories` to fetch and
 * parse the catalog into `loadedList` and the static `jObj`, then messages the handler so
 * `updateUI` moves the rows into `gamesList` on the main thread. Click handling reads `jObj` by
 * position, so it depends on the JSON order matching the list order and on loading having
 * finished.
 */
package com.melriro.new_tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesList2 extends Activity implements Runnable {

    private GridviewAdapter mAdapter;
    private GridView gridView;
    /**
     * Parallel lists filled by `prepareList`; the same index is meant to describe the same game in
     * each list.
     */
    private ArrayList<String> listName;
    private ArrayList<String> listURL;
    private ArrayList<String> listURI;
    private ArrayList<Integer> listIcon;
    // Posts the UI update back to the main thread once loading finishes
    private Handler handler;
    /**
     * Raw response body, joined line by line by `loadingCategories`.
     */
    String result = null;

    ListView list;
    LazyAdapter3 adapter;
    ProgressBar progressbar;
    static InputStream is = null;
    /**
     * Set to true when the worker starts and back to false in `updateUI`.
     */
    Boolean isload = false;

    public static final int IDM_ABOUT = 102;
    public static final int IDM_RATE = 103;

    /**
     * Set by the click handler from the tapped catalog item, then passed to `checkGame` or
     * `doGetApp` or used as the link to open.
     */
    String nameGame = "";
    String urlGame = "";
    String idGame = "";

    /**
     * Parsed catalog shared between the worker thread and the click handler. It is null until a
     * response parses, so a tap before that throws inside the handler's try and leaves the
     * previous name, id and url in place.
     */
    static JSONObject jObj = null;
    static String json = "";
    // Static final constants
    static final String KEY_NAME = "title";
    static final String KEY_DESCRIPTION = "description";
    static final String KEY_PHOTO = "photo";

    /**
     * Backing list handed to the adapter; it is changed only in `updateUI`, which runs on the main
     * thread.
     */
    ArrayList<HashMap<String, String>> gamesList;
    // Filled by the loading thread; updateUI moves it into gamesList on the main thread
    ArrayList<HashMap<String, String>> loadedList = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gameslist);

        list = (ListView) findViewById(R.id.list);

        progressbar = (ProgressBar) findViewById(R.id.progressBar1);
        // Stays hidden until the worker posts it visible at the start of loading.
        progressbar.setVisibility(View.INVISIBLE);

        // Creating the handler:
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any message triggers the refresh; the worker sends only what=0. The handler is
                // created here on the main thread, so it must exist before the thread starts,
                // because `run` posts through it.
                updateUI();
            }
        };
        gamesList = new ArrayList<HashMap<String, String>>();

        // The adapter holds this same list instance, so `addAll` followed by
        // `notifyDataSetChanged` in `updateUI` is enough to show the new rows.
        adapter = new LazyAdapter3(this, gamesList);
        list.setAdapter(adapter);

        // Activity-private preferences, the same store that `saveGame`, `checkGame` and the first
        // half of `saveSubscribe` use.
        SharedPreferences sharedPrefsIs= getPreferences(MODE_PRIVATE);

        long iSubscribeTimes = sharedPrefsIs.getLong("subscribe", 0);
        Log.d("LOG_TAG", "Subscribe "+iSubscribeTimes);

                // Compares epoch seconds against one day (86400 s). For example, saved 1000 and
                // now 50000 gives 49000, which is under a day, so "Subscribe OK". With the default
                // of 0, the difference is the whole current epoch, so the else branch logs. Either
                // branch only logs.
                if((System.currentTimeMillis()/1000) - iSubscribeTimes < (86400)) {
                    Log.d("LOG", "Subscribe OK");
                } else {
                    Log.d("LOG", "No subscribe");

                }

        // Create the thread:
        Thread thread = new Thread(this);
        // Started only after the handler and adapter exist, since the worker uses both.
        thread.start();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
               try{
                   // `getString` throws when a key is missing. If "url" is absent, name and id are
                   // already set but `urlGame` keeps the value from an earlier tap.
                   JSONArray all = jObj.getJSONArray("items");
                   JSONObject c = all.getJSONObject(position);
                   nameGame = 	c.getString("name");
                   idGame = 	c.getString("id_game");
                   urlGame = 	c.getString("url");
               } catch (Exception e) {
               }

                // Reads name and id again for the same position, without the url.
                try{
                    JSONArray all = jObj.getJSONArray("items");
                    JSONObject c = all.getJSONObject(position);
                    nameGame = 	c.getString("name");
                    idGame = 	c.getString("id_game");
                } catch (Exception e) {
                }


                // Only the "ru" resource variant goes through the install dialog; other locales
                // open the link directly.
                if(getResources().getText(R.string.lang).equals("ru")){

                    // `checkGame` is true once `saveGame` has recorded this id, in which case the
                    // `games_e2` dialog is shown instead of the offer.
                    if(!checkGame(idGame)){
                    doGetApp(urlGame, idGame);
                    }else{
                        dialogGamesE2();
                    }

                    } else {
                    Intent intent_r = new Intent(android.content.Intent.ACTION_VIEW);
                            intent_r.setData(Uri.parse(urlGame));
                    startActivity(intent_r);
                }

            }});
    }


    /**
     * `uri` is a package name, here the catalog's `id_game`. `getPackageInfo` throws
     * `NameNotFoundException` when no such package is installed, which maps to false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }



    /**
     * The negative button opens the game link. The positive button checks whether the package is
     * now present and, if so, launches it, confirms, and records the game and a timestamp.
     */
    public void doGetApp(final String urlGame, final String idGame){
        Log.d("LOG", "uri gam "+ urlGame);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getText(R.string.games_install_text))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getResources().getText(R.string.selectAction));

        builder.setNegativeButton(getResources().getText(R.string.games_install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent_r = new Intent(android.content.Intent.ACTION_VIEW);
                intent_r.setData(Uri.parse(urlGame));
                startActivity(intent_r);
            }
        });

        builder.setPositiveButton(getResources().getText(R.string.games_install_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Not installed shows the `games_e1` dialog and records nothing. Installed
                // launches the app by its package launch intent and saves both the game flag and
                // the timestamp.
                if (!appInstalledOrNot(idGame)) {
                    dialogGamesE();
                } else {
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage( idGame );
                    startActivity(LaunchIntent);
                    Log.d("LOG", "App installed");
                    dialogGamesOK();
                    saveGame(idGame);
                    saveSubscribe();
                }

                // Closes the dialog after either branch.
                dialog.cancel();
            }});
        builder.setCancelable(true);
        builder.show();
    }


    /**
     * One-button dialog that the back key cannot dismiss; OK has an empty listener, so the
     * builder's default dismissal closes it.
     */
    public void dialogGamesE() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getText(R.string.games_e1_text))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getResources().getText(R.string.games_e1_title));

        builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {


            }});
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same form as `dialogGamesE`, shown when the tapped game was already recorded.
     */
    public void dialogGamesE2() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getText(R.string.games_e2_text))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getResources().getText(R.string.games_e2_title));

        builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {


            }});
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same form, shown after a successful launch of the installed game.
     */
    public void dialogGamesOK() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getText(R.string.games_ok_text))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getResources().getText(R.string.games_ok_title));

        builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {


            }});
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Marks a package id as done so later taps route to `dialogGamesE2`. `commit` writes
     * synchronously on the calling thread.
     */
    private void saveGame(String key)
    {
        SharedPreferences sharedPrefs=getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    /**
     * Writes the current time in seconds to two stores: "subscribe" in the activity's own
     * preferences, read by `onCreate`, and "subscribeIs" in the named "MY_PREFS" file, which any
     * component of the app can open by that name.
     */
    private void saveSubscribe()
    {
        SharedPreferences sharedPrefs=getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("subscribe", (System.currentTimeMillis()/1000));
        editor.commit();


        final String MY_PREFS = "MY_PREFS";
        SharedPreferences mySharedPreferences=getSharedPreferences(MY_PREFS,MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putLong("subscribeIs", (System.currentTimeMillis()/1000));
        myEditor.commit();

    }


    /**
     * Ids never saved default to false.
     */
    private Boolean checkGame(String key)
    {
        SharedPreferences sharedPrefs=getPreferences(MODE_PRIVATE);
        return sharedPrefs.getBoolean(key, false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Fills the parallel name, link, package and icon lists by position.
     */
    public void prepareList(){

        listName = new ArrayList<String>();
        listName.add("Star Wars Force Collection");
        listName.add("Grepolis");
        listName.add("The Tribez");
        listName.add("Galaxy Legend");
        listName.add("Top Eleven");
        listName.add("King's Empire");
        listName.add("Spartan Wars: Empire of Honor");
        listName.add("The Hobbit: Kingdoms");

        listURL = new ArrayList<String>();
        listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=3752&aff_id=YOUR_AFF_ID");
        listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=4620&aff_id=YOUR_AFF_ID");
        listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=4264&aff_id=YOUR_AFF_ID");
        listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=4150&aff_id=YOUR_AFF_ID");
        listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=2730&aff_id=YOUR_AFF_ID");
        listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=2232&aff_id=YOUR_AFF_ID");
        listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=2224&aff_id=YOUR_AFF_ID");
        listURL.add("http://tracking.zaldenia.com/aff_c?offer_id=1036&aff_id=YOUR_AFF_ID");

        listURI = new ArrayList<String>();
        listURI.add("com.mobage.ww.a1512.Blood_Battalion_Android");
        listURI.add("air.com.innogames.grepolis");
        listURI.add("com.gameinsight.tribez");
        listURI.add("com.tap4fun.galaxyempire2_android");
        listURI.add("eu.nordeus.topeleven.android");
        listURI.add("com.tap4fun.kings_empire");
        listURI.add("com.tap4fun.spartanwar");
        listURI.add("com.kabam.fortress");

        listIcon = new ArrayList<Integer>();
        listIcon.add(R.drawable.games0);
        listIcon.add(R.drawable.games2);
        listIcon.add(R.drawable.games3);
        listIcon.add(R.drawable.games5);
        listIcon.add(R.drawable.games6);
        listIcon.add(R.drawable.games7);
        listIcon.add(R.drawable.games8);
    }

    public void animationChannels (){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fly_in );
        gridView.setAnimation(anim);
        anim.start();
    }


    /**
     * Runs on the worker thread. It sends a POST with no body to the URL in the
     * `new_tv.games_catalog_url` system property, falling back to the built-in address. Rows go to
     * `loadedList` rather than `gamesList` so the adapter's list is not touched off the main
     * thread.
     */
    public void loadingCategories() {
        Log.d("LOG", "START LOAD");

        DefaultHttpClient httpclient= new DefaultHttpClient(new BasicHttpParams());
        HttpPost httppost= new HttpPost(System.getProperty("new_tv.games_catalog_url",
                "http://games-catalog.example/kinovk/game_android2.php?tv=russianhd"));
        InputStream inputStream = null;

        try{
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent( );
            // Lines are rejoined with "\n", so the body differs from the raw bytes only in line
            // endings.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            result = sb.toString();

            Log.d("LOG", result);

            try{

                // If the body is not a JSON object, the outer catch logs it, `jObj` keeps its
                // previous value and no rows are added.
                jObj = new JSONObject(result);
                try
                {
                    // A missing "items" array or a row lacking "name", "text" or "image" ends the
                    // loop in the inner catch. Rows added before the failing one stay in
                    // `loadedList`.
                    JSONArray items = jObj.getJSONArray("items");


                   for(int i = 0; i < items.length(); i++){
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject c = items.getJSONObject(i);

                        // Storing each json item in variable
                        String name = 	c.getString("name");
                        String description = 	c.getString("text");
                        String photo = 	c.getString("image");


                        // adding each child node to HashMap key => value
                        map.put(KEY_NAME, name);
                        map.put(KEY_DESCRIPTION, description);
                        map.put(KEY_PHOTO, photo);

                       Log.d("LOG", "Name:"+name);

                        // adding HashList to ArrayList
                        loadedList.add(map);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    Log.e("Buffer Error","Error converting result "+e.toString());
                }

            }
            catch (JSONException e)
            {
                Log.d("LOG", "Error parsing data "+e.toString());

                Log.d("LOG", "Error converting result "+e.toString());
            }
        }
        catch(Exception e){
            // Network and stream failures end here; `loadedList` is then left as filled so far,
            // and `updateUI` still runs.
            Log.d("LOG", "Error"+ e.toString());
        }

        finally {

            // Closes the stream on every path; errors from closing are ignored.
            try {if (inputStream != null) inputStream.close();}

            catch (Exception squish) {}
        }
    }

    @Override
    public void run() {
        // Start lengthy operation in a background thread
        isload = true;


        // The view change is posted to the main thread because views may only be touched there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressbar.setVisibility(View.VISIBLE);
            }
        });
        loadingCategories();

         // Sent whether or not loading succeeded, so the progress bar is always hidden again.
         handler.sendEmptyMessage(0);

    }



    /**
     * Runs on the main thread via the handler. `loadedList` is cleared after copying so that a
     * later load would not add the same rows twice.
     */
    public void updateUI(){
        Log.d("LOG", "UI update");
        gamesList.addAll(loadedList);
        loadedList.clear();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

        isload = false;

        progressbar.setVisibility(View.INVISIBLE);

    }
}
