/*
 * Chooses, for each of four media types (video, incentivised video, interstitial, banner), which
 * registered ad provider should show the next ad. Providers register into one map keyed by their
 * id plus a media-type suffix, and each id is also appended to a per-type default list.
 * initAdLogic runs from the constructor and again whenever the configuration reports a change, and
 * rebuilds each type's ordered id list from the configuration map. The get*Provider methods walk
 * that list, or the default list when the configuration gave none, round-robin from a saved
 * cursor. They return the first provider that passes the filter and has a cached ad. Rebuilding
 * and searching both hold mLock, and the cursors persist across calls.
 */
package com.dalrodex.ads;

import com.dalrodex.ads.logic.BannerFilter;
import com.dalrodex.ads.logic.IncentivisedVideoAdsFilter;
import com.dalrodex.ads.logic.InterstitialFilter;
import com.dalrodex.ads.logic.VideoAdsFilter;
import com.dalrodex.services.location.Location;
import com.dalrodex.utils.L;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdLogic {

	/**
	 * Configured ordered ids per media type. A null list sends the getters to the matching default
	 * list. An empty list makes them return null without searching. An empty list is also what
	 * loadOrderedProviderIds returns when the configuration map itself is null.
	 */
	private List<String> mVideoProvidersIds;
	private List<String> mIncentivisedVideoProvidersIds;
	private List<String> mInterstitialProvidersIds;
	private List<String> mBannerProvidersIds;
	
	/**
	 * Ids in registration order. These are used only when the configured list for the same type is
	 * null.
	 */
	private List<String> mDefaultVideoProvidersIds;
	private List<String> mDefaultIncentivisedVideoProvidersIds;
	private List<String> mDefaultInterstitialProvidersIds;
	private List<String> mDefaultBannerProvidersIds;
	
	/**
	 * Keys are the provider id plus "_Video", "_IncentivisedVideo", "_Interstitial" or "_Banner".
	 * So one object registered for two types occupies two entries.
	 */
	private Map<String, BaseAdProvider> mIdsToAdProvidersMap;
	
	/**
	 * Handed to FileAdConfiguration so a configuration change can call back into initAdLogic.
	 */
	private ConfigChangedListener mConfigChangedListener;
	/**
	 * These are round-robin cursors, one per media type. They only grow during a search and are
	 * wrapped back into the list when they pass its current size.
	 */
	private int mLastSavedVideoProviderIndex;
	private int mLastSavedIncentivisedVideoProviderIndex;
	private int mLastSavedInterstitialProviderIndex;
	private int mLastSavedBannerProviderIndex;
	/**
	 * Guards the configured id lists and the four cursors. initAdLogic and all four getters take
	 * it.
	 */
	private Object mLock;
	
	private AdConfiguration mAdConfiguration;

	/**
	 * Written by whichever of the four loads in initAdLogic last found a matching entry. With none
	 * it keeps its previous value, starting from "GameDefault" and "Unknown".
	 */
	private String mConfigOrigin = "GameDefault";
	private String mConfigLocation = "Unknown";
    /**
     * Static and shared by every AdLogic instance. While it is null, the country and continent
     * used for lookups are null too.
     */
    public static Location lastLocation = null;

	// construct the AdLogic with existing configuration params
	public AdLogic(String adConfigUrl) { 
		if (L.isEnabled()) {
			L.d("Initializing Ad Logic with Config URL: %s", adConfigUrl);
		}
		
		mIdsToAdProvidersMap = new HashMap<String, BaseAdProvider>();
		mConfigChangedListener = new ConfigChangedListener();
		
		mLastSavedVideoProviderIndex = 0;
		mLastSavedIncentivisedVideoProviderIndex = 0;
		mLastSavedInterstitialProviderIndex = 0;
        mLastSavedBannerProviderIndex = 0;
		
		mLock = new Object();
		
		// Both branches start with empty default lists that register fills. Only the configuration
		// class differs, and the mock one receives the null URL.
		if (null != adConfigUrl) {

			mDefaultVideoProvidersIds = new ArrayList<String>();
			mDefaultIncentivisedVideoProvidersIds = new ArrayList<String>();
			mDefaultInterstitialProvidersIds = new ArrayList<String>();
			mDefaultBannerProvidersIds = new ArrayList<String>();
			
			mAdConfiguration = new FileAdConfiguration(adConfigUrl, mConfigChangedListener);
		} else {
			
			if (L.isEnabled()) {
				L.d("Using Mock Ad configuration");
			}
			
			mAdConfiguration = new MockAdConfiguration(adConfigUrl);
			// default providers will be automatically added when registering (the default behavior)
			mDefaultVideoProvidersIds = new ArrayList<String>();
			mDefaultIncentivisedVideoProvidersIds = new ArrayList<String>();
			mDefaultInterstitialProvidersIds = new ArrayList<String>();
			mDefaultBannerProvidersIds = new ArrayList<String>(); 
		}
		
		// Loads the configured lists before any provider is registered. This works because the
		// lists hold only ids, and the map is consulted only at search time.
		initAdLogic();
	}
	
	/**
	 * Delegates to the configuration. If it picks up a change, it reaches initAdLogic through
	 * mConfigChangedListener.
	 */
	public void syncConfiguration() {
		this.mAdConfiguration.syncConfiguration();
	}
	
	/**
	 * called when the configuration changes
	 */
	public void initAdLogic() {
		// Holding the lock means a concurrent getter sees either the old set of lists or the
		// complete new set.
		synchronized (mLock) {
			if (L.isEnabled()) {
				L.d("Initializing Provider IDs used according to config map");
			}
						
			//clear existing data
			if (mVideoProvidersIds != null) {
				mVideoProvidersIds = null;
			}
			
			if (mIncentivisedVideoProvidersIds != null) {
				mIncentivisedVideoProvidersIds = null;
			}
			
			if (mBannerProvidersIds != null) {
				mBannerProvidersIds = null;
			}
			
			if (mInterstitialProvidersIds != null) {
				mInterstitialProvidersIds = null;
			}
			
			// The OS is always "ANDROID". Country and continent come from the static lastLocation
			// and may be null.
			String os = getUserOS();
			String country = getUserCountry();
			String continent = getUserContinent();
					
			//load all the providers IDs for each ad media type according to the configuration
			mVideoProvidersIds = loadOrderedProviderIds("VIDEO", os, country, continent);
			mIncentivisedVideoProvidersIds = loadOrderedProviderIds("INCENTIVISED_VIDEO", os, country, continent);
			mInterstitialProvidersIds = loadOrderedProviderIds("INTERSTITIAL", os, country, continent);
			// Banner is loaded last, so when it has a matching entry, mConfigOrigin and
			// mConfigLocation describe the banner lookup.
			mBannerProvidersIds = loadOrderedProviderIds("BANNER", os, country, continent);
		}	
	}

	// loads the ids of the providers that are configured for the media type and pre specified
	private List<String> loadOrderedProviderIds(String mediaType, String os, String country, String continent) {
		
		if (L.isEnabled()) {
			L.d("Initializing providers for - Type: %s , OS: %s Country: %s, Continent: %s", mediaType, os, country, continent);
		}
		
		// Stays empty if the configuration map is null. The getters then treat the type as
		// configured empty and return null.
		List<String> orderedProviderIds = new ArrayList<String>();
		
		// retrieve the configuration map from the file
		Map<AdConfigurationParameters, List<String>> configMap = mAdConfiguration.getAdConfigurationMap();
		
		if (configMap != null) {
			// build a key for each configuration type based on the known data (OS, Country Code and Continent Code)
	    	AdConfigurationParameters countryConfig = new AdConfigurationParameters(country, os, mediaType);
			// Three candidate keys share the OS and media type and differ only in location: the
			// country code, the continent code, then the "*" wildcard.
			AdConfigurationParameters continentConfig = new AdConfigurationParameters(continent, os, mediaType);
			AdConfigurationParameters defaultConfig = new AdConfigurationParameters("*", os, mediaType);
			
			// Precedence is country, then continent, then "*". For example, with country "US" and
			// entries for both "US" and "*", only the "US" list is used.
			List<String> countryProvidersIds = configMap.get(countryConfig);
			List<String> continentProvidersIds = configMap.get(continentConfig);
			List<String> defaultProvidersIds = configMap.get(defaultConfig);
			
			// check that there is a match of configurations
			if (countryProvidersIds != null) {
				
				// we have an entry in our config map for Country specific configuration
				if (L.isEnabled()) {
					L.d("Loading providers based on country.");
				}
				
				mConfigOrigin = "Country";
				mConfigLocation = country;
				// Copies into a new list, so later changes to the configuration map's lists do not
				// alter this one.
				orderedProviderIds.addAll(countryProvidersIds);
				
			} else if (continentProvidersIds != null) {
				
				// we have an entry in our config map for Continent specific configuration
				if (L.isEnabled()) {
					L.d("Loading providers based on continent.");
				}
				
				mConfigOrigin = "Continent";
				mConfigLocation = continent;
				orderedProviderIds.addAll(continentProvidersIds);
				
			} else if (defaultProvidersIds != null) {
				
				// we have an entry in our config map for Default configuration
				if (L.isEnabled()) {
					L.d("Loading providers based on default entries.", "Ads_Management");
				}
				
				mConfigOrigin = "Default";
				mConfigLocation = "*";
				orderedProviderIds.addAll(defaultProvidersIds);
			} else {
				if (L.isEnabled()) {
					L.e("No default entries available! Check the config file. (Using bootstrap configuration...)");
				}
				// Null, unlike an empty list, makes the getters fall back to every registered
				// provider of that type.
				orderedProviderIds = null;
			}
		}
		
		return orderedProviderIds;
	}

	/**
	 * Returns the first video provider, starting at the saved cursor, that passes the filter and
	 * has a cached video. Returns null if the configured list is empty. Otherwise throws
	 * ProviderUnavailableException when no provider qualifies.
	 */
	public VideoAdProvider getVideoAdProvider(VideoAdsFilter filter, String placementAnalytic, boolean reportDisplayAdAnalytic) throws ProviderUnavailableException {
		VideoAdProvider provider = null;
		
		synchronized (mLock) {
			
			List<String> listOfProviders;
			
			// A configured empty list short-circuits with null. A null list switches to the
			// registration-order defaults.
			if (mVideoProvidersIds != null) {
				if (mVideoProvidersIds.isEmpty()) {
					if (L.isEnabled()) {
						L.d("Video providers list configured to be empty. Skipping...");
					}
					return null;
				}
				if (L.isEnabled()) {
					L.d("Searching for an available video ad provider...");
				}
				listOfProviders = mVideoProvidersIds;
			} else {
				if (L.isEnabled()) {
					L.d("Video providers not initialized from config file. Searching for any available registered provider...");
				}
				listOfProviders = mDefaultVideoProvidersIds;
			}
			
			// Wraps the cursor back into the list, which may also have shrunk since the last call.
			// With no IDs at all, the loop does not run and the exception below is thrown.
			if (mLastSavedVideoProviderIndex >= listOfProviders.size()) {
				mLastSavedVideoProviderIndex = listOfProviders.isEmpty() ? 0 : mLastSavedVideoProviderIndex % listOfProviders.size();
			}
			// Visits each position exactly once, starting at the cursor. With ids [A, B, C] and
			// cursor 2, the order is C, A, B.
			for (int i = 0; i < listOfProviders.size(); ++i) {
				int correctIndex = mLastSavedVideoProviderIndex % listOfProviders.size();
				// Priority is the provider's 1-based position in the list, not the order in which
				// it was checked. In the example above, C reports priority 3 although it was
				// checked first.
				int priority = correctIndex + 1;
				String mapKey = listOfProviders.get(correctIndex) + "_Video";
				VideoAdProvider p = (VideoAdProvider) mIdsToAdProvidersMap.get(mapKey);
				
				if (p != null) {
					if (L.isEnabled()) {
						L.d("Checking provider: %s", p.getId());
					}
				    // After an accepted provider the cursor moves one past it, and the break skips
				    // the increment at the loop's end. So with [A, B, C] and cursor 0, choosing A
				    // leaves the cursor at 1, and the next call starts with B.
				    if (filter.accept(p) && p.hasCachedVideoAd()) {
				    	if (L.isEnabled()) {
				    		L.d("Provider accepted: %s", p.getId());
				    	}
				    	provider = p;
				    	++mLastSavedVideoProviderIndex;
				    	break;
				    } else if (!filter.accept(p) && reportDisplayAdAnalytic) {
				    	String reason = "NotApplicable";
				    	AdManager.report("DisplayAd/Result=" + reason 
				    			+ "/Priority=" + priority + placementAnalytic
								+ "/MediaType=" + "Video"
								+ "/AdProvider=" + p.getId());
				    } else if (!p.hasCachedVideoAd() && reportDisplayAdAnalytic) {
				    	String reason = "NotCached";
				    	AdManager.report("DisplayAd/Result=" + reason 
				    			+ "/Priority=" + priority + placementAnalytic
								+ "/MediaType=" + "Video"
								+ "/AdProvider=" + p.getId());
				    }
				} else if (L.isEnabled()) {
					L.e("Provider Key doesn't exist: %s. Please check config file.", mapKey);
				}
				++mLastSavedVideoProviderIndex;
			}
			
			// Reached when every position was checked without a match, or when the fallback
			// default list is empty and the loop never ran.
			if (null == provider) {
				throw new ProviderUnavailableException("None of the valid providers are available");
			}
			
		}
		return provider;
	}
	
	/**
	 * Same search as getVideoAdProvider, over the incentivised list, its own cursor and the
	 * "_IncentivisedVideo" key suffix. Providers need a cached incentivised video to qualify.
	 */
	public IncentivisedVideoAdProvider getIncentivisedVideoAdProvider(IncentivisedVideoAdsFilter filter, String placementAnalytic, boolean reportDisplayAdAnalytic) throws ProviderUnavailableException {
		IncentivisedVideoAdProvider provider = null;
		
		synchronized (mLock) {
			
			List<String> listOfProviders;
			
			if (mIncentivisedVideoProvidersIds != null) {
				if (mIncentivisedVideoProvidersIds.isEmpty()) {
					if (L.isEnabled()) {
						L.d("Incentivised video providers list configured to be empty. Skipping...");
					}
					return null;
				}
				if (L.isEnabled()) {
					L.d("Searching for an available incentivised video ad provider...");
				}
				listOfProviders = mIncentivisedVideoProvidersIds;
			} else {
				if (L.isEnabled()) {
					L.d("Incentivised video providers not initialized from config file. Searching for any available registered provider...");
				}
				listOfProviders = mDefaultIncentivisedVideoProvidersIds;
			}
			
			if (mLastSavedIncentivisedVideoProviderIndex >= listOfProviders.size()) {
				mLastSavedIncentivisedVideoProviderIndex = listOfProviders.isEmpty() ? 0 : mLastSavedIncentivisedVideoProviderIndex % listOfProviders.size();
			}
			for (int i = 0; i < listOfProviders.size(); ++i) {
				int correctIndex = mLastSavedIncentivisedVideoProviderIndex % listOfProviders.size();
				int priority = correctIndex + 1;
				String mapKey = listOfProviders.get(correctIndex) + "_IncentivisedVideo";
				IncentivisedVideoAdProvider p = (IncentivisedVideoAdProvider) mIdsToAdProvidersMap.get(mapKey);
				
				if (p != null) {
					if (L.isEnabled()) {
						L.d("Checking provider: %s", p.getId());
					}
				    if (filter.accept(p) && p.hasCachedIncentivisedVideoAd()) {
				    	if (L.isEnabled()) {
				    		L.d("Provider accepted: %s", p.getId());
				    	}
				    	provider = p;
				    	++mLastSavedIncentivisedVideoProviderIndex;
				    	break;
				    } else if (!filter.accept(p) && reportDisplayAdAnalytic) {
				    	String reason = "NotApplicable";
				    	AdManager.report("DisplayAd/Result=" + reason 
				    			+ "/Priority=" + priority + placementAnalytic
								+ "/MediaType=" + "IncentivisedVideo"
								+ "/AdProvider=" + p.getId());
				    } else if (!p.hasCachedIncentivisedVideoAd() && reportDisplayAdAnalytic) {
				    	String reason = "NotCached";
				    	AdManager.report("DisplayAd/Result=" + reason 
				    			+ "/Priority=" + priority + placementAnalytic
								+ "/MediaType=" + "IncentivisedVideo"
								+ "/AdProvider=" + p.getId());
				    }
				} else if (L.isEnabled()) {
					L.e("Provider Key doesn't exist: %s. Please check config file.", mapKey);
				}
				++mLastSavedIncentivisedVideoProviderIndex;
			}
			
			if (null == provider) {
				throw new ProviderUnavailableException("None of the valid providers are available");
			}
			
		}
		return provider;
	}
	
	/**
	 * Same search as getVideoAdProvider, over the interstitial list, its own cursor and the
	 * "_Interstitial" suffix, with hasCachedInterstitial as the readiness check.
	 */
	public InterstitialProvider getInterstitialProvider(InterstitialFilter filter, String placementAnalytic, boolean reportDisplayAdAnalytic) throws ProviderUnavailableException {
		InterstitialProvider provider = null;
		
		synchronized (mLock) {
			
			List<String> listOfProviders;
			
			if (mInterstitialProvidersIds != null) {
				if (mInterstitialProvidersIds.isEmpty()) {
					if (L.isEnabled()) {
						L.d("Interstitial providers list configured to be empty. Skipping...");
					}
					return null;
				}
				if (L.isEnabled()) {
					L.d("Searching for an available interstitial provider...");
				}
				listOfProviders = mInterstitialProvidersIds;
			} else {
				if (L.isEnabled()) {
					L.d("Interstitial providers not initialized from config file. Searching for any available registered provider...");
				}
				listOfProviders = mDefaultInterstitialProvidersIds;
			}
			
			if (mLastSavedInterstitialProviderIndex >= listOfProviders.size()) {
				mLastSavedInterstitialProviderIndex = listOfProviders.isEmpty() ? 0 : mLastSavedInterstitialProviderIndex % listOfProviders.size();
			}
			for (int i = 0; i < listOfProviders.size(); ++i) {
				int correctIndex = mLastSavedInterstitialProviderIndex % listOfProviders.size();
				int priority = correctIndex + 1;
				String mapKey = listOfProviders.get(correctIndex) + "_Interstitial";
				InterstitialProvider p = (InterstitialProvider) mIdsToAdProvidersMap.get(mapKey);
				
				if (p != null) {
					if (L.isEnabled()) {
						L.d("Checking provider: %s", p.getId());
					}
				    if (filter.accept(p) && p.hasCachedInterstitial()) {
				    	if (L.isEnabled()) {
				    		L.d("Provider accepted: %s", p.getId());
				    	}
				    	provider = p;
				    	++mLastSavedInterstitialProviderIndex;
				    	break;
				    } else if (!filter.accept(p) && reportDisplayAdAnalytic) {
				    	String reason = "NotApplicable";
				    	AdManager.report("DisplayAd/Result=" + reason 
				    			+ "/Priority=" + priority + placementAnalytic
								+ "/MediaType=" + "Interstitial"
								+ "/AdProvider=" + p.getId());
				    } else if (!p.hasCachedInterstitial() && reportDisplayAdAnalytic) {
				    	String reason = "NotCached";
				    	AdManager.report("DisplayAd/Result=" + reason 
				    			+ "/Priority=" + priority + placementAnalytic
								+ "/MediaType=" + "Interstitial"
								+ "/AdProvider=" + p.getId());
				    }
				} else if (L.isEnabled()) {
					L.e("Provider Key doesn't exist: %s. Please check config file.", mapKey);
				}
				++mLastSavedInterstitialProviderIndex;
			}
			
			if (null == provider) {
				throw new ProviderUnavailableException("None of the valid providers are available");
			}
			
		}
		return provider;
	}
	
	/**
	 * Same search as getVideoAdProvider, over the banner list, its own cursor and the "_Banner"
	 * suffix. Unlike the other getters, a missing provider key is logged at debug level.
	 */
	public BannerProvider getBannerProvider(BannerFilter filter, String placementAnalytic, boolean reportDisplayAdAnalytic) throws ProviderUnavailableException {
		BannerProvider provider = null;
		
		synchronized (mLock) {
			
			List<String> listOfProviders;
			
			if (mBannerProvidersIds != null) {
				if (mBannerProvidersIds.isEmpty()) {
					if (L.isEnabled()) {
						L.d("%s - Banner providers list configured to be empty. Skipping...", "Ads_Management");
					}
					return null;
				}
				if (L.isEnabled()) {
					L.d("%s - Searching for an available banner provider...", "Ads_Management");
				}
				listOfProviders = mBannerProvidersIds;
			} else {
				if (L.isEnabled()) {
					L.d("%s - Banner providers not initialized from config file. Searching for any available registered provider...", "Ads_Management");
				}
				listOfProviders = mDefaultBannerProvidersIds;
			}
			
			if (mLastSavedBannerProviderIndex >= listOfProviders.size()) {
				mLastSavedBannerProviderIndex = listOfProviders.isEmpty() ? 0 : mLastSavedBannerProviderIndex % listOfProviders.size();
			}
			for (int i = 0; i < listOfProviders.size(); ++i) {
				int correctIndex = mLastSavedBannerProviderIndex % listOfProviders.size();
				int priority = correctIndex + 1;
				String mapKey = listOfProviders.get(correctIndex) + "_Banner";
				BannerProvider p = (BannerProvider) mIdsToAdProvidersMap.get(mapKey);
				
				if (p != null) {
					if (L.isEnabled()) {
						L.d("%s - Checking provider: %s", "Ads_Management", p.getId());
					}
				    if (filter.accept(p) && p.hasCachedBanner()) {
				    	if (L.isEnabled()) {
				    		L.d("%s - Provider accepted %s", "Ads_Management", p.getId());
				    	}
				    	provider = p;
				    	++mLastSavedBannerProviderIndex;
				    	break;
				    } else if (!filter.accept(p) && reportDisplayAdAnalytic) {
				    	String reason = "NotApplicable";
				    	AdManager.report("DisplayAd/Result=" + reason 
				    			+ "/Priority=" + priority + placementAnalytic
								+ "/MediaType=" + "Banner"
								+ "/AdProvider=" + p.getId());
				    } else if (!p.hasCachedBanner() && reportDisplayAdAnalytic) {
				    	String reason = "NotCached";
				    	AdManager.report("DisplayAd/Result=" + reason 
				    			+ "/Priority=" + priority + placementAnalytic
								+ "/MediaType=" + "Banner"
								+ "/AdProvider=" + p.getId());
				    }
				} else if (L.isEnabled()) {
					L.d("%s - Provider Key doesn't exist: %s. Please check config file.", "Ads_Management", mapKey);
				}
				++mLastSavedBannerProviderIndex;
			}
			
			if (null == provider) {
				throw new ProviderUnavailableException("None of the valid providers are available");
			}
			
		}
		return provider;
	}
	
	/**
	 * Inner class, so it can rebuild this AdLogic's lists. The cursors are not reset, and the next
	 * search wraps them into the new list's size.
	 */
	public class ConfigChangedListener {
		public void onConfigChanged () {
			if (L.isEnabled()) {
				L.d("onConfigChanged listener - Config has changed! Re-initializing Ad Logic.");
			}
			initAdLogic();
		}
	}
	
	
	private String getUserCountry() {
        String countryCode = null;
        // Reads the static field once, so a concurrent change cannot null it between the check and
        // the call.
        Location location = lastLocation;
        if (location != null){
            countryCode = location.getmCountryCode();
        }
		return countryCode;

	}
	private String getUserContinent() {
        String continent = null;
        // Same single read of lastLocation as in getUserCountry.
        Location location = lastLocation;
        if (location != null){
            continent = location.getmContinentCode();
        }
		return continent;
	}
	private String getUserOS() {		
		return "ANDROID";
	}

	/**
	 * Registering the same id again replaces its map entry but appends the id to the default list
	 * a second time. In fallback mode that provider is then checked twice per search.
	 */
	public void register(BannerProvider adProvider) {
		mIdsToAdProvidersMap.put(adProvider.getId() + "_Banner", adProvider);
		mDefaultBannerProvidersIds.add(adProvider.getId());
	}

	/**
	 * Makes the provider findable under "_Video" and adds its id to the video fallback list.
	 */
	public void register(VideoAdProvider adProvider) {
		mIdsToAdProvidersMap.put(adProvider.getId() + "_Video", adProvider);
		mDefaultVideoProvidersIds.add(adProvider.getId());
	}

	/**
	 * Makes the provider findable under "_IncentivisedVideo" and adds its id to the incentivised
	 * fallback list.
	 */
	public void register(IncentivisedVideoAdProvider adProvider) {
		mIdsToAdProvidersMap.put(adProvider.getId() + "_IncentivisedVideo", adProvider);
		mDefaultIncentivisedVideoProvidersIds.add(adProvider.getId());
	}

	/**
	 * Makes the provider findable under "_Interstitial" and adds its id to the interstitial
	 * fallback list.
	 */
	public void register(InterstitialProvider adProvider) {
		mIdsToAdProvidersMap.put(adProvider.getId() + "_Interstitial", adProvider);
		mDefaultInterstitialProvidersIds.add(adProvider.getId());
	}
	
	/**
	 * A provider registered for several media types sits in the map once per type. The contains
	 * check, which uses equals, keeps one copy, in the map's iteration order.
	 */
	public List<BaseAdProvider> getRegisteredProviders() {
		List<BaseAdProvider> providers = new ArrayList<BaseAdProvider>();
		Collection<BaseAdProvider> registeredProviders = mIdsToAdProvidersMap.values();
		
		for (BaseAdProvider currentProvider : registeredProviders) {
			if (!providers.contains(currentProvider)) {
				providers.add(currentProvider);
			}
		}
		
		return providers;
	}
	
	/**
	 * One of "GameDefault", "Country", "Continent" or "Default", as last set by
	 * loadOrderedProviderIds.
	 */
	public String getConfigurationOrigin() {
		return mConfigOrigin;
	}

	public String getConfigurationId() {
		return mAdConfiguration.getId();
	}
	
	/**
	 * The country or continent code that matched, "*" for the wildcard, or "Unknown" if nothing
	 * has matched yet.
	 */
	public String getSelectedLocation() {
		return mConfigLocation;
	}

	public AdConfiguration getAdConfig() {
		return mAdConfiguration;
	}
}
