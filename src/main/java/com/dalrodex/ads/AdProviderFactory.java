/*
 * Creates ad provider objects from a fully-qualified class name. It loads the class by reflection
 * and, by exact string match on the name, picks a per-network helper. Each helper reads that
 * network's ids from AdManager and calls the class's declared constructor only when the required
 * ids are non-empty; otherwise it logs that the network is disabled and returns null. The public
 * entry point catches the checked reflection exceptions, logs them and returns null, so callers
 * receive either a provider or null.
 */
package com.dalrodex.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dalrodex.utils.L;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory class to create various ad providers.
 * Ad providers manage the ad unit (interstitial, banner, etc).
 */
public class AdProviderFactory
{
	/**
	 * These names are compared with equals against the requested name, so a request must match one
	 * exactly, including package and case, to be built; any other name yields null.
	 */
	public static final String AD_MOB_INTERSTITIAL_ADAPTER_CLASS = "com.dalrodex.ads.adapters.AdMobInterstitialAdapter";
	public static final String AD_MOB_BANNER_ADAPTER_CLASS = "com.dalrodex.ads.adapters.AdMobBannerAdapter";
	public static final String AD_COLONY_ADAPTER_CLASS = "com.dalrodex.ads.adapters.AdColonyAdapter";
	public static final String VUNGLE_ADAPTER_CLASS = "com.dalrodex.ads.adapters.VungleAdapter";
    public static final String MILLENIAL_MEDIA_ADAPTER_CLASS = "com.dalrodex.ads.adapters.MillennialMediaInterstitialAdapter";
	public static final String CHARTBOOST_ADAPTER_CLASS = "com.dalrodex.ads.adapters.ChartboostAdapter";
	public static final String START_APP_ADAPTER_CLASS = "com.dalrodex.ads.adapters.StartAppAdapter";

	private static final String TAG = AdProviderFactory.class.getSimpleName();

	/**
	 * Instantiate an instance of {@link com.dalrodex.ads.BaseAdProvider} by a fully-qualified class name.
	 *
	 * @param className Fully-qualified class name implementing {@link BaseAdProvider}.
	 * @param adManager Instance of ad manager
	 * @param context Current activity
	 * @return Instance of one of {@link com.dalrodex.ads.BaseAdProvider} classes, or null if no instance could be crated.
	 */
    public static BaseAdProvider getAdProvider(String className, AdManager adManager, Activity context){
		// Delegates with a null container. Only the AdMob banner path uses the container, so a
		// banner requested through this overload is constructed with a null container.
		return AdProviderFactory.getAdProvider(className,adManager,context,null);
    }

	/**
	 * Returns null on an unmatched name, on missing required ids, or on any caught reflection
	 * failure.
	 */
	@SuppressWarnings("unchecked")
	public static BaseAdProvider getAdProvider(String className, AdManager adManager, Activity context, ViewGroup adContainer)
    {
        BaseAdProvider  provider = null;
		Class<?>        clazz = null;
		try {
			// The class is loaded before the name is compared, so even a matching name must
			// resolve to a loadable class. A ClassNotFoundException skips every branch and ends in
			// the last catch.
			clazz = Class.forName(className);
			if (className.equals(AD_COLONY_ADAPTER_CLASS))        {
				provider = getAdColonyAdapter(clazz, adManager, context);
			}
			else if (className.equals(AD_MOB_BANNER_ADAPTER_CLASS)) {
				provider = getAdMobBannerAdapter(clazz, adManager, context, adContainer);
			}
			else if (className.equals(AD_MOB_INTERSTITIAL_ADAPTER_CLASS)) {
				provider = getAdMobInterstitialAdapter(clazz, adManager, context);
			}
			else if (className.equals(CHARTBOOST_ADAPTER_CLASS)) {
				provider = getChartboostAdapter(clazz, adManager, context);
			}
			else if (className.equals(MILLENIAL_MEDIA_ADAPTER_CLASS)) {
				provider = getMillenialMediaAdapter(clazz, adManager, context);
			} else if (className.equals(START_APP_ADAPTER_CLASS)) {
				provider = getStartAppAdapter(clazz, adManager, context);
			} else if (className.equals(VUNGLE_ADAPTER_CLASS)) {
				// A loadable class whose name matches none of the constants falls through every
				// branch, and provider stays null.
				provider = getVungleAdapter(clazz, adManager, context);
			}
		} catch (InstantiationException ex) {
			// clazz is set here because these exceptions are thrown only by the helpers, and the
			// helpers run after Class.forName has succeeded.
			L.d("%s Unable to instansiate %s.",ex.getClass().getSimpleName(),clazz.getName());
		} catch (IllegalAccessException ex) {
			L.d("%s Unable to instansiate %s.",ex.getClass().getSimpleName(),clazz.getName());
		} catch (InvocationTargetException ex) {
			L.d("%s Unable to instansiate %s.", ex.getClass().getSimpleName(), clazz.getName());
            // InvocationTargetException wraps an exception thrown inside the adapter's own
            // constructor, so the stack trace is printed to show that underlying cause.
            ex.printStackTrace();
		} catch (NoSuchMethodException ex) {
			L.d("%s Unable to instansiate %s.",ex.getClass().getSimpleName(),clazz.getName());
		} catch (ClassNotFoundException ex) {
			// Class loading failed, so clazz is still null; the requested name is logged instead.
			L.d("%s Unable to instansiate %s.",ex.getClass().getSimpleName(),className);
		}
		return provider;
    }

	/**
	 * AdColony needs all three ids. TextUtils.isEmpty treats null and "" alike, so one missing id
	 * disables the network and returns null without looking up a constructor.
	 */
	private static BaseAdProvider getAdColonyAdapter(Class clazz, AdManager adManager, Activity context)
	throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException 
	{
		BaseAdProvider  provider = null;
		Constructor     ctor = null;
		
		String appId = adManager.getProviderId(AdManager.KnownProviders.Adcolony, "AppId");
		String videoZoneId = adManager.getProviderId(AdManager.KnownProviders.Adcolony, "VideoZoneId");
        String incentivisedVideoZoneId = adManager.getProviderId(AdManager.KnownProviders.Adcolony, "IncentivisedVideoZoneId");
		if(!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(videoZoneId) && !TextUtils.isEmpty(incentivisedVideoZoneId)) {
			// The constructor must take (Activity, String, String, String), and the arguments are
			// passed in the order appId, videoZoneId, incentivisedVideoZoneId.
			ctor = clazz.getDeclaredConstructor(Activity.class, String.class, String.class, String.class);
			// Lets a non-public constructor be invoked; without it, a private constructor would
			// throw IllegalAccessException.
			ctor.setAccessible(true);
			// Unlike the other helpers, this logs before constructing, so the enabled message
			// appears even when the constructor then throws.
			L.d("%s - AdColony Video Ads Enabled, AppId = %s, VideoZoneId = %s IncentivisedVideoZoneId = %s",
                    "Ads_Management",appId, videoZoneId, incentivisedVideoZoneId);
			provider = (BaseAdProvider) ctor.newInstance(context, appId, videoZoneId, incentivisedVideoZoneId);
		}
		else {
			L.d("%s - AdColony Videos Disabled","Ads_Management");
		}
		return provider;
	}
	
	/**
	 * Only the banner ad unit id is required; testDeviceId may be null or empty and is passed
	 * through unchanged. adContainer is null when the call came through the three-argument
	 * overload.
	 */
	private static BaseAdProvider getAdMobBannerAdapter(Class clazz, AdManager adManager, Activity context, ViewGroup adContainer)
			throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException
	{
		BaseAdProvider  provider = null;
		Constructor     ctor = null;
		
		String adUnitId = adManager.getProviderId(AdManager.KnownProviders.Admob, "BannersAdUnitId");
		String testDeviceId = adManager.getProviderId(AdManager.KnownProviders.Admob, "TestDeviceId");
		if(!TextUtils.isEmpty(adUnitId)) {
			// The expected constructor signature is (Activity, ViewGroup, String, String), with
			// the container second.
			ctor = clazz.getDeclaredConstructor(Activity.class, ViewGroup.class, String.class, String.class);
			ctor.setAccessible(true);
			
			provider = (BaseAdProvider) ctor.newInstance(context, adContainer, adUnitId, testDeviceId);
			L.d("%s - AdMob Banners Enabled, AdUnitId = %s, TestDeviceId = %s","Ads_Management", adUnitId, testDeviceId);
		}
		else {
			L.d("%s - AdMob Banners Disabled","Ads_Management");
		}
		return provider;
	}
	
	/**
	 * Reads a separate InterstitialsAdUnitId but shares the TestDeviceId key with the banner
	 * helper; only the unit id decides whether a provider is built.
	 */
	private static BaseAdProvider getAdMobInterstitialAdapter(Class clazz, AdManager adManager, Activity context)
			throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException
	{
		BaseAdProvider  provider = null;
		Constructor     ctor = null;
		
		String adUnitId = adManager.getProviderId(AdManager.KnownProviders.Admob, "InterstitialsAdUnitId");
		String testDeviceId = adManager.getProviderId(AdManager.KnownProviders.Admob, "TestDeviceId");
		if(!TextUtils.isEmpty(adUnitId)) {
			// The constructor must take (Activity, String, String), called as context, adUnitId,
			// testDeviceId.
			ctor = clazz.getDeclaredConstructor(Activity.class, String.class, String.class);
			ctor.setAccessible(true);
			
			provider = (BaseAdProvider) ctor.newInstance(context, adUnitId, testDeviceId);
			L.d("%s - AdMob Interstitials Enabled, AdUnitId = %s, TestDeviceId = %s","Ads_Management", adUnitId, testDeviceId);
		}
		else {
			L.d("%s - AdMob Interstitials Disabled","Ads_Management");
		}
		return provider;
	}
	
	/**
	 * Chartboost needs both the app id and the app signature. If either is empty, the helper
	 * returns null.
	 */
	private static BaseAdProvider getChartboostAdapter(Class clazz, AdManager adManager, Activity context)
			throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException
	{
		BaseAdProvider  provider = null;
		Constructor     ctor = null;
		
		String appId = adManager.getProviderId(AdManager.KnownProviders.Chartboost, "AppId");
		String appSig = adManager.getProviderId(AdManager.KnownProviders.Chartboost, "AppSignature");
		if(!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSig)) {
			ctor = clazz.getDeclaredConstructor(Activity.class, String.class, String.class);
			ctor.setAccessible(true);
			
			provider = (BaseAdProvider) ctor.newInstance(context, appId, appSig);
			// Only the app id is written to the log; the signature is not.
			L.d("%s - Chartboost Interstitials Enabled, AppId = %s","Ads_Management", appId);
		}
		else {
			L.d("%s - Chartboost Interstitials Disabled","Ads_Management");
		}
		return provider;
	}

    /**
     * One id is required. The constructor takes (Activity, String) and receives the AppId value.
     */
    private static BaseAdProvider getMillenialMediaAdapter(Class clazz, AdManager adManager, Activity context)
            throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException
    {
        BaseAdProvider  provider = null;
        Constructor     ctor = null;

        String apidId = adManager.getProviderId(AdManager.KnownProviders.MillennialMedia, "AppId");
        if(!TextUtils.isEmpty(apidId)) {
            ctor = clazz.getDeclaredConstructor(Activity.class, String.class);
            ctor.setAccessible(true);

            provider = (BaseAdProvider) ctor.newInstance(context, apidId);
            L.d("%s - MillennialMedia Enabled with AppId = %s","Ads_Management", apidId);
        }
        else {
            L.d("%s - MillennialMedia Disabled","Ads_Management");
        }
        return provider;
    }

	/**
	 * Both ids are required. They are passed to the (Activity, String, String) constructor with
	 * the developer id before the app id, the reverse of the order in which they are read.
	 */
	private static BaseAdProvider getStartAppAdapter(Class clazz, AdManager adManager, Activity context)
			throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException
	{
		BaseAdProvider  provider = null;
		Constructor     ctor = null;

		String developerId = adManager.getProviderId(AdManager.KnownProviders.Startapp, "DeveloperId");
        String appId = adManager.getProviderId(AdManager.KnownProviders.Startapp, "AppId");
		if(!TextUtils.isEmpty(developerId) && !TextUtils.isEmpty(appId)) {
			ctor = clazz.getDeclaredConstructor(Activity.class, String.class, String.class);
			ctor.setAccessible(true);

			provider = (BaseAdProvider) ctor.newInstance(context, developerId, appId);
			L.d("%s - StartApp Interstitials Enabled, DeveloperId = %s, AppId = %s","Ads_Management", developerId, appId);
		}
		else {
			L.d("%s - StartApp Interstitials Disabled","Ads_Management");
		}
		return provider;
	}


	/**
	 * Needs only the Vungle AppId, passed to a (Activity, String) constructor; an empty or null id
	 * returns null.
	 */
	private static BaseAdProvider getVungleAdapter(Class clazz, AdManager adManager, Activity context)
			throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException
	{
		BaseAdProvider  provider = null;
		Constructor     ctor = null;

		String appId = adManager.getProviderId(AdManager.KnownProviders.Vungle, "AppId");
		if(!TextUtils.isEmpty(appId)) {
			ctor = clazz.getDeclaredConstructor(Activity.class, String.class);
			ctor.setAccessible(true);

			provider = (BaseAdProvider) ctor.newInstance(context, appId);
			L.d("%s - Vungle Video Ads Enabled with AppId: %s","Ads_Management", appId);
		}
		else {
			L.d("%s - Vungle Video Ads Disabled","Ads_Management");
		}
		return provider;
	}
}
