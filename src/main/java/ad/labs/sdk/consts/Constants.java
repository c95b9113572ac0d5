/*
 * Holds two public integer constants shared across the SDK.
 */
package ad.labs.sdk.consts;

public class Constants
{
	public static final int STATUS_BAR_HEIGHT = 50;
	public static final int WIDTH_IN_DP_RATIO = 600;
}
