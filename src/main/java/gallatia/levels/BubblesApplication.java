/*
 * Sets up the Android Application so that its onCreate runs through an AspectJ around advice. The
 * advice gets a closure holding this instance and a join point built from a static part prepared
 * at class load, and proceeding calls onCreateBody. The class also creates one analytics Tracker
 * per TrackerName on first request and caches it. It can also report whether the installed package
 * has been updated since first install.
 */
package gallatia.levels;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dalrodex.lifecycle.AppAspect;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BubblesApplication extends Application {

	public static int GENERAL_TRACKER = 0;
	static {
		// onCreateJoinPoint, declared below with no initializer, keeps the value set here. An
		// initializer on it would overwrite this, because static initializers run in text order.
		initJoinPoints();
	}
	private static final String PROPERTY_ID = "UA-00000000-0";
	private static final String TAG = "BubblesApplication";

	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		try {
			// The closure state is {this, join point}, which matches the indexes that
			// AjcClosure1.run reads back.
			AppAspect.aspectOf().adviceOnCreate(
					new BubblesApplication$AjcClosure1(
							new Object[] { this, Factory.makeJP(onCreateJoinPoint,
									this, this) }).linkClosureAndJoinPoint(69648));
		} catch (Throwable t) {
			// The unchecked cast in rethrow is erased, so the original throwable leaves unchanged
			// and unwrapped.
			throw rethrow(t);
		}
	}

	/**
	 * Synchronized so two callers cannot both miss the cache and create two trackers for one name.
	 * APP_TRACKER is built from the XML resource, and any other name from PROPERTY_ID.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(R.xml.app_tracker);
			} else {
				t = analytics.newTracker(PROPERTY_ID);
			}

			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	/**
	 * Equal install and update times mean the package was never updated. A failed lookup leaves
	 * the result false.
	 */
	public boolean isInstallFromUpdate() {
		boolean is = false;
		long install_time = 0;
		long update_time = 0;
		try {
			install_time = getPackageManager().getPackageInfo(
					getPackageName(), 0).firstInstallTime;
			update_time = getPackageManager().getPackageInfo(
					getPackageName(), 0).lastUpdateTime;
			if (install_time != update_time) {
				is = true;
			}
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
		return is;
	}

	// Rethrows any throwable from the aspect advice without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static JoinPoint.StaticPart onCreateJoinPoint;

		// Original onCreate body, run when the aspect advice proceeds.
		void onCreateBody(JoinPoint tjp) {
		super.onCreate();
	}
		private static void initJoinPoints() {
			Factory factory = new Factory("BubblesApplication.java", BubblesApplication.class);
			// This static part describes the execution of onCreate and is later given to
			// Factory.makeJP on each onCreate.
			onCreateJoinPoint = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onCreate",
					"gallatia.levels.BubblesApplication", "", "", "", "void"), 52);
		}
}
