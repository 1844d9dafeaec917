package com.dalrodex.iap_utils;

import android.content.Intent;
import android.os.Bundle;

import com.dalrodex.utils.L;

/**
 * Google Play in-app billing (v3) response codes: read from the service's Bundle and from the
 * purchase activity's result Intent, and described for the log.
 */
public class Utils {

	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	// Billing service codes 0..8, then the client-side codes -1000..-1011 (index = -1000 - code).
	private static final String[] RESPONSE_DESC = ( "0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/"
			+ "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned" ).split( "/" );
	private static final String[] HELPER_RESPONSE_DESC = ( "-1000:Error/-1001:Remote exception during initialization/"
			+ "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
			+ "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
			+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt/-1011:Purchase data missing" ).split( "/" );

	/**
	 * RESPONSE_CODE from a billing service Bundle. A missing code means OK (0), as the service omits it
	 * then; a value of another type gives -1002 (bad response).
	 */
	public static int getResponseCodeFromBundle( Bundle bundle ) {
		return getResponseCode( bundle.get( RESPONSE_CODE ) );
	}

	/**
	 * RESPONSE_CODE from the purchase activity's result Intent, read like getResponseCodeFromBundle.
	 */
	public static int getResponseCodeFromIntent( Intent intent ) {
		Bundle extras = intent.getExtras();
		return getResponseCode( extras == null ? null : extras.get( RESPONSE_CODE ) );
	}

	private static int getResponseCode( Object code ) {
		if ( code == null ) {
			return 0;
		} else if ( code instanceof Integer ) {
			return (Integer) code;
		} else if ( code instanceof Long ) {
			return (int) ( (Long) code ).longValue();
		}
		L.e( "Unexpected type for the response code: %s", code.getClass().getName() );
		return -1002;
	}

	/**
	 * "code:description" for a billing code; -1 (no details for the product) and any unknown code
	 * get their own text.
	 */
	public static String getResponseDesc( int code ) {
		if ( code == -1 ) {
			return "-1:Product details unavailable";
		} else if ( code <= -1000 ) {
			int index = -1000 - code;
			if ( index < HELPER_RESPONSE_DESC.length ) {
				return HELPER_RESPONSE_DESC[index];
			}
		} else if ( code >= 0 && code < RESPONSE_DESC.length ) {
			return RESPONSE_DESC[code];
		}
		return code + ":Unknown";
	}
}
