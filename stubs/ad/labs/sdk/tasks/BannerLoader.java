package ad.labs.sdk.tasks;

import ad.labs.sdk.AdTarget;
import ad.labs.sdk.banners.AdBanner;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad.labs SDK's banner request (an ad service, not rebuilt here): execute()
 * answers on the main thread; a request without an area id fails, any other shows the
 * placeholder banner and completes.
 */
public class BannerLoader
{
	public interface OnBannerRequestListener
	{
		void onFailedBannerRequest(String reason);

		void onComplete();

		void onCloseClick();
	}

	private final AdBanner adBanner;
	private final String areaId;
	private OnBannerRequestListener listener;
	private boolean cancelled;

	public BannerLoader(AdBanner adBanner, AdTarget adTarget, String areaId)
	{
		this.adBanner = adBanner;
		this.areaId = areaId;
	}

	public void setOnBannerResponseListener(OnBannerRequestListener listener)
	{
		this.listener = listener;
	}

	public void execute()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (cancelled)
					return;
				if (areaId == null || areaId.length() == 0)
				{
					if (listener != null)
						listener.onFailedBannerRequest("no area id");
					return;
				}
				adBanner.showBanner();
				if (listener != null)
					listener.onComplete();
			}
		});
	}

	public void cancel()
	{
		cancelled = true;
	}
}
