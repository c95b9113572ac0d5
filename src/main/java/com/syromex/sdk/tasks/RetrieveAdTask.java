/*
 * Fetches one advertisement in two network steps on a background thread. The task arguments are
 * posted as a form to an ad server, and the JSON reply is parsed into an Advertisement held in
 * retrievedAd. The image at that advertisement's image path is then downloaded and decoded into a
 * drawable. The drawable is kept in banner and returned, and for full-size banner and video ads it
 * is also put into a shared image cache. A failure at any step is logged and leads to a null
 * result. retrievedAd can still be set when the image step fails.
 */
package com.syromex.sdk.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syromex.apps.android.core.baseutils.logging.Logger;
import com.syromex.sdk.data.Advertisement;
import com.syromex.sdk.data.MotilityServiceAccessType;
import com.syromex.sdk.utils.AdvertisementManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RetrieveAdTask posts the given parameters to the AdvertisementService and retrieves the banner
 * drawable of the returned advertisement.
 *
 * the retrieved advertisement will stored in the retrievedAd member.
 * If a problem occurred by calling the AdvertisementService the returned drawable is null.
 *
 */
public class RetrieveAdTask extends AsyncTask<NameValuePair, Void, Drawable> {

    /** the log tag for this class. */
    private static final String TAG = RetrieveAdTask.class.getSimpleName();

    /**
     * the retrieved Advertisement.
     */
    private Advertisement retrievedAd = null;

    /**
     * the retrieved Banner
     */
    private Drawable banner = null;

    /**
     *
     * @return the retrieved Banner.
     */
    public Drawable getBanner() {
        // Null until a banner image has been decoded successfully.
        return banner;
    }
    public Advertisement getRetrievedAd() {
        // Null before the task runs, and also when the reply was empty or was not valid JSON.
        return retrievedAd;
    }

    @Override
    protected Drawable doInBackground(NameValuePair... params) {
        // Empty when no arguments are passed or the request fails. convertToAdvertisement then
        // returns null and the image step is skipped.
        String fileData = postRequestToGetAdJsonString(params);

        retrievedAd = convertToAdvertisement(fileData);
        Drawable readBanner = null;

        if (retrievedAd != null) {
            try {
                // The image path comes straight from the reply's "image" field.
                URL toBeCalled = new URL(retrievedAd.getImagePath());
                readBanner = getDrawableByUrl(toBeCalled);
            } catch (MalformedURLException e) {
                Logger.w(TAG, "Motility - could not retrieve a drawable by calling AdvertisementService ");
            }
             // readBanner is null after a malformed path or a failed decode. In that case banner
             // keeps its earlier value.
             if (readBanner == null) {
                Logger.w(TAG, "Motility - could not get valid data to call AdvertisementService");
            } else {
                banner = readBanner;
                MotilityServiceAccessType adType = retrievedAd.getAdvertisementType();
                 // Only these two types are cached, so other ad types are downloaded again on each
                 // run.
                 if (MotilityServiceAccessType.BANNERFULLSIZE.equals(adType) || (MotilityServiceAccessType.VIDEOAD.equals(adType))) {
                    Logger.i(TAG, "Motility - write Image to Cache for Advertisment Type=" +  adType );
                    // Keyed by image path, so a later lookup with the same path finds this
                    // drawable.
                    AdvertisementManager.getImageCache().put(retrievedAd.getImagePath(), banner);
                }
            }
        }
        return readBanner;
    }

    /**
     * gets the Drawable by calling the given Url.
     * @param urlToBeCalled - the Url
     * @return the drawable or null if something went wrong.
     */
    private Drawable getDrawableByUrl(URL urlToBeCalled) {
        // Returns null if the download or the decode fails; errors are logged rather than thrown.
        Drawable readBanner = null;
        InputStream drawableInputStream = null;
        Bitmap bitmap = null;
        try {
            // Asks for a garbage collection before the bitmap is allocated.
            System.gc();
            drawableInputStream = (InputStream) urlToBeCalled.getContent();
            // decodeStream returns null when the bytes are not a decodable image, which leads to
            // the else branch below.
            bitmap = BitmapFactory.decodeStream(drawableInputStream);
        } catch (IOException ex) {
            Logger.e(TAG, "Motility - could not get Banner, because invalid Url", ex);
        } finally {
            // The stream is closed whether or not decoding succeeded; a failure to close is only
            // logged.
            if (drawableInputStream != null) {
                try {
                    drawableInputStream.close();
                } catch (IOException ex) {
                    Logger.e(TAG, "Motility - could not close drawable inputstream", ex);
                }
            }
        }
        if (bitmap != null) {
                // With DENSITY_NONE the bitmap is drawn at its pixel size instead of being scaled
                // for the screen density.
                bitmap.setDensity(Bitmap.DENSITY_NONE);
                readBanner = new BitmapDrawable(bitmap);
        } else {
            // the drawable could not retrieved ok by given url.
            Logger.w(TAG, "Motility - could not get a valid drawable by calling: " + urlToBeCalled);
        }
        return readBanner;
    }

    /**
     *
     * @return a Json String of an Advertisement. The json String will retrieved by http post
     * request.
     */
    private String postRequestToGetAdJsonString(NameValuePair...params) {
        StringBuilder fileData = new StringBuilder("");
        // The server address can be overridden by a system property and otherwise uses the
        // built-in default.
        String adServerUrl = System.getProperty("motility.ad_server_url", "https://adserver.example/mot/get");
        StringBuilder logoutput = new StringBuilder("Motility - Read Data by calling:" + adServerUrl);

        // Without arguments no request is made and the method returns an empty string.
        if (params != null && params.length > 0) {
            AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
            // Set timeout to 10 seconds
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            // Both connecting and waiting for data are capped at ten seconds.
            HttpConnectionParams.setSoTimeout(client.getParams(), 10000);

            HttpPost httppost = new HttpPost(adServerUrl);
            try {
                // Each argument becomes a UTF-8 form field in the POST body.
                httppost.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), "UTF-8"));
                // Execute and get the response.
                HttpResponse response = client.execute(httppost);
                if (response != null) {
                    logoutput.append(" responce is:" + response.getStatusLine().getStatusCode()
                            + " " + response.getStatusLine().getReasonPhrase());
                    //  response is available -  parse the response
                    BasicResponseHandler responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as text. It throws
                    // HttpResponseException for statuses of 300 and above, which is caught below
                    // and leaves the result empty.
                    fileData.append(responseHandler.handleResponse(response));
                } else {
                    Logger.e(TAG, logoutput.append("Motility - could not get responce for http post request").toString());
                }
            } catch (UnsupportedEncodingException ex) {
                Logger.e(TAG, "Motility - could not read Advertisement Data", ex);
            } catch (HttpResponseException ex) {
                Logger.e(TAG, "Motility - could not read Advertisement Data", ex);
            } catch (IOException ex) {
                Logger.e(TAG, "Motility - could not read Advertisement Data", ex);
            } finally {
                // The client is closed in every case, including after an exception.
                client.close();
            }

        }
        Logger.d(TAG, logoutput.toString());
        // The whole reply body is written to the debug log.
        Logger.d(TAG, fileData.toString());
        return fileData.toString();
    }

    /**
     * Joins the pairs as name=value separated by "&", URL-encoding each part as UTF-8. For
     * example, pairs (a,"x y") and (b,"1") give "a=x+y&b=1", and an empty list gives an empty
     * string.
     */
    private String createQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * @param jsonString - is the Json String
     * @return an Advertisement parsed by a Json String.
     */
    Advertisement convertToAdvertisement(String jsonString) {
        // Returns null for an empty string or invalid JSON, and otherwise an Advertisement built
        // from the known keys.
        Advertisement advertisement = null;
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                json = new JSONObject(jsonString);
            }
            if (json != null) {
                advertisement = new Advertisement();
                // optString yields "" for a missing key, so absent fields become empty strings
                // rather than null.
                advertisement.setId(validateJson(json.optString("id")));
                advertisement.setClickUrl(validateJson(json.optString("clickUrl")));
                advertisement.setAdText(validateJson(json.optString("adText")));
                advertisement.setAdvertisementType(
                        MotilityServiceAccessType.getAdType(validateJson(json.optString("type"))));
                advertisement.setImagePath(validateJson(json.optString("image")));
                advertisement.setIconLabel(validateJson(json.optString("iconLabel")));
                advertisement.setVideoPath(validateJson(json.optString("videoLink")));
                Logger.d(TAG, "Motility - Advertisement Data:" + advertisement.toString());
            } else {
                Logger.e(TAG, "Motility - Advertisement Data is Invalid:" + jsonString);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Motility - Advertisement Data is Invalid:" + jsonString, e);
        }
        return advertisement;
    }

    /**
     * Maps "null" in any letter case to a real null, which covers a JSON null read through
     * optString. For example, "NULL" becomes null, while "" and "abc" are returned unchanged.
     */
    private String validateJson(String toBeChecked) {
            if (!TextUtils.isEmpty(toBeChecked) && toBeChecked.equalsIgnoreCase("null")) {
                return null;
            } else {
                return toBeChecked;
            }
    }
}
