/*
 * Keeps the single current purchase transaction, plus the intent sender and request code tied to
 * it, and applies each billing step to it. One of the initTransaction overloads must run first,
 * because the other mutators dereference the current transaction; a new init replaces any earlier
 * one. Result handling maps three inputs onto success or failure: the activity result code, the
 * response code in the returned intent and the purchase JSON. Failures use fixed negative codes
 * whose descriptions come from Utils.getResponseDesc.
 */
package com.dalrodex.iap_utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrodex.utils.L;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionManager {

	private static final String TAG = TransactionManager.class.getSimpleName();
	
	private Transaction mActualTransaction;
	private IntentSender mIntentSender;
	/**
	 * -999 marks that no request is in flight; init, failure and success all reset it, so a stale
	 * activity result cannot match.
	 */
	private int mStartTransactionRequestCode;
	private boolean mFreedomUsed;

	/**
	 * Used when no buy intent is available; the transaction starts out FAILED and no sender is
	 * kept, so handleStartIntentSender will not match.
	 */
	public final void initTransaction(String productId, int responseCode) {
		mStartTransactionRequestCode = -999;
		mIntentSender = null;
		mActualTransaction = new Transaction(productId, Utils.getResponseDesc(responseCode));
		
		mFreedomUsed = FreedomDetector.isFreedomUsed();
	}

	public final void initTransaction(String productId, Bundle detailsBundle, IntentSender intentSender) {
		mStartTransactionRequestCode = -999;
		mIntentSender = intentSender;
		// The detector is queried before createTransaction so its result can be stored in the new
		// transaction.
		mFreedomUsed = FreedomDetector.isFreedomUsed();
		mActualTransaction = createTransaction(productId, detailsBundle, mFreedomUsed);
	}

	/**
	 * Saves the request code so handleActivityResult can match the later result, then moves the
	 * transaction from INIT to STARTED.
	 */
	public final void startTransaction(int requestCode) {
		mStartTransactionRequestCode = requestCode;
		mActualTransaction.start();
	}

	public final void failTransaction(int responseCode) {
		mStartTransactionRequestCode = -999;
		mIntentSender = null;
		mActualTransaction.fail(Utils.getResponseDesc(responseCode));
	}

	public final void successTransaction() {
		mStartTransactionRequestCode = -999;
		mIntentSender = null;
		mActualTransaction.success();
	}

	/**
	 * True once the transaction is not STARTED: after success or failure, or if it never started.
	 */
	public boolean hasTransactionUpdated() {
		return (!mActualTransaction.isStarted());
	}

	public final void updateActualTransaction(int resultCode, Intent data) {
		// A missing result intent fails with code -1002, the same code used for unparseable
		// purchase JSON.
		if (data == null) {
			failTransaction(-1002);
			return;
		}

		int responseCode = Utils.getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// Success needs RESULT_OK, response 0, and both the purchase data and its signature; if
		// either string is missing the code is -1008. Example: RESULT_OK with response 7 fails
		// with code 7's description, RESULT_CANCELED fails with the intent's response code, and
		// any other result code fails with -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == 0) {
			if (purchaseData != null && dataSignature != null) {
				try {
					// Order info is applied before successTransaction, so a JSON error leaves the
					// transaction STARTED and failTransaction can still move it to FAILED.
					updateActualTransaction(purchaseData);
					successTransaction();
				} catch (JSONException e) {
					failTransaction(-1002);
				}
			} else {
				failTransaction(-1008);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			failTransaction(responseCode);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			failTransaction(responseCode);
		} else {
			failTransaction(-1006);
		}
	}

	public final int getRequestCode() {
		return mStartTransactionRequestCode;
	}

	public final IntentSender getIntentSender() {
		return mIntentSender;
	}

	public final Transaction getActualTransaction() {
		return mActualTransaction;
	}

	private static Transaction createTransaction( String requiredProductId, Bundle detailsBundle, boolean freedomUsed ) {
		// Bundle.getInt returns 0 when the key is absent, so a bundle without RESPONSE_CODE is
		// treated as success.
		int response = detailsBundle.getInt( "RESPONSE_CODE");
		if ( response == 0 ) {
			ArrayList<String> productDetails = detailsBundle.getStringArrayList( "DETAILS_LIST" );

			// Scans the details list for the first entry whose productId equals the requested one;
			// an entry that fails to parse is logged and skipped.
			for ( String productResponse : productDetails ) {
				JSONObject object;
				try {
					object = new JSONObject( productResponse );

					String productId    = object.getString( "productId" );
					if ( TextUtils.equals( requiredProductId, productId ) ) {
						String priceString    = object.optString( "price" );
						String priceAmountString = object.optString( "price_amount_micros" );
						String currencyCode = object.optString( "price_currency_code" );
						String title        = object.optString( "title" );
						String description = object.optString( "description" );

						return new Transaction( productId, title, description, priceString,
								priceAmountString, currencyCode, freedomUsed );
					}
				} catch ( JSONException e ) {
					L.e( TAG + " Got JSONException: " + e.toString() );
				}
			}
		}

		// No matching product, or a non-zero response, yields a FAILED transaction described by
		// code -1.
		return new Transaction( requiredProductId, Utils.getResponseDesc( -1 ) );
	}

	private void updateActualTransaction( String jsonPurchaseInfo ) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString, optLong and optInt default missing fields to "", 0 and 0; only malformed JSON
		// throws.
		String orderId = o.optString("orderId");
		String productId = o.optString("productId");
		long purchaseTime = o.optLong("purchaseTime");
		int purchaseState = o.optInt("purchaseState");

		mActualTransaction.updateInfo(productId, orderId, purchaseTime, purchaseState);
	}
}
