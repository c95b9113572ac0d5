package ad.labs.sdk.banners;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad.labs SDK's banner view (an ad service, not rebuilt here): it takes no room
 * until a banner is loaded, then shows a plain placeholder banner.
 */
public class AdBanner extends TextView
{
	public AdBanner(Context context)
	{
		this(context, null);
	}

	public AdBanner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 214, 0));
		setTextColor(Color.BLACK);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		setVisibility(View.GONE);
	}

	public void showBanner()
	{
		setText("ad.labs banner");
		setVisibility(View.VISIBLE);
	}

	public void hideBanner()
	{
		setVisibility(View.GONE);
	}
}
