/*
 * Holds one purchase attempt for a product: its price details, a log message and a state. The
 * state only moves forward, from INIT to STARTED and then to SUCCESS, CANCELLED or FAILED. Each
 * transition method checks the current state and otherwise does nothing, so calls out of order are
 * silently ignored. Identity rests on the product id alone, so two attempts for the same product
 * compare equal.
 */
package com.dalrodex.iap_utils;

import android.text.TextUtils;

public class Transaction {
	public static enum State { INIT, STARTED, SUCCESS, CANCELLED, FAILED };

	private State  mState;

	private String mLogInfo;
	private String mTransactionId;
	private String mOrderId;
	private String mProductId;
	private String mPrice;
	private String mPriceAmount;
	private String mCurrency;
	private boolean mFreedomUsed;
	
	private long   mCurrencyTimestamp;

	/**
	 * Builds a transaction that is already FAILED, for a purchase that could not be set up;
	 * logInfo says why.
	 */
	public Transaction( String productId, String logInfo ) {
		mProductId = productId;
		mState = State.FAILED;
		mLogInfo = logInfo;
	}

	/**
	 * Builds a purchasable transaction in INIT that carries the product's price, micro amount and
	 * currency.
	 */
	public Transaction( String productId, String title, String description, String price, String priceAmount, String currencyCode, 
			boolean freedomUsed ) {
		mProductId = productId;
		mPrice = price;
		mPriceAmount = priceAmount;
		mCurrency = currencyCode;
		mFreedomUsed = freedomUsed;
		
		mState = State.INIT;
	}

	/**
	 * Only INIT can become STARTED; calling this again after the start has no effect.
	 */
	public final void start() {
		if ( mState == State.INIT ) {
			mState = State.STARTED;	
		}
	}
	
	public final void success() {
		if ( mState == State.STARTED ) {
			mState = State.SUCCESS;
		}
	}

	/**
	 * cancel and fail replace the log message only when the state actually changes, so a
	 * transaction created as FAILED keeps its original message.
	 */
	public final void cancel( String logInfo ) {
		if ( mState == State.STARTED ) {
			mState = State.CANCELLED;
			mLogInfo = logInfo;
		}
	}

	public final void fail( String logInfo ) {
		if ( mState == State.STARTED ) {
			mState = State.FAILED;
			mLogInfo = logInfo;
		}
	}

	public final boolean isStarted() {
		return ( mState == State.STARTED );
	}

	public final boolean isFail() {
		return ( mState == State.FAILED );
	}

	/**
	 * Order id and timestamp are copied only when productId matches this transaction's product
	 * (TextUtils.equals also treats two nulls as equal); otherwise the call is ignored.
	 */
	public final void updateInfo( String productId, String orderId, long timeStamp, int purchaseState ) {
		if ( TextUtils.equals( mProductId, productId ) ) {
			mOrderId = orderId;
			mCurrencyTimestamp = timeStamp;
		}
	}
	public final State getStatus() {
		return mState;
	}

	public final String getLogInfo() {
		return mLogInfo;
	}

	public final String getTransactionId() {
		return mTransactionId;
	}

	public final String getProductId() {
		return mProductId;
	}

	public final String getOrderId() {
		return mOrderId;
	}

	public final String getPrice() {
		return mPrice;
	}

	public final String getPriceAmount() {
		return mPriceAmount;
	}

	public final String getCurrency() {
		return mCurrency;
	}

	public final boolean getFreedomUsed() {
		return mFreedomUsed;
	}

	public final long getCurrencyTimestamp() {
		return mCurrencyTimestamp;
	}

	@Override
	public final int hashCode() {
		// The hash comes from the product id alone, which keeps it consistent with equals; a null
		// id hashes to 31.
		return 31 + ( mProductId == null ? 0 : mProductId.hashCode() );
	}

	@Override
	public final boolean equals( Object obj ) {
		if ( this ==  obj ) {
			return true;
		} else if ( obj == null ) {
			return false;
		} else if ( !( obj instanceof Transaction ) ) {
			return false;
		} else {
			Transaction other = (Transaction)obj;
			// Two null product ids are equal; otherwise String.equals decides.
			if ( mProductId == null ) {
				if ( other.mProductId != null ) {
					return false;
				}
			} else if ( !mProductId.equals( other.mProductId ) ) {
				return false;
			}
		}

		return true;
	}
}
