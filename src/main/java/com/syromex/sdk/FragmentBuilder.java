/*
 * Turns a downloaded Advertisement into something the user sees, and chooses how by the ad's type.
 * showAdvertisement picks the path for each type. Notification types go to the system notification
 * manager. The dialog type builds an AlertDialog inside the given Activity. Full-size, app-wall,
 * rich-media and video types start AdvertisementActivity in a new task, with the ad's data packed
 * as string extras. Each builder checks its own inputs first and reports missing data or a display
 * failure by throwing MotilityException, so the caller decides how to report failure.
 */
package com.syromex.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syromex.apps.android.core.baseutils.logging.Logger;
import com.syromex.sdk.data.Advertisement;
import com.syromex.sdk.data.AdvertisementType;
import com.syromex.sdk.data.MotilityException;
import com.syromex.sdk.tasks.TriggerClickTracking;
import com.syromex.sdk.utils.AdvertisementManager;
import com.syromex.sdk.utils.NotificationHelper;

/**
 * Contains resources for building the Fragments;
 * @hide
 */
class FragmentBuilder {
	
	private static final String TAG = FragmentBuilder.class.getSimpleName();
	
	/**
	 * The ad's type alone decides the path. banner is passed only to the notification and dialog
	 * builders, and the other builders never receive it. A null ad, null type or null context
	 * fails before any branch is taken.
	 */
	static void showAdvertisement(Advertisement retrievedAd, Drawable banner, Context context) throws MotilityException {
		if (retrievedAd == null || retrievedAd.getAdvertisementType() == null || context == null) {
			throw new MotilityException("Motility - no advertisement found");
		}
		switch (retrievedAd.getAdvertisementType()) {
			// BANNERNOTIFICATION and TEXTNOTIFICATION share one builder and differ only in the
			// isBanner flag, true here and false in the next case.
			case BANNERNOTIFICATION:
				Logger.i(FragmentBuilder.TAG,"Motility - create Notification");
				createNotification(retrievedAd, true, banner, context);
				break;
			case TEXTNOTIFICATION:
				Logger.i(FragmentBuilder.TAG,"Motility - create TEXTNOTIFICATION");
				createNotification(retrievedAd, false, banner, context);
				break;
			case DIALOGAD:
				Logger.i(FragmentBuilder.TAG,"Motility - create DIALOGAD");
				createDialogAd(retrievedAd, banner, context);
				break;
			case BANNERFULLSIZE:
				Logger.i(FragmentBuilder.TAG, "Motility - create FullsizeBanner");
				createFullsizeBanner(retrievedAd, context);
				break;
			// APPWALL and RICHMEDIA both use the web-view builder, which forwards the ad's own
			// type identifier rather than a fixed one, so each reaches AdvertisementActivity under
			// its own identifier.
			case APPWALL:
				Logger.i(FragmentBuilder.TAG, "Motility - create AppWall");
				createWebViewAd(retrievedAd, context);
				break;
			case RICHMEDIA:
				Logger.i(FragmentBuilder.TAG, "Motility - create Richmedia");
				createWebViewAd(retrievedAd, context);
				break;
			case VIDEOAD:
				Logger.i(FragmentBuilder.TAG, "Motility - create Video Advertisement");
				createVideoAd(retrievedAd, context);
				break;
			// Any type without a case above is logged and turned into a MotilityException that
			// carries the type's identifier.
			default:
				String output = "Motility - AdvertisementType ("+retrievedAd.getAdvertisementType().getIdentifier()+") is not defined for AdvertisementActivity";
				Logger.i(FragmentBuilder.TAG,output);
				throw new MotilityException(output);
		}
	}
	
	/**
	 * Creates a displayable full size Banner
	 * 
	 * @param myAdToShow
	 * 
	 * @throws MotilityException
	 */
	static void createFullsizeBanner(Advertisement myAdToShow, Context context) throws MotilityException {
		// Needs both a click URL and an image path, and the instanceof test also rejects a null
		// context. The ad text is optional and may go into the intent as null.
		if (myAdToShow == null || TextUtils.isEmpty(myAdToShow.getClickUrl()) || TextUtils.isEmpty(myAdToShow.getImagePath()) || !(context instanceof Context)) {
			Logger.w(TAG,"Motility - could not create Banner (full size).");
			throw new MotilityException("missing data to show advertisment");
		}
		Intent targetIntent = new Intent(context, AdvertisementActivity.class);
		// NEW_TASK is needed because the context may not be an Activity, and starting an activity
		// from a non-Activity context requires that flag.
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The type is always sent as BANNERFULLSIZE here, whatever type the ad itself carries.
		targetIntent.putExtra("motilityNetworkAdType", AdvertisementType.BANNERFULLSIZE.getIdentifier());
		targetIntent.putExtra("motilityNetworkAdUrl", myAdToShow.getClickUrl());
		targetIntent.putExtra("motilityNetworkAdImgPath", myAdToShow.getImagePath());
		targetIntent.putExtra("motilityNetworkAdText", myAdToShow.getAdText());
		context.startActivity(targetIntent);
	}
	
	/**
	 * Creates a displayable Notification
	 * 
	 * @param myAdToShow
	 * 
	 * @throws MotilityException 
	 */
	static void createNotification(Advertisement myAdToShow, Boolean isBanner, Drawable banner, Context context) throws MotilityException {
		// No field of the ad is checked here. NotificationHelper gets the raw ad, and a null
		// result from it is treated as failure below.
		if (myAdToShow == null || !(context instanceof Context)) {
			throw new MotilityException("Motility - could not create notification advertisement.");
		}
		// The builder is handed to NotificationHelper, so the id used below comes from whatever
		// text it holds after that call, starting from "Advertisement".
		StringBuilder identifier =new StringBuilder("Advertisement");
		
		Notification myNotification = NotificationHelper.createNotificationObject(myAdToShow, isBanner, banner, identifier, context);

		if (myNotification == null) {
			throw new MotilityException("Motility - NotificationHelper could not create notification advertisement.");
		}
		// register notification
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the hashCode of that text, so equal texts give equal ids. Calling notify with
		// an id that is already showing replaces that notification instead of adding a second one.
		nMgr.notify((identifier.toString()).hashCode(), myNotification);
	}

	static void createWebViewAd(Advertisement myAdToShow, Context context) throws MotilityException {
		// Only a click URL is required. getAdvertisementType is called without a check; when
		// reached through showAdvertisement, that method has already rejected a null type.
		if (myAdToShow == null || TextUtils.isEmpty(myAdToShow.getClickUrl()) || !(context instanceof Context)) {
			throw new MotilityException("Motility - could not create richmedia advertisement.");
		}
		Intent targetIntent = new Intent(context, AdvertisementActivity.class);
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		targetIntent.putExtra("motilityNetworkAdType", myAdToShow.getAdvertisementType().getIdentifier());
		targetIntent.putExtra("motilityNetworkAdUrl", myAdToShow.getClickUrl());
		context.startActivity(targetIntent);
	}

	static void createVideoAd(Advertisement myAdToShow, Context context) throws MotilityException {
		// Video needs all three paths: click URL, image path and video path. Each is then copied
		// into its own extra.
		if (myAdToShow == null || TextUtils.isEmpty(myAdToShow.getClickUrl()) || TextUtils.isEmpty(myAdToShow.getImagePath()) || TextUtils.isEmpty(myAdToShow.getVideoPath()) || !(context instanceof Context)) {
			throw new MotilityException("Motility - could not create video advertisement.");
		}
		Intent targetIntent = new Intent(context, AdvertisementActivity.class);
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		targetIntent.putExtra("motilityNetworkAdType", AdvertisementType.VIDEOAD.getIdentifier());
		targetIntent.putExtra("motilityNetworkAdUrl", myAdToShow.getClickUrl());
		targetIntent.putExtra("motilityNetworkAdImgPath", myAdToShow.getImagePath());
		targetIntent.putExtra("motilityNetworkAdVideoPath", myAdToShow.getVideoPath());
		context.startActivity(targetIntent);
	}	
	
	/**
	 * Creates a displayable Dialog
	 * 
	 * @param myAdToShow
	 * 
	 * @throws MotilityException
	 */
	static void createDialogAd(Advertisement myAdToShow, Drawable banner, Context context) throws MotilityException {
		// The dialog must be built on an Activity, so a plain Context is rejected. The instanceof
		// test on banner also rejects a null banner. The image path is checked separately below.
		if (myAdToShow == null || !(context instanceof Activity) || !(banner instanceof Drawable)) {
			throw new MotilityException("Motility - could not create dialog advertisement.");
		}
		final Activity activity = (Activity)context;
		String url = myAdToShow.getClickUrl();
		final String imgpath = myAdToShow.getImagePath();
		String adTitle = myAdToShow.getIconLabel();
		String adDescription = myAdToShow.getAdText();
		// With an empty image path nothing is built or shown, and the caller is told of the failure.
		if (!TextUtils.isEmpty(imgpath)) {
			// inital layout with wrapping the complete screen
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// inner layout
			LinearLayout parentLayout = new LinearLayout(activity);
			parentLayout.setOrientation(LinearLayout.VERTICAL);
			parentLayout.setLayoutParams(layout);
			ImageView imageView = new ImageView(activity);

			if (imageView != null && banner != null) {
				// Padding is in pixels: 2 on the left and right, 5 on the top and bottom.
				imageView.setPadding(2, 5, 2, 5);
				imageView.setLayoutParams(layout);
				imageView.setImageDrawable(banner);
				parentLayout.addView(imageView);
			}

			// Title and description go into their own vertical container under the image. Each
			// text is left out when empty, so with neither one the container is added empty.
			LinearLayout txtArea = new LinearLayout(activity);
			txtArea.setOrientation(LinearLayout.VERTICAL);

			// outer layout
			LinearLayout.LayoutParams layoutChildParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutChildParams.setMargins(2, 2, 2, 2);

			txtArea.setLayoutParams(layoutChildParams);

			if (!TextUtils.isEmpty(adTitle)) {
				TextView textViewTitle = new TextView(activity);
				textViewTitle.setLayoutParams(layout);
				textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
				textViewTitle.setTypeface(null, Typeface.BOLD);
				textViewTitle.setTextColor(Color.WHITE);
				textViewTitle.setText(adTitle);
				textViewTitle.setVisibility(View.VISIBLE);
				txtArea.addView(textViewTitle);
			}
			if (!TextUtils.isEmpty(adDescription)) {

				TextView textViewDescription = new TextView(activity);
				textViewDescription.setLayoutParams(layout);
				textViewDescription.setGravity(Gravity.CENTER_HORIZONTAL);
				textViewDescription.setTypeface(null, Typeface.ITALIC);
				textViewDescription.setTextColor(Color.WHITE);
				textViewDescription.setVisibility(View.VISIBLE);
				textViewDescription.setText(adDescription);
				txtArea.addView(textViewDescription);

			}


			parentLayout.addView(txtArea);

	        
			// create dialog
			AlertDialog.Builder imageDialog = FragmentBuilder.createAlertDialog(activity);
			imageDialog.setView(parentLayout);
			
			// Copied into a final local so the anonymous click listener can capture it.
			final String bannerTarget = url; 
			// buttons page redirect, canel dialog
			if (!TextUtils.isEmpty(url)) {
				// Without a click URL there is no OK button, only DECLINE.
				imageDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// track the click, then open the redirect target
								TriggerClickTracking task = new TriggerClickTracking() {
									@Override
									protected void onPostExecute(String result) {
										super.onPostExecute(result);
										AdvertisementManager.triggerClickIntent(getRedirectUrl(), activity);
									}
								};
								task.execute(bannerTarget);
								// The dialog closes at once, without waiting for the tracking
								// task.
								dialog.dismiss();
							}
						});
			}
	
			imageDialog.setNegativeButton("DECLINE",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Declining only closes the dialog, and no click tracking is sent.
							dialog.cancel();
						}
					});

			// create and show dialog
			try {
				// Any exception while creating or showing is rethrown as a MotilityException with
				// a fixed message.
				imageDialog.create();
				imageDialog.show();
			} catch (Exception e) {
				throw new MotilityException(
						"Motility - could not create Dialog.");
			}
		} else {
			throw new MotilityException("Motility - no image for the Dialog.");
		}
	}
	
	
	/**
	 * Generates an AlertDialog object based on system preferences.
	 * 
	 * @param activity
	 */
	public static AlertDialog.Builder createAlertDialog(Activity activity) {
		final AlertDialog.Builder dialogBuilder;

		// SDK_INT must be strictly above HONEYCOMB (11). For example, SDK_INT 11 takes the else
		// branch and gets the plain builder, while 16 takes this branch and gets the dark Holo
		// theme.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			Logger.d(TAG, "Motility - create new DialogStyle");
			dialogBuilder = createDialogNewStyle(activity);
		} else {
			Logger.d(TAG, "Motility - create old DialogStyle");
			dialogBuilder = new AlertDialog.Builder(activity);
		}
		return dialogBuilder;
	}
	
	/**
	 * Calls AlertDialog(Context, theme) for platforms greater than Gingerbread.
	 * 
	 * @param activity
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static AlertDialog.Builder createDialogNewStyle(Activity activity) {
		// The two-argument builder constructor exists only from API 11. Its only caller reaches
		// this line on API 12 and up, which is what the lint annotations above rely on.
		return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
	}
}
