/*
 * Timer task that posts message 1003 to the loader's handler, starting a delayed banner load.
 */
package com.mad.ad;

import java.util.TimerTask;

final class BannerLayout$Loader$2 extends TimerTask {

	private BannerLayout.Loader owner;

	BannerLayout$Loader$2(BannerLayout.Loader loader) {
		owner = loader;
  }

	@Override
	public final void run() {
		owner.loadHandler.sendEmptyMessage(1003);
	}
}
