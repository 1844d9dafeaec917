package com.dalrodex.iap_utils;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * Follows an in-app purchase through the steps the app's billing code hands over: the buy intent
 * Bundle, the start of its intent sender and the activity result.
 */
public interface IPurchaseEventHandler {

	/**
	 * Hears every change of the purchase's Transaction.
	 */
	public interface IPurchaseEventListener {
		void onIAPEventHandle( Transaction transaction );
	}

	void setIAPEventListener( IPurchaseEventListener owner );

	void handleBuyIntent( Bundle buyIntentBundle, Bundle detailsBundle, String productId );

	void handleStartIntentSender( IntentSender intentSender, int requestCode );

	void handleActivityResult( int requestCode, int resultCode, Intent intentData );
}
