package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's banner size, which the mediation host hands to an adapter.
 */
public class AdSize
{
}
