package com.mad.ad;

import java.util.TimerTask;

final class BannerLayout$Loader$1$1 extends TimerTask {

	private BannerLayout$Loader$1 handler;

	BannerLayout$Loader$1$1(BannerLayout$Loader$1 parent) {
		handler = parent;
  }

	@Override
	public final void run() {
		// Если view еще не прикрепилось к окну - подождем пока окно подготовится
		if (!handler.outer.bannerLayout.mIsAttached) {
			// Waits at most 2 s. A notify on the same interned "attachLock" string ends the wait
			// early, and loading is requested either way.
			Object lock = "attachLock";
			synchronized (lock) {
				try {
					lock.wait(2000);
				} catch (InterruptedException ignored) {}
			}
		}

		handler.outer.loadHandler.sendEmptyMessage(1003);
	}
}
