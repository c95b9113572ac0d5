package com.syromex.sdk.data;

/**
 * The Class IntentParameter. Is used to provide intent extra keys in a type safe way.
 */
public final class IntentParameter {

    /** The Constant PUBLISHER_APP_ID. */
    public static final String PUBLISHER_APP_ID = "motilityNetworkAppIdentifier";

    /** The Constant AD_TYPE. */
    public static final String AD_TYPE = "motilityNetworkAdType";

    /** The Constant AD_URL. */
    public static final String AD_URL = "motilityNetworkAdUrl";

    /** The Constant AD_TEXT. */
    public static final String AD_TEXT = "motilityNetworkAdText";
    
    /** The Constant AD_VIDEO. */
    public static final String AD_VIDEO = "motilityNetworkAdVideoPath";

    /** The Constant AD_IMG. */
    public static final String AD_IMG = "motilityNetworkAdImgPath";

    /** The Constant DUPLICATE. */
    public static final String DUPLICATE = "motilityNetworkDuplicate";

    /** The Constant TERMS_CHECKED. */
    public static final String TERMS_CHECKED = "motilityNetworkTermsChecked";

    /** Instantiates a new intent parameter. */
    private IntentParameter() {
	// Do Nothing
    }
    
}
