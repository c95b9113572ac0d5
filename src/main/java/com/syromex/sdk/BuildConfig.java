package com.syromex.sdk;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
