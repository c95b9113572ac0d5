/*
 * Plugs a static banner view into an AdWhirl layout as one of its ad networks and decides when the
 * layout moves on to the next network. The constructors build an AdStaticView and register this
 * adapter on it. They also wrap the view's events in a listener that pauses rotation while an ad
 * is resized or expanded, resumes it on close, and forwards every event to an optional client
 * listener. showMadBanner pushes the view into the layout and starts a background task that sleeps
 * for the layout's cycle time, blocks while paused, and then rolls the layout over on the UI
 * thread. Pausing and resuming share one monitor with waitForResume through the interned string
 * literal "lock".
 */
package com.mad.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.adwhirl.AdWhirlLayout;

import java.util.concurrent.Executors;

public class AdWhirlMadAdapter implements AdWhirlLayout.AdWhirlInterface {
    /**
     * Client listener, read at each event, so setListener or clearListener affect later events
     * without rebuilding the view.
     */
    private AdStaticView.AdListener listener    = null;
    private AdStaticView            adView;
    private AdWhirlLayout           adwhirlLayout;
    private Context                 context;
    private Dimension dimension;
    private String partnerId;
    private String spaceId;
    /**
     * Request used by showMadBanner; if it is still null at a show, a default one from
     * AdRequest.Builder is created and kept for later shows.
     */
    private AdRequest adRequest     = null;
    /**
     * Volatile because view callbacks flip it while the background rotation task polls it; it is
     * boxed, so setPaused compares with equals.
     */
    private volatile Boolean        paused          = false;
    private Boolean                 testmode        = false;
    private Boolean                 debugMode       = false;
    private String                  unusedTag;
    /**
     * True until the first showMadBanner call, which is the only call that starts showBanners;
     * later calls only re-push the view or roll over.
     */
    private Boolean                 firstShow       = true;

    // Blocks until setPaused(false) wakes the waiters
    static void waitForResume() {
        // String literals are interned, so this is the same object that setPaused notifies and
        // waitAndRotate holds; a fresh Object here would never be woken. The wait has no timeout
        // and an interrupt just returns, so callers must recheck paused in a loop.
        Object lock = "lock";
        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException ignored) {}
        }
    }

    /**
     * Builds the view with test and debug modes off; the second constructor sets both flags first
     * so they reach the AdStaticView constructor.
     */
    public AdWhirlMadAdapter(AdWhirlLayout adWhirlLayout, Context context, Dimension dimension, String partnerNo, String placementNo) {
        this.dimension = dimension;
        partnerId = partnerNo;
        spaceId = placementNo;
        this.context = context;
        adwhirlLayout = adWhirlLayout;
        initAdView();
    }

    public AdWhirlMadAdapter(AdWhirlLayout adWhirlLayout, Context context, Dimension dimension, String partnerNo, String placementNo, boolean testmode, boolean debug) {
        this.dimension = dimension;
        partnerId = partnerNo;
        spaceId = placementNo;
        this.context = context;
        adwhirlLayout = adWhirlLayout;
        this.debugMode = debug;
        this.testmode = testmode;
        initAdView();
    }

    /**
     * The request is kept for showMadBanner and is also set directly on the current view's
     * mRequest field.
     */
    public void setRequest(AdRequest request){
        adRequest = request;
        adView.mRequest = request;
    }

    private void initAdView() {
        // The duration of an existing view is copied to its replacement; zero counts as no
        // duration and is not copied.
        Long oldDuration = 0l;
        if (adView != null) {
            oldDuration = adView.getDuration();
        }
        adView = new AdStaticView(context, dimension, partnerId, spaceId, testmode, debugMode);
        adView.setAdWhirlAdapter(this);
        if (oldDuration != 0l) { adView.setDuration(oldDuration); }

        // Captured so the anonymous listener reads the adapter's current listener field at event
        // time, not at construction.
        final AdWhirlMadAdapter adapter = this;
        adView.setListener(new AdStaticView.AdListener() {
            @Override
            public final void onReady() {
                if (adapter.listener != null) {
                    adapter.listener.onReady();
                }
            }

            @Override
            public final void onResize() {
                // Resize and expand pause rotation, so the background task started in
                // showMadBanner cannot roll the layout over while the ad is enlarged.
                adapter.setPaused(true);
                if (adapter.listener != null) {
                    adapter.listener.onResize();
                }
            }

            @Override
            public final void onExpand() {
                adapter.setPaused(true);
                if (adapter.listener != null) {
                    adapter.listener.onExpand();
                }
            }

            @Override
            public final void onResizeClose() {
                // Closing a resize or expand clears the pause, which wakes threads blocked in
                // waitForResume.
                adapter.setPaused(false);
                if (adapter.listener != null) {
                    adapter.listener.onResizeClose();
                }
            }

            @Override
            public final void onExpandClose() {
                adapter.setPaused(false);
                if (adapter.listener != null) {
                    adapter.listener.onExpandClose();
                }
            }

            @Override
            public final void onClick() {
                if (adapter.listener != null) {
                    adapter.listener.onClick();
                }
            }

            @Override
            public final void onGetResponse(AdResponseStatus status) {
                if (adapter.listener != null) {
                    adapter.listener.onGetResponse(status);
                }
            }
        });
    }

    public final Long getDuration() {
        return adView.getDuration();
    }

    public final void setDuration(Long ms) {
        adView.setDuration(ms);
    }

    public final void setListener(AdStaticView.AdListener newListener) {
        listener = newListener;
    }

    public final void clearListener() {
        listener = null;
    }

    /**
     * Ids are read from and written to the view, not the partnerId and spaceId fields, which keep
     * their constructor values.
     */
    public String getSpaceId() {
        return adView.getSpaceId();
    }

    public void setSpaceId(String spaceId) {
        adView.setSpaceId(spaceId);
    }

    public String getPartnerId() {
        return  adView.getPartnerId();
    }

    public void setPartnerId(String partnerId) {
        adView.setPartnerId(partnerId);
    }

    public boolean isTestmode() {
        return this.testmode;
    }

    /**
     * Unlike the id setters, the mode setters update both the field and the current view.
     */
    public void setTestmode(boolean testmode) {
        this.testmode = testmode;
        if (adView != null) {
            adView.setTestmode(testmode);
        }
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        if (adView != null) {
            adView.setDebugMode(debugMode);
        }
    }

    public boolean isCurrentlyAnimated() {
        return adView.isCurrentlyAnimated();
    }

    public void adWhirlGeneric() {}

    /**
     * Acts only on a real change, so setPaused(false) while already unpaused does nothing.
     * notifyAll runs only when unpausing and is called while holding the same interned monitor the
     * waiters use, as notify requires.
     */
    public void setPaused(boolean newState) {
        if (!paused.equals(newState)) {
            paused = newState;
            if (!paused) {
                Object lock = "lock";
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Rolls over only while the view is the layout's current child, so a late failure after the
     * layout has moved to another network does not skip that network too.
     */
    protected final void checkAndRollover() {
        if (adView.getParent() == adwhirlLayout) {
            adwhirlLayout.rollover();
        }
    }

    public void showMadBanner() {
        if (adRequest == null) {
            // Built once and reused on every later show.
            adRequest = new AdRequest.Builder().getRequest();
        }
        if (firstShow) {
            firstShow = false;
            adwhirlLayout.pushSubView(adView);
            adView.showBanners(adRequest);
        } else {
            // If the view never started rotating banners, the layout moves on at once and no timed
            // rollover is scheduled.
            if (!adView.getmBannersRotationStarts()) {
                adwhirlLayout.rollover();
                return;
            }
            // Rotation is already running, so the existing view is pushed again without a new
            // request.
            adwhirlLayout.pushSubView(adView);
        }

        final AdWhirlMadAdapter adapter = this;
        AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected final Void doInBackground(Void... voids) {
                return waitAndRotate();
            }

            @Override
            protected final void onPostExecute(Void aVoid) {
                // onPostExecute runs on the UI thread, where the layout may be changed.
                rolloverIfReady();
            }

            private Void waitAndRotate() {
                try {
                    // Example: a cycleTime of 45 sleeps 45000 ms, while 0 or a negative value
                    // falls back to 30000 ms. An interrupt only cuts the sleep short and is
                    // logged.
                    int waitSeconds = adwhirlLayout.extra.cycleTime;
                    Thread.sleep(waitSeconds > 0 ? waitSeconds * 1000 : 30 * 1000);
                } catch (InterruptedException e) {
                    Log.w(AdWhirlMadAdapter.class.getSimpleName(), "Waiting next rotateAd interrupted: " + e.getMessage());
                }
                // The monitor is held across the loop so paused is tested and waited on under the
                // monitor setPaused notifies on. wait releases it, so setPaused can still enter,
                // and the loop recheck covers interrupts that happen while still paused.
                Object lock = "lock";
                synchronized (lock) {
                    while (paused) {
                        waitForResume();
                    }
                }
                return null;
            }

            private void rolloverIfReady() {
                // Rolls over only if rotation is still running and the view is attached; otherwise
                // the layout stays as it is.
                if (adapter.adView.getmBannersRotationStarts() && adapter.adView.mIsAttached) {
                    adapter.adwhirlLayout.rollover();
                }
            }
        };
        // From Honeycomb on, execute runs AsyncTasks one at a time on a shared thread, so this
        // task's long sleep and wait would hold up every other task. A separate pool avoids that,
        // and older versions already run tasks in parallel with execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        } else {
            asyncTask.execute(new Void[0]);
        }
    }
}
