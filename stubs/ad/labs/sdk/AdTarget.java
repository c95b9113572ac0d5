package ad.labs.sdk;

import android.app.Activity;

/**
 * Stand-in for the ad.labs SDK's ad target (an ad service, not rebuilt here): it keeps the
 * publisher's id and gives it as the area id that a banner request is made for.
 */
public class AdTarget
{
	private final String areaId;

	public AdTarget(Activity context, String publisherId)
	{
		areaId = publisherId;
	}

	public String getAreaId()
	{
		return areaId;
	}
}
