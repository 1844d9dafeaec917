/*
 * Holds the state shared by interstitial adapters: the listener that receives caching, show, hide,
 * click and display-failure events, and a cache-failure counter that callers read and set.
 * Subclasses call mListener directly, so it starts as a listener whose every method does nothing,
 * and events fired before setListener are dropped instead of reaching null.
 */
package com.dalrodex.ads.adapters;

import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.InterstitialListener;
import com.dalrodex.ads.InterstitialProvider;
import com.dalrodex.api.ads.IntersititialAdKind;

/**
 * Base class for interstitial providers which manages listener and failed count of interstitial.
 * See {@link com.dalrodex.ads.InterstitialProvider}.
 */
public abstract class AbstractInterstitialProvider implements InterstitialProvider {

	/**
	 * Only stored and returned here; nothing in this class increments it, so callers do the
	 * counting.
	 */
	private int mFailCount = 0;

	protected InterstitialListener mListener = new InterstitialListener() {
		@Override
		public void onInterstitialCachingComplete(InterstitialProvider sender) {
			// ignore
		}

		@Override
		public void onInterstitialCachingFailed(InterstitialProvider sender, CacheFailureReason reason) {
			// ignore
		}

		@Override
		public void onInterstitialShown(InterstitialProvider sender, String placement, IntersititialAdKind kind) {
			// ignore
		}

		@Override
		public void onInterstitialHidden(InterstitialProvider sender, IntersititialAdKind kind, boolean wasClicked) {
			// ignore
		}

		@Override
		public void onInterstitialClicked(InterstitialProvider sender, String placement, IntersititialAdKind kind) {
			// ignore
		}

		@Override
		public void onInterstitialDisplayFailed(InterstitialProvider sender, String placement, IntersititialAdKind kind) {
			// ignore
		}
	};

	@Override
	public void setListener(final InterstitialListener listener) {
		// Stored as given; a null here would make later subclass calls on mListener throw
		// NullPointerException.
		mListener = listener;
	}

	@Override
	public int getInterstitialCacheFailCount() {
		return mFailCount;
	}

	@Override
	public void setInterstitialCacheFailCount(int failcount) {
		mFailCount = failcount;
	}
}
