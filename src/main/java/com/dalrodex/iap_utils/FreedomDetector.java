package com.dalrodex.iap_utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;

/**
 * Detects Freedom, the tool that answers Google Play purchases with fake success so items are
 * had for free. Its purchases are still logged, flagged as made while it is installed.
 */
public class FreedomDetector {

	private static final String FREEDOM_PACKAGE = "cc.madkite.freedom";

	/**
	 * True when Freedom is installed on the device. Without the application context (SDK not
	 * started) the check cannot run and gives false.
	 */
	public static boolean isFreedomUsed() {
		Context context = AppContextHolder.getApplicationContext();
		if ( context == null ) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo( FREEDOM_PACKAGE, 0 );
			L.w( "%s is installed", FREEDOM_PACKAGE );
			return true;
		} catch ( PackageManager.NameNotFoundException e ) {
			return false;
		}
	}
}
