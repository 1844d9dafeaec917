/*
 * Builds one lifecycle per main activity that forwards every callback to an optional ads
 * lifecycle, and adds Adience and Facebook calls at fixed points. Adience is set up in onCreate
 * and torn down in onDestroy; Facebook is activated in onResume and deactivated in onPause. The
 * ads lifecycle is chosen once from DalrodexConfig when getActivityLifeCycle runs.
 */
package com.dalrodex.publishingkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrodex.adience.AdienceWrapper;
import com.dalrodex.ads.NativeAdsLifeCycle;
import com.dalrodex.facebook.FacebookWrapper;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.playscapeapp.DalrodexConfig;

/**
 * The SDK's entry point for the main activity: the lifecycle that ActivityAspect drives.
 */
public class Dalrodex {

    /**
     * Returns a new instance on each call. The ads setting is read here, so an existing lifecycle
     * keeps the choice it was built with.
     */
    public static ActivityLifeCycle getActivityLifeCycle(Activity activity) {
        return new MainActivityLifeCycle(activity, DalrodexConfig.getInstance().getEnableAdsSystem()
                ? new NativeAdsLifeCycle(activity) : null);
    }

    /**
     * Hands every event to the ads lifecycle (when the ads system is enabled) and keeps Facebook
     * app events and Adience in step with the activity.
     */
    private static class MainActivityLifeCycle implements ActivityLifeCycle {
        private final Activity mActivity;
        /**
         * Null when the ads system is disabled, so every callback checks it before forwarding.
         */
        private final ActivityLifeCycle mAds;

        MainActivityLifeCycle(Activity activity, ActivityLifeCycle ads) {
            mActivity = activity;
            mAds = ads;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) throws Exception {
            // Runs before the ads onCreate, so Adience is already set up if that call throws.
            AdienceWrapper.getInstance().onCreate(mActivity);
            if (mAds != null) {
                // An exception from the ads onCreate reaches the caller, because this onCreate
                // declares throws Exception.
                mAds.onCreate(savedInstanceState);
            }
        }

        @Override
        public void onStart() {
            if (mAds != null) {
                mAds.onStart();
            }
        }

        @Override
        public void onResume() {
            // Paired with deactivateApp in onPause; both run whether or not ads are enabled.
            FacebookWrapper.activateApp(mActivity);
            if (mAds != null) {
                mAds.onResume();
            }
        }

        @Override
        public void onPause() {
            FacebookWrapper.deactivateApp(mActivity);
            if (mAds != null) {
                mAds.onPause();
            }
        }

        @Override
        public void onStop() {
            if (mAds != null) {
                mAds.onStop();
            }
        }

        @Override
        public void onDestroy() {
            // Teardown runs in reverse of onCreate: ads first, then Adience.
            if (mAds != null) {
                mAds.onDestroy();
            }
            AdienceWrapper.getInstance().onDestroy(mActivity);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            if (mAds != null) {
                mAds.onSaveInstanceState(outState);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (mAds != null) {
                mAds.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onNewIntent(Intent intent) {
            if (mAds != null) {
                mAds.onNewIntent(intent);
            }
        }

        @Override
        public void onBackPressed() {
            if (mAds != null) {
                mAds.onBackPressed();
            }
        }
    }
}
