/*
 * Connects the ad view to AdMob custom-event banner mediation. The app builds one configured
 * adapter (ids, dimension, request) and passes it as the custom event extra; the instance AdMob
 * creates with the no-argument constructor receives requestBannerAd and works entirely on that
 * extra. The first request starts banner rotation on the extra's AdStaticView and blocks a
 * background thread on a shared lock until notifyWaiters runs or five seconds pass. Each request
 * then reports either success with the view or failure to AdMob, depending on whether rotation has
 * started. Listener callbacks from the view are forwarded to whichever listener is set at the
 * time.
 */
package com.mad.ad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.util.concurrent.Executors;

/**
 * This class implements mAdNET integration into AdMob mediation service
 *
 * The custom event extra must be an AdMobMadAdapter instance.
 */
@SuppressWarnings("WeakerAccess")
public final class AdMobMadAdapter implements CustomEventBanner
{
    private static final String TAG = "AdMobMadAdapter";
    private Context context;
    private AdStaticView adView ;
    private Dimension dimension;
    private String partnerId;
    private String spaceId;
    /**
     * Set only on the instance AdMob calls; it points to the app-configured adapter that owns the
     * view, the counters and the listener.
     */
    private AdMobMadAdapter extraAdapter;
    private CustomEventBannerListener  bannerListener;
    private String spaceKey;
    private AdStaticView.AdListener listener = null;
    private AdRequest request = null;
    private Boolean testmode = false;
    private Boolean debugMode = false;
    /**
     * Package-visible flag that the background task reads and clears on the extra adapter, so
     * starting rotation and waiting happen only for its first request.
     */
    Boolean firstLoad = true;
    /**
     * String literals are interned, so every call returns the same object, which serves as the
     * monitor shared by the waiting task and notifyWaiters.
     */
    private static String getLockKey() {
        return "lock";
    }
    /**
     * Updated on the extra adapter: totalCount rises for each valid request, and succeedCount or
     * failedCount rises when onPostExecute reports; a request still waiting counts only in
     * totalCount.
     */
    private int totalCount = 0, succeedCount = 0, failedCount = 0;


    @Deprecated
    public final int getTotalCount() {
        return totalCount;
    }

    @Deprecated
    public final int getSuceedCount() {
        return succeedCount;
    }

    @Deprecated
    public final int getFailedCount() {
        return failedCount;
    }

    /**
     * Needs adView, which only the constructors that take arguments create; the request is also
     * written straight into the view's mRequest field.
     */
    public final void setRequest(AdRequest mRequest) {
        request = mRequest;
        adView.mRequest = mRequest;
    }



    @Deprecated
    public AdMobMadAdapter() {

    }


    public AdMobMadAdapter(Context mContext, Dimension mDimension, String mPartnerId, String spaceId) {
        this.dimension = mDimension;
        this.partnerId = mPartnerId;
        this.spaceId = spaceId;
        this.context = mContext;
        initAdView();
    }


    public AdMobMadAdapter(Context mContext, Dimension mDimension, String mPartnerId, String spaceId, boolean testmode, boolean debugMode) {
        this.dimension = mDimension;
        this.partnerId = mPartnerId;
        this.spaceId = spaceId;
        this.context = mContext;
        this.debugMode = debugMode;
        this.testmode = testmode;
        initAdView();

    }
    /**
     * Builds a new AdStaticView from the stored fields and links it back to this adapter; each
     * constructor that takes arguments runs it once, while adView is still null.
     */
    private void initAdView(){
        long previousDuration = 0L;
        final AdMobMadAdapter adapter = this;
        // keep the duration of a previous view
        if (adView != null) {
            previousDuration = adView.getDuration();
        }
        adView = new AdStaticView(context, dimension, partnerId, spaceId, testmode, debugMode);
        adView.setAdMobMadAdapter(this);
        // A zero duration counts as unset, so setDuration is skipped.
        if (previousDuration != 0) {
            adView.setDuration(previousDuration);
        }
        // Each callback reads adapter.listener when it fires, so setListener and clearListener
        // take effect without rebuilding the view; with no listener the event is dropped.
        adView.setListener(new AdStaticView.AdListener() {
            @Override
            public void onReady() {
                if (adapter.listener != null) {
                    adapter.listener.onReady();
                }
            }
            @Override
            public void onResize() {
                if (adapter.listener != null) {
                    adapter.listener.onResize();
                }
            }
            @Override
            public void onExpand() {
                if (adapter.listener != null) {
                    adapter.listener.onExpand();
                }
            }
            @Override
            public void onResizeClose() {
                if (adapter.listener != null) {
                    adapter.listener.onResizeClose();
                }
            }
            @Override
            public void onExpandClose() {
                if (adapter.listener != null) {
                    adapter.listener.onExpandClose();
                }
            }
            @Override
            public void onClick() {
                if (adapter.listener != null) {
                    adapter.listener.onClick();
                }
            }
            @Override
            public void onGetResponse(AdResponseStatus adResponseStatus) {
                if (adapter.listener != null) {
                    adapter.listener.onGetResponse(adResponseStatus);
                }
            }
        });
    }
    public final Long getDuration() {
        return adView.getDuration();
    }
    public final void setDuration(Long duration) {
        adView.setDuration(duration);
    }
    public final void setListener(AdStaticView.AdListener al) {
        listener = al;
    }
    public final void clearListener() {
        listener = null;
    }
    /**
     * Ids are read from and written to the view; the adapter's own spaceId and partnerId fields
     * are not updated.
     */
    public final String getSpaceId() {
        return adView.getSpaceId();
    }
    public final void setSpaceId(String spaceId) {
        adView.setSpaceId(spaceId);
    }
    public final String getPartnerId() {
        return adView.getPartnerId();
    }
    public final void setPartnerId(String partnerId) {
        adView.setPartnerId(partnerId);
    }
    public final boolean isTestmode() {
        return testmode;
    }
    /**
     * Updates both the field and the live view, which was built with the constructor's value.
     */
    public final void setTestmode(boolean testmode) {
        this.testmode = testmode;
        if (adView != null) {
            adView.setTestmode(testmode);
        }
    }
    public final boolean isDebugMode() {
        return debugMode;
    }
    public final void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        if (adView != null) {
            adView.setDebugMode(debugMode);
        }
    }
    public final boolean isCurrentlyAnimated() {
        return adView.isCurrentlyAnimated();
    }
    // wakes the task waiting for the first rotation
    protected static void notifyWaiters() {
        // notifyAll must be called while holding the monitor; it wakes every task blocked on the
        // shared lock, and being static it needs no adapter instance.
        synchronized (getLockKey()) {
            getLockKey().notifyAll();
        }
    }

    /**
     * AdMob calls this on its own instance; this request's listener overwrites the extra's
     * bannerListener, so results go to the most recent caller.
     */
    public final void requestBannerAd(CustomEventBannerListener customEventBannerListener, Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest mMediationAdRequest, Object customEventExtra){
        Log.i(TAG, "Loading mAdNET Ad...");
        if(customEventExtra != null && customEventExtra instanceof AdMobMadAdapter){
            this.extraAdapter = (AdMobMadAdapter)customEventExtra;
            this.extraAdapter.totalCount++;
            this.extraAdapter.bannerListener = customEventBannerListener;
            // A missing request is replaced by a default one built with AdRequest.Builder, and
            // setRequest also passes it to the view.
            if (this.extraAdapter.request == null) {
                this.extraAdapter.setRequest(new AdRequest.Builder().getRequest());
            }

            final AdMobMadAdapter adapter = this;
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void[] params) {
                    // Only the first request on this extra starts rotation and waits; later
                    // requests go straight to onPostExecute and report the current rotation state.
                    if(adapter.extraAdapter.firstLoad){
                        Log.i(TAG, "This is first time for mAd NET at rhis container, we must prepare...");
                        adapter.extraAdapter.firstLoad = false;
                        adapter.extraAdapter.adView.showBanners(adapter.extraAdapter.request);

                        synchronized(getLockKey()){
                            try{
                                Log.i(TAG, "Rotation launched");
                                // Waits up to 5000 ms; wait releases the lock while blocked so
                                // notifyWaiters can enter, and a timeout or an interrupt leads to
                                // onPostExecute in the same way.
                                getLockKey().wait(5000);
                                Log.i(TAG, "Loading complete, see result below");
                            }catch(InterruptedException e){}
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    // Runs on the main thread. For example, a first load that times out before
                    // rotation starts reports failure, while a later request made after rotation
                    // began reports success with the same view.
                    if (!adapter.extraAdapter.adView.getmBannersRotationStarts()){
                        Log.i(TAG, adapter.extraAdapter.adView.getmBannersRotationStarts()  + ": mAd NET can't show Ad right now... return control to AdMob");
                        adapter.extraAdapter.bannerListener.onFailedToReceiveAd();
                        adapter.extraAdapter.failedCount++;
                    } else {
                        Log.i(TAG, "Ad recieved, showing...");
                        adapter.extraAdapter.bannerListener.onReceivedAd(adapter.extraAdapter.adView);
                        adapter.extraAdapter.succeedCount++;
                    }
                }

            };

            // Each request gets a new cached thread pool on Honeycomb and later, so a blocked
            // first load does not hold up other AsyncTasks.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            } else {
                task.execute(new Void[0]);
            }

        } else {
            // Without an adapter as extra, AdMob is told at once that the request failed, and
            // nothing is counted.
            customEventBannerListener.onFailedToReceiveAd();
            Log.w(TAG, "You should use an AdMobMadAdapter instance as extra for CustomEvent");
        }
    }

    /**
     * Stops and releases both views of the extra adapter; does nothing unless requestBannerAd has
     * run with a valid extra first.
     */
    public final void destroy(){
        if (extraAdapter == null) return;
        extraAdapter.adView.mActiveView.stop();
        extraAdapter.adView.mActiveView.release();
        extraAdapter.adView.mNextView.stop();
        extraAdapter.adView.mNextView.release();
    }
}
