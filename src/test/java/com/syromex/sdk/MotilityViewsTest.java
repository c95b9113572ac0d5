/*
 * Robolectric tests of the Motility banner view, the full-size test ad and the alarm-scheduled
 * services, run against the server that MotilityTestSupport starts before each test. Each view
 * test builds a view on a freshly set-up Activity and initialises it with the recording listener.
 * It then waits through awaitOutcome or awaitStarted, which keep the main looper running. Finally
 * it checks the form body of the last POST and the intents started. The service tests read the
 * scheduled alarm from the shadow AlarmManager, and one of them runs AdvertisementService from the
 * alarm's saved intent until a notification is posted.
 */
package com.syromex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.syromex.sdk.data.AdvertisementType;
import com.syromex.sdk.service.AdvertisementService;
import com.syromex.sdk.view.MotilityView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MotilityViewsTest extends MotilityTestSupport {

	/**
	 * Every call builds and sets up a new plain Activity, so each view gets a live, resumed
	 * Context of its own.
	 */
	private Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void singleBannerShowsImageAndTracksClick() throws Exception {
		MotilityBannerView view = new MotilityBannerView(activity());
		view.initialize(listener);
		view.requestSingleBanner(null, null);
		awaitOutcome("loaded");
		// The trailing ampersand makes banner match only as a whole value, so a longer type such
		// as bannerNotification would not pass this check.
		assertTrue(lastAdRequest().contains("adType=banner&"));
		assertNotNull(view.getDrawable());
		view.performClick();
		// awaitClick passes only if the click URL was requested on the server and a VIEW intent
		// was started on that same URL.
		awaitClick("/mot/click?ad=108");
	}

	@Test
	public void rotatingBannersStartOnce() throws Exception {
		MotilityBannerView view = new MotilityBannerView(activity());
		view.initialize(listener);
		view.requestRotatingBanners(null, null);
		awaitOutcome("loaded");
		assertNotNull(view.getDrawable());
		view.requestRotatingBanners(null, null);
		// The first load leaves two requests on the server; a second requestRotatingBanners call
		// must add none, so the rotation is started once.
		assertEquals(2, server.requests().size());
	}

	@Test
	public void testAdIsRequestedInTestMode() throws Exception {
		MotilityView view = new MotilityView(activity());
		view.initialize(listener);
		view.requestTestAd(null, Arrays.asList(AdvertisementType.BANNERFULLSIZE), null);
		awaitOutcome("loaded");
		assertTrue(lastAdRequest().contains("adType=fullsizeBanner&testmode=true"));
		// The loaded full-size ad is shown by starting an activity whose extra carries the same
		// type name that was sent in the request.
		assertEquals("fullsizeBanner", awaitStarted().getStringExtra("motilityNetworkAdType"));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void testServiceSchedulesServiceThatPostsNotification() throws Exception {
		// The first argument is the hash of this literal, which testServiceNeedsTheTestKey shows
		// is required. The second is the interval in minutes: 5 becomes 5 * 60000 = 300000 ms.
		new MotilityView(activity()).initializeTestService("tstModeSGD2013".hashCode(), 5);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(5 * 60000L, alarm.getIntervalMs());
		// Recovers the intent wrapped in the alarm's PendingIntent, which is the one that starts
		// the service.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AdvertisementService.class.getName(), intent.getComponent().getClassName());
		assertEquals("YOUR_PUBLISHER_API_KEY", intent.getStringExtra("motilityNetworkAppIdentifier"));

		// Runs the service as the alarm would, with startId 1; the ad is fetched in the
		// background, so the check below keeps the looper running until a notification appears.
		Robolectric.buildService(AdvertisementService.class, intent).create().startCommand(0, 1);
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).getAllNotifications().size() > 0;
			}
		});
		assertTrue(lastAdRequest().contains("publisherId=YOUR_PUBLISHER_API_KEY&adType=bannerNotification&adType=notification"));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(com.melriro.new_tv.R.layout.motility_banner_notification, notification.contentView.getLayoutId());
	}

	@Test
	public void testServiceNeedsTheTestKey() {
		// Any key other than that hash schedules no alarm.
		new MotilityView(activity()).initializeTestService(1, 5);
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void pushServiceSchedulesByAdsPerMonth() {
		MotilityView view = new MotilityView(activity());
		// Zero ads per month schedules nothing.
		view.initializePushService(0);
		assertNull(alarms().getNextScheduledAlarm());
		// Two ads per month gives a 14-day interval: 14 * 24 * 60 * 60 * 1000 = 1209600000 ms.
		view.initializePushService(2);
		assertEquals(14 * 24 * 60 * 60 * 1000L, alarms().getNextScheduledAlarm().getIntervalMs());
		// Nine ads per month gives 7 days, 604800000 ms.
		view.initializePushService(9);
		assertEquals(7 * 24 * 60 * 60 * 1000L, alarms().getNextScheduledAlarm().getIntervalMs());
	}
}
