/*
 * Robolectric tests for the home tab's banner, which is hidden for a while after an ad-free stamp
 * is stored, and for the mediation adapter, which hands a banner to a host listener or reports a
 * failure.
 */
package ad.labs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import ad.labs.sdk.admob.AdLabMediationAdapter;
import ad.labs.sdk.banners.MediationAdBanner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.melriro.new_tv.R;
import com.melriro.new_tv.TabRu_home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdLabsTest {

	/**
	 * The stamp is written into "MY_PREFS" under "subscribeIs" before setup, so the activity sees
	 * it while it is being created; null stores no stamp at all. Idling the main looper runs
	 * posted work before the banner's visibility is read.
	 */
	private int bannerVisibility(Long adFreeStampSeconds) {
		ActivityController<TabRu_home> home = Robolectric.buildActivity(TabRu_home.class);
		if (adFreeStampSeconds != null) {
			home.get().getApplication().getSharedPreferences("MY_PREFS", Activity.MODE_PRIVATE).edit()
					.putLong("subscribeIs", adFreeStampSeconds).commit();
		}
		home.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return home.get().findViewById(R.id.adBanner).getVisibility();
	}

	@Test
	public void bannerShowsUnlessAStampUnderSevenDaysOldIsStored() {
		// Stamps are in seconds. Six days back is now - 518400, which should hide the banner;
		// eight days back should show it again, so the two cases bracket a seven-day limit.
		long now = System.currentTimeMillis() / 1000;
		assertEquals(View.VISIBLE, bannerVisibility(null));
		assertEquals(View.GONE, bannerVisibility(now - 6 * 24 * 60 * 60));
		assertEquals(View.VISIBLE, bannerVisibility(now - 8 * 24 * 60 * 60));
	}

	/**
	 * Keeps the last view handed over and counts failures, so a test can check that exactly one
	 * outcome happened.
	 */
	private static class HostListener implements CustomEventBannerListener {
		View received;
		int failures;

		public void onReceivedAd(View view) {
			received = view;
		}

		public void onFailedToReceiveAd() {
			failures++;
		}
	}

	@Test
	public void mediationAdapterHandsTheLoadedBannerToTheHost() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MediationAdBanner banner = new MediationAdBanner(activity, "514333");
		HostListener host = new HostListener();
		new AdLabMediationAdapter().requestBannerAd(host, activity, "adlab", null, null, null, banner);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(banner, host.received);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(0, host.failures);
	}

	@Test
	public void mediationAdapterFailsForAMissingOrWrongExtra() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HostListener host = new HostListener();
		// A null extra and a String extra both lack a banner, and each call is expected to add one
		// failure, for a total of 2.
		new AdLabMediationAdapter().requestBannerAd(host, activity, "adlab", null, null, null, null);
		new AdLabMediationAdapter().requestBannerAd(host, activity, "adlab", null, null, null, "not a banner");
		assertEquals(2, host.failures);
	}
}
