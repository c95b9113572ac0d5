package ru.vellavio.adwired;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads connection state through ConnectivityManager and reports it as a bit mask or a plain flag.
 */
public class NetworkManager {
	
	public static final int CONNECTION_OFFLINE = 0;
	/**
	 * Each flag is one bit at the network type's index, so several connected networks can be
	 * combined with OR.
	 */
	public static final int CONNECTION_3G = 1 << ConnectivityManager.TYPE_MOBILE;
	public static final int CONNECTION_WIFI = 1 << ConnectivityManager.TYPE_WIFI; 
	
	private static NetworkInfo[] getInfo (Context context) {
    	ConnectivityManager connectionManager = 
    		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo[] networksInfo = null;
    	try {
    		// Any exception here leaves the result null, which both callers treat as offline.
    		networksInfo = connectionManager.getAllNetworkInfo();
    	}catch (Exception err) {
    		
    	}
		return networksInfo;
	}
	
	public static int getConnectionType (Context context) {
		int result = CONNECTION_OFFLINE;
		NetworkInfo[] networksInfo = getInfo(context);
		if( networksInfo != null) {
			for (NetworkInfo ni : networksInfo) {
	    		if (ni.isConnected()) {
	    			// With mobile and Wi-Fi both connected, the result is CONNECTION_3G |
	    			// CONNECTION_WIFI; with nothing connected it stays CONNECTION_OFFLINE, which
	    			// is 0.
	    			result = result | ( 1 << ni.getType() );
	    		}
	    	}
		} 
    	return result;
	}
	
	public static boolean isConnected (Context context) {
		boolean result = false;
		NetworkInfo[] networksInfo = getInfo(context);
		if( networksInfo != null) {
			for (NetworkInfo ni : networksInfo) {
	    		if (ni.isConnected()) {
	    			result = true;
	    		}
	    	}
		} 
	
    	return result;
	}
}
