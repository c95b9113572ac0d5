/*
 * Adapts a list of game maps to list rows. Each row shows the name and description strings stored
 * under the GamesList2 keys, and passes the photo URL to a droidparts ImageFetcher that fills the
 * row's ImageView. Rows are recycled, so every field is set again on each getView call.
 */
package com.melriro.new_tv;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.droidparts.net.image.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per game: its title, its description and its photo, which is fetched from its URL off
 * the UI thread.
 */
public class LazyAdapter3 extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Created once per adapter and shared by every row it binds.
     */
    private ImageFetcher imageFetcher;

    public LazyAdapter3(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        imageFetcher = new ImageFetcher(activity);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.list_row, parent, false);
        }
        // The map for this row, read by the GamesList2 key constants. A key that is absent yields
        // null.
        HashMap<String, String> game = data.get(position);
        ((TextView) row.findViewById(R.id.title)).setText(game.get(GamesList2.KEY_NAME));
        ((TextView) row.findViewById(R.id.description)).setText(game.get(GamesList2.KEY_DESCRIPTION));
        // Runs on every bind, recycled rows included, so a reused row gets this game's photo URL
        // instead of keeping the previous game's.
        imageFetcher.attachImage(game.get(GamesList2.KEY_PHOTO), (ImageView) row.findViewById(R.id.photo));
        return row;
    }
}
