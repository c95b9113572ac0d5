/*
 * Requests the click-tracking address passed as the first task argument on a background thread,
 * without following redirects. If the server answers with a temporary redirect that has a
 * non-empty Location header, that location becomes the result. In every other case, including
 * network errors, the result is the address that was called. The result is returned and also
 * stored in redirectUrl.
 */
package com.syromex.sdk.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.syromex.apps.android.core.baseutils.logging.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * TriggerClickTracking calls the given click tracking url.
 *
 * If the server answers with a redirect, the redirect location is stored in the redirectUrl member,
 * otherwise the called url.
 *
 */
public class TriggerClickTracking extends AsyncTask<String, Void, String> {

    /** the log tag for this class. */
    private static final String TAG = TriggerClickTracking.class.getSimpleName();

    /**
     * the retrieved RedirectUrl.
     */
    private String redirectUrl;

    /**
     * Null until doInBackground has run; afterwards it holds the location, the called address, or
     * "" when no argument was passed.
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }


    @Override
    protected String doInBackground(String... params) {
        String toBeCalled = "";

        if (params != null && params.length > 0) {
            HttpURLConnection connection = null;
            try {
                // Assigned before connecting, so any later failure still yields the called
                // address.
                toBeCalled = params[0];
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(5000);
                connection.connect();
                // Only status 302 is checked. A 301, 303 or 307 answer leaves the original address
                // as the result.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // The header value is used as sent; a relative location is not resolved
                    // against the request address.
                    String location = connection.getHeaderField("Location");
                    Logger.d(TAG, "Motility - track Click: " + params[0]);
                    if (!TextUtils.isEmpty(location)) {
                        toBeCalled = location;
                    }
                }
            } catch (MalformedURLException e) {
                // Both failure paths only log, so a failed request and a non-redirect answer give
                // the same result.
                Logger.e(TAG, "Motility - track Click failed by calling" + params[0]);
            } catch (IOException e) {
                Logger.e(TAG, "Motility - track Click failed by calling" + params[0]);
            } finally {
                if (connection != null) connection.disconnect();
            }

        }
        // Set on the worker thread before the result is delivered.
        redirectUrl = toBeCalled;
        return toBeCalled;

    }

}
