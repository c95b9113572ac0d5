/*
 * Loads ads into an image view and can schedule an advertisement service to run again and again.
 * requestAd reads the publisher key from manifest meta-data, builds the request parameters and
 * starts a RetrieveAdTask. When that task finishes, showAdvertisement either puts a small banner
 * into this view or hands other ad types to FragmentBuilder, and then reports the outcome through
 * provideCallback. initializeServicePeriod registers a repeating AlarmManager alarm. The terms
 * dialog stores the user's decision and then, depending on the pending CallBackData, either
 * schedules the service or requests an ad.
 */
package com.syromex.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.apps.android.core.baseutils.ResourceUtils;
import com.syromex.apps.android.core.baseutils.logging.Logger;
import com.syromex.sdk.api.IMotilityAdvertisementListener;
import com.syromex.sdk.api.IMotilityConfiguration;
import com.syromex.sdk.data.Advertisement;
import com.syromex.sdk.data.CallBackData;
import com.syromex.sdk.data.MotilityException;
import com.syromex.sdk.data.MotilityServiceAccessType;
import com.syromex.sdk.data.UserData;
import com.syromex.sdk.service.AdvertisementService;
import com.syromex.sdk.tasks.ReadRemoteTerms;
import com.syromex.sdk.tasks.RetrieveAdTask;
import com.syromex.sdk.tasks.TriggerClickTracking;
import com.syromex.sdk.utils.AdvertisementManager;
import com.syromex.sdk.utils.MotilityDBAdapter;

import java.net.MalformedURLException;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class AbstractMotilityView extends ImageView implements IMotilityConfiguration {

    private static final String TAG = AbstractMotilityView.class.getSimpleName();

    /**
     * Address of the remote terms text that callFilteredServiceInitialisation fetches when no
     * terms decision is stored yet.
     */
    private static final String TERMS = "http://terms.example/sdk/terms.txt";

    /**
     * Stays null until initialize is called; while it is null, provideCallback only logs the
     * outcome.
     */
    private IMotilityAdvertisementListener callbackListener;

    /**
     * Passed as-is into every ad request; it stays null unless initializeUserData was called
     * first.
     */
    private UserData userdata;

    /**
     * Replaced by a new task on every request, so it always refers to the latest request.
     */
    private RetrieveAdTask retrieveAdTask;

    /**
     * Holds a deferred request while the terms dialog is open; the dialog buttons read it to
     * decide between scheduling the service and requesting an ad.
     */
    private CallBackData callback;

    protected AbstractMotilityView(Context context) {
        super(context);
    }

    protected AbstractMotilityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected AbstractMotilityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(final IMotilityAdvertisementListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public void initializeUserData(final UserData userdata) {
        this.userdata = userdata;
    }

    protected final void requestAd(List<String> keywords, final List<MotilityServiceAccessType> ads,
            final String pageIdentifier, List<NameValuePair> customFields, final Boolean testmode, Boolean hasTermsChecked) {

        StringBuilder commonLoggingData = new StringBuilder("Motility - Advertisement Request for ");
        String publisherIdMetaData = ResourceUtils
                .readMetaData(getContext(), "com.syromex.sdk.publisher_api_key");

        // Without a publisher key no request is built, and the listener is told at once that
        // loading failed.
        if (TextUtils.isEmpty(publisherIdMetaData)) {
            Logger.e(TAG,
                    "Motility - PublisherId not configured - missing value for meta-data \"com.syromex.sdk.publisher_api_key\"");
            provideCallback(false);
        } else {
            List<NameValuePair> requestAdData = AdvertisementManager.createRequestData(keywords, ads, pageIdentifier,
                    userdata, testmode, publisherIdMetaData, getContext(), customFields);
            /**
             * now create a new advertisement to be shown
             */
            try {
                commonLoggingData.append(requestAdData);
                // Only starts the task, so the "was send" text below means the request was
                // dispatched, not that an ad arrived; the result comes later through
                // showAdvertisement.
                createAdvertisement(requestAdData);
                commonLoggingData.append(" was send to SyroMex Service.");
            } catch (MalformedURLException e) {
                commonLoggingData.append(" was not send to SyroMex Service.");
                // The failure callback fires here, but the request data is still logged below.
                provideCallback(false);
            }
            // Test mode switches logging on before the info line so that the request is recorded,
            // and it is switched off again below.
            if (testmode && !Logger.isLocalLoggingEnabled()) {
                Logger.startLogging();
            }

            Logger.i(TAG, commonLoggingData.toString());

            if (testmode) {
                // Logging stays on only for the page identifier "Motility-TestApp-Debugmode"; any
                // other or empty identifier stops it right after this request.
                if (TextUtils.isEmpty(pageIdentifier) || !pageIdentifier.equals("Motility-TestApp-Debugmode")) {
                    Logger.stopLogging();
                }
            }
        }
    }

    private void createAdvertisement(List<NameValuePair> params) throws MalformedURLException {

        retrieveAdTask = new RetrieveAdTask() {

            @Override
            protected void onPostExecute(final Drawable result) {
                super.onPostExecute(result);

                // Runs when the retrieval task completes and passes the parsed ad and its banner
                // drawable on, so every request ends in exactly one callback.
                AbstractMotilityView.this.showAdvertisement(getRetrievedAd(), getBanner());
            }
        };

        // The array is sized exactly to the list, so toArray fills it in place; five parameters
        // give an array of five.
        NameValuePair[] array = new NameValuePair[params.size()];
        retrieveAdTask.execute(params.toArray(array));

    }

    private void showAdvertisement(Advertisement retrievedAd, Drawable banner) {
        // A missing ad, or one without a type, counts as a failed load.
        if (retrievedAd != null && retrievedAd.getAdvertisementType() != null) {

            try {
                if (MotilityServiceAccessType.BANNERSMALL.equals(retrievedAd.getAdvertisementType())) {
                    Logger.i(TAG, "Motility - create BANNERSMALL");

                    createBannerSmall(retrievedAd, banner);
                } else {
                    // Every type other than BANNERSMALL is shown outside this view, through
                    // FragmentBuilder with the view's context.
                    FragmentBuilder.showAdvertisement(retrievedAd, banner, getContext());
                }
                // Success is reported only after the banner or fragment was created without
                // throwing MotilityException.
                provideCallback(true);
            } catch (MotilityException ex) {
                Logger.w(TAG, ex.getMessage());
                provideCallback(false);
            }

        } else {
            Logger.e(TAG, "Motility - no advertisement found");
            provideCallback(false);
        }
    }

    private void createBannerSmall(final Advertisement myAdToShow, final Drawable banner) throws MotilityException {

        // The instanceof test is false for a null banner, so a missing drawable also throws, and
        // the caller reports failure.
        if (myAdToShow == null || banner instanceof Drawable == false) {
            throw new MotilityException("Motility - could not create banner advertisement.");
        } else {
            setImageDrawable(banner);
        }
        final String bannerTarget = myAdToShow.getClickUrl();

        /**
         * execute the click task with this click
         */
        if (bannerTarget != null && bannerTarget.length() > 0) {
            // The click handler is attached only when the ad has a non-empty click URL; otherwise
            // the banner shows but does nothing when tapped.
            setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    TriggerClickTracking task = new TriggerClickTracking() {
                        @Override
                        protected void onPostExecute(final String result) {
                            super.onPostExecute(result);

                            // Click tracking runs first; only after it finishes is the redirect
                            // URL it obtained opened through AdvertisementManager.
                            AdvertisementManager.triggerClickIntent(getRedirectUrl(),
                                    AbstractMotilityView.this.getContext());
                        }
                    };

                    task.execute(bannerTarget);
                }
            });
        }
    }

    /**
     * Method which causes to initialize the service to get called repeatable come back to us even the
     * app was not started...
     *
     * @param firstStart wall clock time in milliseconds of the first service start
     * @param next minimum time in milliseconds to wait between the next service call.
     */
    protected void initializeServicePeriod(final long firstStart, final long next, final boolean hasTermsChecked) {

        /**
         * so when using repeatable start, we should make sure, we register the component using the
         * Activity if this exists.
         */
        if (getContext() instanceof Activity) {
            // Only an Activity context schedules anything; any other context returns silently.
            try {

                /**
                 * retrieve the meta-data for the motilityNetworkAppIdentifier from the context.
                 */
                ApplicationInfo appInfo = getContext().getPackageManager()
                        .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest declares no meta-data, and the resulting
                // NullPointerException is caught below with the same message as a missing key.
                String myApiKey = appInfo.metaData
                        .getString("com.syromex.sdk.publisher_api_key");

                // Create a new PendingIntent and add it to the AlarmManager
                Intent adServiceIntent = new Intent(getContext(), AdvertisementService.class);
                adServiceIntent.putExtra("motilityNetworkAppIdentifier", myApiKey);
                adServiceIntent.putExtra("motilityNetworkTermsChecked", hasTermsChecked);
                // Extras play no part in PendingIntent matching, so with request code 0 and no
                // flags an existing matching PendingIntent is reused with its earlier extras.
                PendingIntent adServicePendingIntent = PendingIntent.getService(getContext(), 0,
                        adServiceIntent, 0);
                AlarmManager alarmManager =
                        (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

                // RTC alarms use wall-clock time and do not wake the device. For example,
                // firstStart equal to now plus 60000 and next equal to 3600000 means the first run
                // is about a minute away, then roughly hourly, with inexact timing.
                alarmManager.setInexactRepeating(AlarmManager.RTC, firstStart, next,
                        adServicePendingIntent);
            } catch (NullPointerException e) {
                Logger.e(TAG,
                        "Motility - Failed to start AdvertisementService - missing "
                                + "value for meta-data \"com.syromex.sdk.publisher_api_key\"");
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG,
                        "Motility - Failed to start AdvertisementService - missing "
                                + "value for meta-data \"com.syromex.sdk.publisher_api_key\"");
            }
        }
    }

    private void provideCallback(boolean succeed) {
        if (callbackListener != null) {
            if (succeed) {
                callbackListener.onAdLoaded();
            } else {
                callbackListener.onAdFailed();
            }

        } else {
            // With no listener the outcome is only logged; for example, a failed load logs the
            // name "onAdFailed".
            String callbackName = succeed ? "onAdLoaded" : "onAdFailed";
            Logger.i(TAG, "Motility - IMotilityAdvertisementListener is not initialized, no callbacks (" + callbackName
                    + ") usable.");
        }
    }

    /**
     * method that asks the user for the terms, if not yet answered, before the service gets
     * initialized.
     *
     * @deprecated shall not be used.
     */
    @SuppressWarnings("unused")
    @Deprecated
    private void callFilteredServiceInitialisation(final long firstStart, final long next) {

        // A null result means the user has never answered the terms; a stored true or false is
        // passed straight on to initializeServicePeriod.
        MotilityDBAdapter dbAccess = new MotilityDBAdapter(getContext());
        dbAccess.open();
        Boolean userHasCheckedTerms = dbAccess.readBoolean("terms.checked");
        dbAccess.close();
        /**
         * no stored decision about the terms yet, so the user has to be asked first.
         */
        if (userHasCheckedTerms == null) {

            // first we create our callback data....
            callback = new CallBackData(firstStart, next);

            // lets read the privacy policy terms.
            ReadRemoteTerms task = new ReadRemoteTerms() {

                @Override
                protected void onPostExecute(final String result) {
                    super.onPostExecute(result);

                    // Called when the terms download finishes; an empty result makes the dialog
                    // fall back to the built-in text.
                    AbstractMotilityView.this.createTermsDialog(getTerms());
                }
            };
            task.execute(TERMS);
        } else {
            initializeServicePeriod(firstStart, next, userHasCheckedTerms);
        }
    }

    @SuppressWarnings("deprecation")
    private void createTermsDialog(String message) {

        String messageToBeShown;
        if (TextUtils.isEmpty(message)) {
            /**
             * Use the default terms.
             */
            messageToBeShown =
                    "This is a free, ad-supported application! Thank you for downloading! Please "
                            + "read carefully. Our advertising partner, Motility GmbH, may "
                            + "place ads within applications, in the notification tray and on the"
                            + " home screen of your device. Motility gathers certain data as "
                            + "permitted by you in the previous screen. When you click on ads "
                            + "served by Motility, you will typically be directed to a third party"
                            + " web page. We may pass certain of your information to such third "
                            + "parties that may include your email address, phone number and a "
                            + "list of your installed apps. You can learn more about how "
                            + "Motility collects, uses and shares your information and how "
                            + "you can control your information, please refer to Motility\u2019s "
                            + "Privacy Policy.";
        } else {
            messageToBeShown = message;
        }

        // The cast requires the view to live in an Activity; callFilteredServiceInitialisation
        // reaches this method without checking that.
        Activity activity = (Activity) getContext();
        final SpannableString stringWithLinks = new SpannableString(messageToBeShown);
        // Turns web URLs in the text into clickable spans; they only respond to taps once the
        // movement method is set after show.
        Linkify.addLinks(stringWithLinks, Linkify.WEB_URLS);

        AlertDialog.Builder termsCheckDialog = FragmentBuilder.createAlertDialog(activity);
        termsCheckDialog.setTitle("Privacy Policy & Advertising Terms");
        termsCheckDialog.setMessage(stringWithLinks);
        termsCheckDialog.setIcon(android.R.drawable.ic_dialog_info);

        termsCheckDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MotilityDBAdapter dbAccess = new MotilityDBAdapter(getContext());
                dbAccess.open();
                // The decision is written before the pending request continues, so later calls
                // find it and skip the dialog.
                dbAccess.writeObject(true, "terms.checked");
                dbAccess.close();

                // The stored CallBackData decides whether accepting schedules the periodic service
                // or performs the deferred ad request.
                if (callback.isServiceRequest()) {
                    initializeServicePeriod(callback.getFirstStart(), callback.getNext(), true);
                } else {
                    requestAd(callback.getKeywords(), callback.getAdTypes(), callback.getPID(), null,
                            callback.getTestmode(), true);
                }

                dialog.dismiss();
            }
        });

        termsCheckDialog.setNegativeButton("DECLINE", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MotilityDBAdapter dbAccess = new MotilityDBAdapter(getContext());
                dbAccess.open();
                // Declining is stored as false and is then passed on as false to the same deferred
                // request.
                dbAccess.writeObject(false, "terms.checked");
                dbAccess.close();

                if (callback.isServiceRequest()) {
                    initializeServicePeriod(callback.getFirstStart(), callback.getNext(), false);
                } else {
                    requestAd(callback.getKeywords(), callback.getAdTypes(), callback.getPID(), null,
                            callback.getTestmode(), false);
                }

                dialog.dismiss();
            }
        });

        try {
            AlertDialog termsDialog = termsCheckDialog.create();
            // The message TextView is only reachable after show, which is why the movement method
            // is set here; any exception from this step is dropped without notice.
            termsDialog.show();
            ((TextView) termsDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod
                    .getInstance());
        } catch (Exception e) {

            // ignore
        }
    }
}
