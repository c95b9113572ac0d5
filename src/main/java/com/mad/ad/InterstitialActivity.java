package com.mad.ad;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.List;

import unnamed.AdActivity;
import unnamed.AdBanner;
import unnamed.AdItem;
import unnamed.AdWebViewClient;

/**
 * Full-screen activity that shows the single ad of the banner passed in the intent extras.
 */
public final class InterstitialActivity extends AdActivity {

    /**
     * Shows a single ad in full screen, then closes after a timeout or when the page fails to
     * load.
     */
    private static final String DEFAULT_KEY = null;
    // default banner key for activity call
    private static String BANNER_KEY = "banner_to_load";
    // default browser key for activity call
    private static String BROWSER_KEY = "browser";
    // wheter to use the system browser instead
    private Boolean openInBrowser = true;

    private static final String TAG = InterstitialActivity.class.getSimpleName();
	/**
	 * Time in milliseconds before startTimeout acts, used once a page has finished loading.
	 */
	private Long timeoutMillis = 5000l;

    @Override
      protected final void onCreate(final Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
         	// overriding the webclient
         	final InterstitialActivity activity = InterstitialActivity.this;
	         	this.adView.setWebViewClient(new AdWebViewClient(){
	         		
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// The timeout starts only if the ad has not been clicked yet.
						if (!activity.adView.isClicked())
							activity.startTimeout(timeoutMillis);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
						// A load error closes the activity at once.
						activity.finish();
					}
	            });
      }

    @Override
    protected final void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        //  to get the parameters for the banner model
        if (extras != null) {
            AdBanner adModel = (AdBanner) extras.getSerializable(BANNER_KEY);
            // extract the values for popsBrowser
            Boolean browserExtra = extras.getBoolean(BROWSER_KEY, true);
            this.openInBrowser = browserExtra != null ? browserExtra : true;
            adView.setOpenInBrowser(openInBrowser);
            List<AdItem> adSet = adModel.getAds();
            // show the ad only when the banner holds exactly one
            if (!adSet.isEmpty() && adSet.size() == 1)
        		adView.showAd(adSet.get(0));
        }
    }

    // the back key is ignored
    @Override
    public final void onBackPressed() {
    }

	@Override
	public final void setAdListener(AdStaticView.AdListener listener) {
		super.setAdListener(listener);
	}

	@Override
	public final void release() {
		super.release();
	}
}
