/*
 * Drives one in-app purchase through three callbacks that must arrive in order. handleBuyIntent
 * creates the current transaction from the buy-intent and product-details bundles,
 * handleStartIntentSender marks it started once the launched intent sender matches the stored one,
 * and handleActivityResult finishes it from the purchase activity's result. One TransactionManager
 * holds the shared state: the current transaction, the stored intent sender and the request code.
 * After each step that changes this state, the registered listener receives the current
 * transaction.
 */
package com.dalrodex.iap_utils;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.dalrodex.utils.AndroidUtils;

public class PurchaseEventHandler implements IPurchaseEventHandler {

	private static final String             TAG                  = PurchaseEventHandler.class.getSimpleName();

	private IPurchaseEventListener          mListener;
	private TransactionManager              mTransactionManager  = new TransactionManager();

	public PurchaseEventHandler() {
	}

	@Override
	public final void setIAPEventListener( IPurchaseEventListener owner ) {
		mListener = owner;
	}
	
	@Override
	public final void handleBuyIntent( Bundle buyIntentBundle, Bundle detailsBundle, String productId ) {
		// A missing bundle on either side is recorded as a failed transaction with response code
		// -1 rather than throwing.
		if ( buyIntentBundle != null && detailsBundle != null ) {
			int buyResponse = Utils.getResponseCodeFromBundle( buyIntentBundle );
			// Response 0 means the buy request succeeded; any other code becomes a failed
			// transaction carrying that code's description.
			if ( buyResponse == 0 ) {
				PendingIntent buyIntent = buyIntentBundle.getParcelable( "BUY_INTENT" );
				mTransactionManager.initTransaction( productId, detailsBundle, buyIntent.getIntentSender() );
			} else {
				mTransactionManager.initTransaction( productId, buyResponse );
			}
		} else {
			mTransactionManager.initTransaction( productId, -1 );
		}
		
		notifyListener();
	}

	@Override
	public final void handleStartIntentSender( IntentSender intentSender, int requestCode ) {
		// Starting from "" and null makes the equals check below fail when either sender is
		// missing, so nothing is started or notified.
		String actualPackage = "";
		String senderPackage = null;
		boolean sameCreator = false;
		
		if ( mTransactionManager.getIntentSender() != null && intentSender != null ) {
			// On API 17 and newer, creator package and uid are compared; older releases only offer
			// the target package, so the uid check counts as passed.
			if ( AndroidUtils.hasJELLY_BEAN_MR1() ) {
				senderPackage = intentSender.getCreatorPackage();
				actualPackage = mTransactionManager.getIntentSender().getCreatorPackage();
				sameCreator = ( mTransactionManager.getIntentSender().getCreatorUid() == intentSender.getCreatorUid() );
			} else {
				actualPackage = mTransactionManager.getIntentSender().getTargetPackage();
				senderPackage = intentSender.getTargetPackage();
				sameCreator = true;
			}
		}
		
		if ( actualPackage.equals( senderPackage ) && sameCreator ) {
			// A negative request code fails the transaction instead of starting it.
			if ( requestCode >= 0 ) {
				mTransactionManager.startTransaction( requestCode );
			} else {
				mTransactionManager.failTransaction( requestCode );
			}

			notifyListener();
		}
	}

	@Override
	public final void handleActivityResult( int requestCode, int resultCode, Intent intentData ) {
		// Results apply only when the request code matches the one saved at start and the
		// transaction is still STARTED, so a result for another request or a second delivery is
		// ignored.
		if ( mTransactionManager.getRequestCode() == requestCode && !mTransactionManager.hasTransactionUpdated() ) {
			mTransactionManager.updateActualTransaction( resultCode, intentData );
			notifyListener();
		}
	}

	private void notifyListener() {
		if ( mListener != null ) {
			mListener.onIAPEventHandle( mTransactionManager.getActualTransaction() );
		}
	}
}
