/*
 * Handles numbered messages that drive banner loading for a layout. 1003 calls loadBanners, and
 * 1000 carries a BannerResponse in the bundle under "data". 1001 and 1002 report a connection
 * error or an empty result and retry after 120000 ms, while 1004 schedules a load after 1 ms.
 * Delayed loads run on one lazily created Timer, whose tasks post 1003 to the loader's
 * loadHandler.
 */
package com.mad.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.Banner;
import unnamed.BannerResponse;

final class BannerLayout$Loader$1 extends Handler {

	/**
	 * Ссылка на внешний класс
	 */
	final BannerLayout.Loader outer;
	/**
	 * Created on first use and shared by every delayed load; its single thread runs scheduled
	 * tasks one after another.
	 */
	private Timer timer;

	BannerLayout$Loader$1(BannerLayout.Loader loader) {
		outer = loader;
  }

	@Override
	public final void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
			case 1003:
				outer.loadBanners();
				break;
			case 1000:
				if (outer.bannerLayout.adMobAdapter != null) {
					// Wakes any waiting AdMob adapter as soon as a successful response arrives,
					// before the response is examined.
					AdMobMadAdapter.notifyWaiters();
				}

				Log.i("BannerLayout", "Banners successfully loaded");
				if (data != null) {
					if (outer.bannerLayout.adListener != null) {
						outer.bannerLayout.adListener.onGetResponse(AdResponseStatus.RESPONSE_OK);
					}
					BannerResponse response = (BannerResponse) data.get("data");
					// Old banners and their views are dropped before new ones are added, even when
					// the new response is empty.
					outer.bannerLayout.banners.clear();
					outer.bannerLayout.bannerViews.clear();
					if (response.getBanners().isEmpty()) {
						long nextTime = response.getRetryDelay();
						// A retry delay of -1 goes to the error path (1001), which reports an
						// error and retries in two minutes. Any other value reloads after that
						// many milliseconds, for example 5000 reloads after five seconds.
						if (nextTime == -1) {
							outer.loadHandler.sendEmptyMessage(1001);
						} else {
							TimerTask t = new BannerLayout$Loader$2(outer);
							Log.w("BannerLayout", "have no internet connection looper prepared");
							if (timer == null) timer = new Timer("Delayed loading timer");
							timer.schedule(t, nextTime);
						}
					} else {
						Iterator<Banner> i = response.getBanners().iterator();
						while (i.hasNext()) {
							// Each banner is handed to the layout in response order.
							BannerLayout.access$600(outer.bannerLayout, i.next());
						}
					}
				}
				break;
			case 1001:
				Log.w("BannerLayout", "Can not connect to adhub server");
				if (outer.bannerLayout.adListener != null) {
					outer.bannerLayout.adListener.onGetResponse(AdResponseStatus.RESPONSE_ERROR);
				}

				// Rolls AdWhirl on only while no banner has been shown, so a failed refresh keeps
				// banners that are already on screen.
				if (outer.bannerLayout.adWhirlAdapter != null && !outer.bannerLayout.bannersShown) {
					outer.bannerLayout.adWhirlAdapter.checkAndRollover();
				}
				if (outer.bannerLayout.adMobAdapter != null) {
					AdMobMadAdapter.notifyWaiters();
				}

				scheduleLoad(120000L);// 2 мин
				break;
			case 1002:
				Log.w("BannerLayout", "Adhub server have no banner for srecified request");
				if (outer.bannerLayout.adListener != null) {
					outer.bannerLayout.adListener.onGetResponse(AdResponseStatus.RESPONSE_EMPTY);
				}

				if (outer.bannerLayout.adWhirlAdapter != null && !outer.bannerLayout.bannersShown) {
					outer.bannerLayout.adWhirlAdapter.checkAndRollover();
				}
				if (outer.bannerLayout.adMobAdapter != null) {
					AdMobMadAdapter.notifyWaiters();
				}

				scheduleLoad(120000L);// 2 мин
				break;
			case 1004:
				// A 1 ms delay still goes through the Timer, so the attach wait of up to 2000 ms
				// in BannerLayout$Loader$1$1 happens on the Timer thread rather than here.
				scheduleLoad(1L);
				break;
		}
	}

	/**
	 * Schedules a BannerLayout$Loader$1$1, which waits up to 2000 ms for the layout to attach and
	 * then sends 1003.
	 */
	private void scheduleLoad(Long delay) {
		TimerTask timerTask = new BannerLayout$Loader$1$1(this);
		if (timer == null) timer = new Timer("Delayed loading timer");
		timer.schedule(timerTask, delay);
	}
}
