/*
 * Loads an interstitial ad off the main thread and shows it in InterstitialActivity once it has
 * arrived. loadBanner builds a query string from the AdRequest, the screen size, the ids and the
 * mode flags, or uses the fixed url if one was set. It starts a BannerLoader task with the shared
 * ResponseHandler, whose handleMessage stores the Banner and then either notifies the listener or,
 * when none is set, starts the activity at once. Call setListener before loadBanner if the caller
 * wants to choose when showBanner runs; every constructor also triggers a version check.
 */
package com.mad.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mad.controller.version.VersionController;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import unnamed.Banner;
import unnamed.BannerLoader;
import unnamed.UrlBannerLoader;
import unnamed.DeviceInfo;
import unnamed.LocationService;
import unnamed.LocationFinder;

public final class AdInterstitialView
{
    private static final String TAG = "AdInterstitialView";
    private Context context;
    /**
     * When url is non-null, loadBanner sends it unchanged through UrlBannerLoader instead of the
     * built query; only the deprecated setUrl sets it.
     */
    private String url, spaceId, partnerId;
    /**
     * Created once in each constructor and kept for the object's life; it owns the loaded Banner,
     * the listener used for callbacks and the internal-browser flag.
     */
    private ResponseHandler responseHandler;
    private boolean testmode, debugMode;
    private AdInterstitialListener listener;

    @Deprecated
    public final void setUrl(String mUrl)
    {
        url = mUrl;
    }

    public AdInterstitialView(Context mContext, String mPartnerId, String mSpaceId, boolean mTestmode, boolean mDebugMode)
    {
        context = mContext;
        spaceId = mSpaceId;
        partnerId = mPartnerId;
        testmode = mTestmode;
        debugMode = mDebugMode;
        // The listener field is still null at this point, so the handler starts with no listener
        // until setListener is called.
        responseHandler = new ResponseHandler(context, spaceId, listener);
        checkVersion();
    }
    public AdInterstitialView(Context mContext, String mSpaceId, boolean mTestmode, boolean mDebugMode)
    {
        context = mContext;
        spaceId = mSpaceId;
        partnerId = null;
        testmode = mTestmode;
        debugMode = mDebugMode;
        responseHandler = new ResponseHandler(context, spaceId, listener);
        checkVersion();
    }
    public AdInterstitialView(Context mContext, String mPartnerId, String mSpaceId)
    {
        context = mContext;
        spaceId = mSpaceId;
        partnerId = mPartnerId;
        testmode = false;
        debugMode = false;
        responseHandler = new ResponseHandler(context, spaceId, listener);
        checkVersion();
    }
    public AdInterstitialView(Context mContext, String mSpaceId)
    {
        context = mContext;
        spaceId = mSpaceId;
        partnerId = null;
        testmode = false;
        debugMode = false;
        responseHandler = new ResponseHandler(context, spaceId, listener);
        checkVersion();
    }


    public final void loadBanner(AdRequest request)
    {
        // loadRequest below repeats this method's steps but skips this initialisation call.
        DeviceInfo.init(context);
        // Location is looked up only when the request allows it; update() is called before
        // getLocation() so the request gets what the finder holds after refreshing.
        if (request.isAllowLocation())
        {
            LocationFinder locationFinder = LocationService.getInstance(context);
            locationFinder.update();
            request.setLocation(locationFinder.getLocation());
        }
        Dimension dimension = DeviceInfo.getScreenDimension(context);
        // The literal 1 and "interstitial" go into every query built here; partnerId is null when
        // a constructor without a partner id was used.
        String queryStr = request.buildQueryString(context, dimension, partnerId, spaceId, 1, "interstitial", testmode, debugMode);
        BannerLoader task = null;
        if (url == null)
        {
            task = new BannerLoader(responseHandler, context);
        }
        else
        {
            // a fixed URL replaces the built query
            queryStr = url;
            task = new UrlBannerLoader(responseHandler, context);
        }
        // On Honeycomb and later, each call gets its own new cached thread pool, so loads can run
        // in parallel instead of on AsyncTask's default serial executor; older versions use
        // execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            task.executeOnExecutor(Executors.newCachedThreadPool(), queryStr);
        }
        else
        {
            task.execute(queryStr);
        }
    }


    public final String getSpaceId()
    {
        return spaceId;
    }
    public final void setSpaceId(String mSpaceId)
    {
        this.spaceId = mSpaceId;
    }
    public final String getPartnerId()
    {
        return partnerId;
    }
    public final void setPartnerId(String mPartnerId)
    {
        this.partnerId = mPartnerId;
    }
    public final void setUseInternalBrowser(boolean mUseInternalBrowser)
    {
        // The outer class can write the nested handler's private field directly; the value is read
        // when startInterstitial builds the Intent.
        responseHandler.useInternalBrowser = mUseInternalBrowser;
    }
    public final boolean isUseInternalBrowser()
    {
        return responseHandler.useInternalBrowser;
    }
    public final boolean isTestmode()
    {
        return testmode;
    }
    public final void setTestmode(boolean mTestmode)
    {
        this.testmode = mTestmode;
    }
    public final boolean isDebugMode()
    {
        return debugMode;
    }
    public final void setDebugMode(boolean mDebug)
    {
        this.debugMode = mDebug;
    }

    public final void showBanner()
    {
        // Does nothing until a banner has been stored, or once the weakly held context has been
        // collected.
        responseHandler.startInterstitial();
    }

    public final void setListener(AdInterstitialListener l)
    {
        // The handler is updated first, so a load already in flight reports to the new listener.
        if (responseHandler != null)
        {
            responseHandler.setListener(l);
        }
        listener = l;
    }
    /**
     * Clears both copies of the listener; after that, a completed load shows the interstitial
     * automatically instead of calling back.
     */
    public final void clearListener()
    {
        if (listener != null)
        {
            listener = null;
            if (responseHandler != null) {
                responseHandler.clearListener();
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadRequest(AdRequest request)
    {
        if (request.isAllowLocation())
        {
            LocationFinder locationFinder = LocationService.getInstance(context);
            locationFinder.update();
            request.setLocation(locationFinder.getLocation());
        }
        Dimension dimension = DeviceInfo.getScreenDimension(context);
        String queryStr = request.buildQueryString(context, dimension, partnerId, spaceId, 1, "interstitial", testmode, debugMode);
        BannerLoader task = null;
        if(url == null)
        {
            task = new BannerLoader(responseHandler, context);
        }
        else
        {
            queryStr = url;
            task = new UrlBannerLoader(responseHandler, context);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            task.executeOnExecutor(Executors.newCachedThreadPool(), queryStr);
        }
        else
        {
            task.execute(queryStr);
        }
    }
    /**
     * Each constructor calls this, so every new instance asks VersionController to check for
     * updates.
     */
    private void checkVersion() {
        new VersionController(context).checkForUpdates();
    }

    /**
     * onGetResponse receives RESPONSE_OK or RESPONSE_ERROR; onReady follows only a successful
     * load, after which the caller can call showBanner.
     */
    public interface AdInterstitialListener
    {
        void onGetResponse(AdResponseStatus adResponseStatus);
        void onReady();
    }

    /**
     * Receives load results as messages, keeps the most recent Banner and launches
     * InterstitialActivity; it holds the context weakly so it does not keep the context alive.
     */
    static final class ResponseHandler extends Handler
    {
        private AdInterstitialListener listener;
        private WeakReference<Context> contextRef;
        private String spaceId;
        private Banner banner;
        /**
         * Boxed flag that defaults to true and is passed to the activity under the "browser"
         * extra.
         */
        private Boolean useInternalBrowser = true;

        protected ResponseHandler(Context context, String mSpaceId, AdInterstitialListener lis)
        {
            this.spaceId = mSpaceId;
            this.contextRef = new WeakReference<Context>(context);
            this.listener = lis;
        }

        private void startInterstitial()
        {
            if (banner != null)
            {
                if (contextRef.get() != null)
                {
                    // The extra keys below are what InterstitialActivity receives: the banner, the
                    // space id and the browser flag.
                    Intent intent = new Intent(contextRef.get(), InterstitialActivity.class);
                    intent.putExtra("banner_to_load", banner);
                    intent.putExtra("space_id", spaceId);
                    intent.putExtra("browser", useInternalBrowser);
                    contextRef.get().startActivity(intent);
                }
            }
        }

        @Override
        public final void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            switch (msg.what)
            {
                // banner loaded
                case 1000:
                    if (data != null)
                    {
                        // Replaces any earlier banner, so showBanner always shows the latest
                        // successful load.
                        banner = (Banner)data.get("data");
                        // The field is read once so that both callbacks go to the same listener.
                        AdInterstitialListener currentListener = listener;
                        if (currentListener != null)
                        {
                            currentListener.onGetResponse(AdResponseStatus.RESPONSE_OK);
                            currentListener.onReady();
                        }
                        else
                        {
                            // without a listener the interstitial is shown right away
                            startInterstitial();
                        }
                    }
                    break;
                // loading failed
                case 1001:
                    // With no listener, a failure has no visible effect, and any banner stored by
                    // an earlier load stays in place.
                    if (listener != null)
                    {
                        listener.onGetResponse(AdResponseStatus.RESPONSE_ERROR);
                    }
                    break;
            }
        }
        private void setListener(AdInterstitialListener l)
        {
            listener = l;
        }
        private void clearListener() {
            if (listener != null) {
                listener = null;
            }
        }
    }
}
