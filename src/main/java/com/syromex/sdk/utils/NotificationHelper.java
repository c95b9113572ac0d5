/*
 * Turns an Advertisement into an Android Notification that opens the ad's click URL when tapped.
 * createNotificationObject checks the ad's text fields, picks a custom banner or text layout from
 * NotificationData, then hands the pieces to createNotificationByBuilder on newer platforms or
 * fills a legacy Notification itself.
 */
package com.syromex.sdk.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.syromex.apps.android.core.baseutils.logging.Logger;
import com.syromex.sdk.data.Advertisement;
import com.syromex.sdk.data.NotificationData;

public final class NotificationHelper {
	
	private static final String TAG = NotificationHelper.class.getSimpleName();

	/**
	 * Returns null when context is null or when the click URL, icon label or ad text is empty;
	 * otherwise it also appends URL, label and text to the caller's identifier, so a reused
	 * builder accumulates them. banner must be null or a BitmapDrawable, and isBanner must not be
	 * null because it is unboxed.
	 */
	public static Notification createNotificationObject(Advertisement myAdToShow, Boolean isBanner, Drawable banner, StringBuilder identifier, Context context) {
		if(context == null) return null;
		Notification myNotification = null;
		
		NotificationData notificationData = new NotificationData(context.getApplicationInfo(), context.getPackageManager());

		String urlString		= myAdToShow.getClickUrl();
		String title 			= myAdToShow.getIconLabel();
		String text 			= myAdToShow.getAdText();

		if(!TextUtils.isEmpty(urlString) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)){ 
			identifier.append(urlString).append(title).append(text);
			// Intent definition
			Intent targetIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(myAdToShow.getClickUrl()));
			// Stops the view intent from matching components of applications that are in the
			// stopped state.
			targetIntent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
			
			// Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent for an equal
			// intent, such as the same URL, is reused with its extras replaced.
			PendingIntent pIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			BitmapDrawable bannerDrawable = (BitmapDrawable) banner;
			RemoteViews contentView = null;
			// A resource id of -1 counts as not available: a banner request without a banner
			// layout falls back to the text layout, and with neither layout contentView stays null
			// and only the standard title and text are shown.
			if (isBanner && notificationData.getBannerLayoutResourceId()!= -1) {
				Logger.d(TAG,"Motility - create BANNERNOTIFICATION View");
				contentView = new RemoteViews(context.getPackageName(), notificationData.getBannerLayoutResourceId());
				if(bannerDrawable!=null) {
					contentView.setImageViewBitmap(notificationData.getNotificationBanner(), bannerDrawable.getBitmap());
				}
				
			} else if(notificationData.getTextLayoutResourceId()!= -1) {
				Logger.d(TAG,"Motility - create TEXTNOTIFICATION View");
				contentView = new RemoteViews(context.getPackageName(), notificationData.getTextLayoutResourceId());
				if(!TextUtils.isEmpty(title)) {
					contentView.setTextViewText(notificationData.getNotificationTitle(),title);
				}
				if(!TextUtils.isEmpty(text)) {

					contentView.setTextViewText(notificationData.getNotificationText(),text);
				}
				if(bannerDrawable!=null) {
					contentView.setImageViewBitmap(notificationData.getNotificationIcon(), bannerDrawable.getBitmap());
				}
			}

			int iconDrawableId = android.R.drawable.ic_dialog_info;
			if(notificationData.getIconDrawableId()!= -1) {
				iconDrawableId = notificationData.getIconDrawableId();
			}

			// Builder path for API levels above 11; older levels use the legacy constructor with
			// setLatestEventInfo.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				Logger.d(TAG,"Motility - new NotificationStyle");
				myNotification = createNotificationByBuilder(isBanner, iconDrawableId, title, text, pIntent, bannerDrawable, contentView, context);
			} else {
				Logger.d(TAG,"Motility - old NotificationStyle");
				myNotification = new Notification(iconDrawableId, text,System.currentTimeMillis());
				myNotification.setLatestEventInfo(context, title,text, pIntent);
				if(contentView != null) {
					myNotification.contentView = contentView;
				}
			}
		} 

		return myNotification;
	}
	
	@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Notification createNotificationByBuilder(Boolean isBanner, int iconDrawableId, String title, String text, PendingIntent pIntent, BitmapDrawable bannerDrawable, RemoteViews contentView, Context context) {
		Notification.Builder nBuilder = new Notification.Builder(context);
		nBuilder.setContentTitle(title)
		        .setContentText(text)
		        .setTicker(text)
		        .setSmallIcon(iconDrawableId)
				.setContentIntent(pIntent);
		// The bitmap becomes the large icon only for text notifications, because banner
		// notifications already show it inside the custom view.
		if(bannerDrawable!=null && !isBanner) {
			nBuilder.setLargeIcon(bannerDrawable.getBitmap());
		}
		if(contentView != null) {
			nBuilder.setContent(contentView);
		}
		return nBuilder.getNotification();
	}
}
