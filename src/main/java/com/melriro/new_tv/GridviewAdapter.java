/*
 * Binds two parallel lists to grid cells. GridView asks getCount for the number of cells and
 * getView for each one, and getView reuses a recycled view when one is passed in.
 */
package com.melriro.new_tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One grid cell per entry: the icon at position i above the name at position i.
 */
public class GridviewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> listName;
	/**
	 * Parallel to listName, holding drawable resource ids. It must be at least as long as
	 * listName, because getCount counts only names and getView reads the icon at the same index.
	 */
	private ArrayList<Integer> listIcon;

	public GridviewAdapter(Context context, ArrayList<String> listName, ArrayList<Integer> listIcon) {
		this.context = context;
		this.listName = listName;
		this.listIcon = listIcon;
	}

	public int getCount() {
		return listName.size();
	}

	public Object getItem(int position) {
		return listName.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled view is passed. The parent is given with attachToRoot
			// false, so the row gets the grid's layout params without being added to it twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_row, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(listIcon.get(position));
		((TextView) convertView.findViewById(R.id.textView1)).setText(listName.get(position));
		return convertView;
	}
}
