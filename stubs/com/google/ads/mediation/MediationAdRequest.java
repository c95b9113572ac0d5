package com.google.ads.mediation;

/**
 * Stand-in for the old AdMob SDK's mediation request, which the mediation host hands to an
 * adapter.
 */
public class MediationAdRequest
{
}
