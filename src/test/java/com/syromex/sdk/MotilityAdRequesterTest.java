/*
 * Robolectric tests that drive MotilityAdRequester against the local server, using the listener,
 * outcomes, app, server and waiting helpers inherited from MotilityTestSupport. Each test asks for
 * one kind of ad, waits for a "loaded" or "failed" outcome, and for shown ads builds
 * AdvertisementActivity from the started intent to work its views. The checks cover the request
 * query, click tracking, closing, notification layouts, WebView link handling, the video controls,
 * and the cases that fail before or after the request.
 */
package com.syromex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.syromex.sdk.data.AdvertisementType;
import com.syromex.sdk.data.UserData;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MotilityAdRequesterTest extends MotilityTestSupport {

	/**
	 * Each call makes a fresh requester and gives it the inherited listener before any request, so
	 * each outcome reaches the outcomes list.
	 */
	private MotilityAdRequester requester(Context context) {
		MotilityAdRequester requester = new MotilityAdRequester(context);
		requester.initialize(listener);
		return requester;
	}

	/**
	 * Robolectric does not launch started intents, so the test checks that the intent targets
	 * AdvertisementActivity and then builds that activity from it.
	 */
	private Activity startAdActivity(Intent intent) {
		assertEquals(AdvertisementActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
	}

	/**
	 * Searches depth-first, including root itself, and returns the first match in child order, or
	 * null when there is none.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void fullsizeBannerShowsImageTracksClickAndCloses() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		requester(host).requestFullsizeBanner(null, null);
		awaitOutcome("loaded");
		assertTrue(lastAdRequest().contains("publisherId=YOUR_PUBLISHER_API_KEY&adType=fullsizeBanner"));

		Activity ad = startAdActivity(awaitStarted());
		// The ad views are looked up by plain numeric ids; the view with id 1 holds the banner
		// image as its first child.
		ImageView banner = (ImageView) ((ViewGroup) ad.findViewById(1)).getChildAt(0);
		assertNotNull(banner.getDrawable());
		banner.performClick();
		awaitClick("/mot/click?ad=101");

		// The first ImageButton found under the content view is used to close the ad.
		find(content(ad), ImageButton.class).performClick();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void dialogOkTracksClickAndDeclineCloses() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		requester(host).requestDialog(null, null);
		awaitOutcome("loaded");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(find(shadowOf(dialog).getView(), ImageView.class).getDrawable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitClick("/mot/click?ad=102");
		assertFalse(dialog.isShowing());

		// Clearing outcomes keeps the second awaitOutcome("loaded") from matching the first
		// request's result.
		outcomes.clear();
		requester(host).requestDialog(null, null);
		awaitOutcome("loaded");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Declining only dismisses the dialog; no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void dialogNeedsAnActivity() throws Exception {
		// An application context rather than an activity is expected to fail a dialog request.
		requester(app).requestDialog(null, null);
		awaitOutcome("failed");
	}

	/**
	 * Waits until at least one notification has been posted and returns the first.
	 */
	private Notification awaitNotification() throws Exception {
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).getAllNotifications().size() > 0;
			}
		});
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void textNotificationUsesTextLayoutAndOpensClickUrl() throws Exception {
		// With this entry in the second list the notification uses the text layout; the next
		// test's entry leads to the banner layout.
		requester(app).requestNotification(Arrays.asList("news"), Arrays.asList("tnfc-inapp-usage"), "page-note");
		awaitOutcome("loaded");
		assertTrue(lastAdRequest().contains("adType=notification&keyword=news&"));
		Notification notification = awaitNotification();
		assertEquals(com.melriro.new_tv.R.layout.motility_text_notification, notification.contentView.getLayoutId());
		assertEquals(com.melriro.new_tv.R.drawable.motility_statusbar_icon, notification.icon);
		assertEquals(server.url("/mot/click?ad=103"), shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void bannerNotificationUsesBannerLayout() throws Exception {
		requester(app).requestNotification(null, Arrays.asList("bnfc-inapp-usage"), null);
		awaitOutcome("loaded");
		Notification notification = awaitNotification();
		assertEquals(com.melriro.new_tv.R.layout.motility_banner_notification, notification.contentView.getLayoutId());
		assertEquals(server.url("/mot/click?ad=104"), shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void appWallLoadsPageAndTracksWallAdClicks() throws Exception {
		requester(app).requestAppWall(null, null);
		awaitOutcome("loaded");
		Activity ad = startAdActivity(awaitStarted());
		WebView web = find(content(ad), WebView.class);
		assertEquals(server.url("/mot/appwall/index.html"), shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Pages under the app wall path load in the WebView (false); other pages and the tracked
		// turl click are taken over (true), and the click is expected to reach the server.
		assertFalse(client.shouldOverrideUrlLoading(web, server.url("/mot/appwall/index.html?page=2")));
		assertTrue(client.shouldOverrideUrlLoading(web, server.url("/elsewhere.html")));
		assertTrue(client.shouldOverrideUrlLoading(web, server.url("/mot/turl?ad=105&app=1")));
		awaitClick("/mot/turl?ad=105&app=1");
	}

	@Test
	public void richMediaLoadsPageAndLetsLinksThrough() throws Exception {
		requester(app).requestRichMedia(null, null);
		awaitOutcome("loaded");
		Activity ad = startAdActivity(awaitStarted());
		WebView web = find(content(ad), WebView.class);
		assertEquals(server.url("/mot/richmedia/index.html"), shadowOf(web).getLastLoadedUrl());
		// Rich media lets the same kind of turl link load in its own WebView instead of taking it
		// over.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url("/mot/turl?ad=106")));
	}

	@Test
	public void videoShowsPreviewPlaysAndOffersReplayAndVisit() throws Exception {
		requester(app).requestVideo(null, null);
		awaitOutcome("loaded");
		Activity ad = startAdActivity(awaitStarted());
		assertNotNull(((ImageView) ad.findViewById(2)).getDrawable());
		VideoView video = (VideoView) ad.findViewById(3);
		// View 4 starts playback: the video becomes visible and gets its URI.
		ad.findViewById(4).performClick();
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(server.url("/mot/video.mp4"), shadowOf(video).getVideoURIString());
		// The prepared and completion callbacks are fired by hand so the replay and visit buttons
		// react to a finished video.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Button replay = (Button) ad.findViewById(6);
		Button visit = (Button) ad.findViewById(7);
		assertEquals(View.VISIBLE, replay.getVisibility());
		replay.performClick();
		// Replaying hides the visit button again; the next completion brings it back, and tapping
		// it is tracked as a click.
		assertEquals(View.GONE, visit.getVisibility());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		visit.performClick();
		awaitClick("/mot/click?ad=107");
	}

	@Test
	public void interstitialAsksForFourKinds() throws Exception {
		requester(app).requestInterstitial(Arrays.asList("news"), "page1");
		awaitOutcome("loaded");
		// An interstitial asks for these four kinds in this order, and the ad that opens here is
		// the app wall.
		assertTrue(lastAdRequest().contains("adType=appwall&adType=fullsizeBanner&adType=richMedia&adType=video&keyword=news&pageIdentifier=page1"));
		assertEquals("appwall", awaitStarted().getStringExtra("motilityNetworkAdType"));
	}

	@Test
	public void requestAdWithoutTypesAsksForEveryKindAndSendsTheUserDataSet() throws Exception {
		MotilityAdRequester requester = requester(app);
		UserData user = new UserData();
		user.setDayOfBirth(new GregorianCalendar(1990, Calendar.JUNE, 1).getTime());
		requester.initializeUserData(user);
		requester.requestAd(null, Collections.<AdvertisementType>emptyList(), null);
		awaitOutcome("loaded");
		// An empty type list asks for every kind, and the user data adds the birth year to the
		// query; the ad that opens here is rich media.
		assertTrue(lastAdRequest().contains("adType=richMedia&adType=appwall&adType=dialogAd&adType=fullsizeBanner&adType=video&testmode=false&yob=1990&appPackage="));
		assertEquals("richMedia", awaitStarted().getStringExtra("motilityNetworkAdType"));
	}

	@Test
	public void missingPublisherKeyFailsWithoutRequest() throws Exception {
		// Removing the publisher key from the app's meta-data makes the request fail at once:
		// outcomes is checked without waiting, and the server has seen no request.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.remove("com.syromex.sdk.publisher_api_key");
		requester(app).requestFullsizeBanner(null, null);
		assertEquals(Arrays.asList("failed"), outcomes);
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void emptyUnknownOrIncompleteAnswersFail() throws Exception {
		// Each of the four answers is served in turn through the ad server URL property, and each
		// must end in "failed"; afterwards no activity has been started.
		for (String answer : new String[] {"/mot/empty.json", "/mot/unknown.json", "/mot/nofields.json", "/mot/none.json"}) {
			System.setProperty("motility.ad_server_url", server.url(answer));
			outcomes.clear();
			requester(app).requestFullsizeBanner(null, null);
			awaitOutcome("failed");
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
