/*
 * Inflates a layout resource, found by name, into this linear layout and fills its version label
 * with fixed text. A button in that layout toggles the label's visibility. Every constructor runs
 * the same setup, so the child views exist however the view is built.
 */
package com.zaldenia.playads.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldenia.playads.util.Res;

import org.droidparts.util.ui.ViewUtils;

public class BrandingView extends LinearLayout implements View.OnClickListener {

	private static final int DURATION = 200;

	private TextView versionView;
	private ImageView versionBtn;

	public BrandingView(Context context) {
		super(context);
		init(context);
	}

	public BrandingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public BrandingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context ctx) {
		LayoutInflater.from(ctx).inflate(Res.layout(ctx, "al_view_branding"), this);
		versionView = (TextView) Res.findViewById(this, "view_version");
		versionBtn = (ImageView) Res.findViewById(this, "btn_version");

		versionView.setText("PlayAds 2.6.0");

		// This view listens to the button itself, so onClick must tell the button apart from other
		// sources.
		versionBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == versionBtn) {
			// The current visibility decides the toggle: a visible label is hidden, and any other
			// state shows it.
			boolean vis = versionView.getVisibility() == View.VISIBLE;
			show(!vis);
		}
	}

	private void show(boolean show) {
		ViewUtils.setInvisible(!show, versionView);
	}

}
