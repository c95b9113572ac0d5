/*
 * Extends droidparts' fetcher with attach helpers. The as-is variants pass no reshaper, and the
 * rounded variant passes one shared reshaper that clips each bitmap to a rounded rectangle. The
 * reshaper's cache id separates the rounded copies from the plain images of the same URL.
 */
package com.zaldenia.playads.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.ImageView;

import org.droidparts.net.image.AbstractImageReshaper;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageReshaper;

/**
 * droidparts' ImageFetcher, attaching images either as they are or with rounded corners.
 */
public class ImageFetcher extends org.droidparts.net.image.ImageFetcher {

	private static final int CROSS_FADE_MILLIS = 300;

	private static final ImageReshaper ROUNDED = new AbstractImageReshaper() {

		@Override
		public String getCacheId() {
			return "rounded";
		}

		@Override
		public int getImageWidthHint() {
			return 0;
		}

		@Override
		public int getImageHeightHint() {
			return 0;
		}

		@Override
		public Bitmap reshape(Bitmap bm) {
			// A new ARGB_8888 bitmap of the same size, so the clipped corners can hold transparent
			// pixels.
			Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(out);
			Paint p = new Paint();
			p.setAntiAlias(true);
			// The corner radius is a sixth of the shorter side, so a 120 by 90 bitmap gets radius
			// 15.
			float radius = Math.min(bm.getWidth(), bm.getHeight()) / 6f;
			c.drawRoundRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), radius, radius, p);
			// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, so the
			// corners come out transparent.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			c.drawBitmap(bm, 0, 0, p);
			return out;
		}
	};

	public ImageFetcher(Context ctx) {
		super(ctx);
	}

	public void attachAsIs(String imgUrl, ImageView imageView, boolean crossFade) {
		// A cross-fade lasts 300 ms; false passes 0, which means no fade.
		attachImage(imgUrl, imageView, crossFade ? CROSS_FADE_MILLIS : 0);
	}

	public void attachAsIs(String imgUrl, ImageView imageView, ImageFetchListener listener) {
		attachImage(imgUrl, imageView, null, 0, listener);
	}

	public void attachRounded(String imgUrl, ImageView imageView, ImageFetchListener listener) {
		attachImage(imgUrl, imageView, ROUNDED, 0, listener);
	}

}
