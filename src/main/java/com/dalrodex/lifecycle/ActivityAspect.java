/*
 * Weaves lifecycle advice into every Activity subclass and forwards each callback of the main
 * activity to an ActivityLifeCycle object. The onCreate advice first runs the activity's own
 * onCreate and calls the startup singleton's onCreate once per process. It then stores the
 * lifecycle object in a static field that the other advice methods use. All other advice runs
 * after the activity's own method returns, and the onDestroy advice clears the field. Two excluded
 * ad-library classes are left out of every pointcut.
 */
package com.dalrodex.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrodex.playscapeapp.DalrodexStartup;
import com.dalrodex.publishingkit.Dalrodex;
import com.dalrodex.utils.AndroidUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ActivityAspect {

	private static final int DALRODEX_PERMISSION_REQUEST_CODE = 101;
	/**
	 * Set after the first main-activity onCreate, so the startup call is not repeated when the
	 * activity is recreated.
	 */
	private static boolean sDidAppCall = false;

	/**
	 * Written only by the onCreate advice and cleared by the onDestroy advice; the other advice
	 * methods expect it to be non-null, so they rely on onCreate having run for the main activity
	 * first.
	 */
	private static ActivityLifeCycle sActivityLifeCycle;

	@Around("execution(void android.app.Activity+.onCreate(android.os.Bundle)) && args(savedInstanceState) && !execution(* com.vungle.sdk.VungleAdvert.*(..)) && !execution(* com.vungle.publisher.FullScreenAdActivity.*(..))")
	public void adviceOnCreateCommon(ProceedingJoinPoint pjp, Bundle savedInstanceState) throws Throwable {
		// The activity's own onCreate runs before the kit's, so the activity is fully set up when
		// the lifecycle object receives the saved state.
		pjp.proceed();
		// Only the activity that AndroidUtils.isMainActivity accepts is handled; any other
		// activity passes through untouched.
		if (AndroidUtils.isMainActivity(pjp)) {
			final Activity activity = (Activity) pjp.getThis();
			if (!sDidAppCall) {
				DalrodexStartup.getInstance().onCreate(activity.getApplication());
				sDidAppCall = true;
			}

			// A new lifecycle object is fetched on each main-activity creation and replaces any
			// previous one.
			sActivityLifeCycle = Dalrodex.getActivityLifeCycle(activity);
			sActivityLifeCycle.onCreate(savedInstanceState);

		}
	}

	@After("execution(void android.app.Activity+.onDestroy()) && !execution(* com.vungle.sdk.VungleAdvert.*(..)) && !execution(* com.vungle.publisher.FullScreenAdActivity.*(..))")
	public void adviceOnDestroy(JoinPoint jp) {
		if (AndroidUtils.isMainActivity(jp)) {
			sActivityLifeCycle.onDestroy();
			// Cleared so later callbacks cannot reach the destroyed activity's lifecycle object.
			sActivityLifeCycle = null;
		}
	}

	@After("execution(void android.app.Activity+.onResume()) && !execution(* com.vungle.sdk.VungleAdvert.*(..)) && !execution(* com.vungle.publisher.FullScreenAdActivity.*(..))")
	public void adviceOnResume(JoinPoint jp) {
		if (AndroidUtils.isMainActivity(jp)) {
			sActivityLifeCycle.onResume();
		}
	}

	@After("execution(void android.app.Activity+.onPause()) && !execution(* com.vungle.sdk.VungleAdvert.*(..)) && !execution(* com.vungle.publisher.FullScreenAdActivity.*(..))")
	public void adviceOnPause(JoinPoint jp) {
		if (AndroidUtils.isMainActivity(jp)) {
			sActivityLifeCycle.onPause();
		}
	}

	@After("execution(void android.app.Activity+.onStart()) && !execution(* com.vungle.sdk.VungleAdvert.*(..)) && !execution(* com.vungle.publisher.FullScreenAdActivity.*(..))")
	public void adviceOnStart(JoinPoint jp) {
		if (AndroidUtils.isMainActivity(jp)) {
			sActivityLifeCycle.onStart();
		}
	}

	@After("execution(void android.app.Activity+.onStop()) && !execution(* com.vungle.sdk.VungleAdvert.*(..)) && !execution(* com.vungle.publisher.FullScreenAdActivity.*(..))")
	public void adviceOnStop(JoinPoint jp) {
		if (AndroidUtils.isMainActivity(jp)) {
			sActivityLifeCycle.onStop();
		}
	}

	@After("execution(void android.app.Activity+.onSaveInstanceState(android.os.Bundle)) && args(outState) && !execution(* com.vungle.sdk.VungleAdvert.*(..)) && !execution(* com.vungle.publisher.FullScreenAdActivity.*(..))")
	public void adviceOnSaveInstanceState(JoinPoint jp, Bundle outState) {
		if (AndroidUtils.isMainActivity(jp)) {
			sActivityLifeCycle.onSaveInstanceState(outState);
		}
	}

	@After("execution(void android.app.Activity+.onActivityResult(int, int, android.content.Intent)) && args(requestCode, resultCode, data) && !execution(* com.vungle.sdk.VungleAdvert.*(..)) && !execution(* com.vungle.publisher.FullScreenAdActivity.*(..))")
	public void adviceOnActivityResult(JoinPoint jp, int requestCode, int resultCode, Intent data) {
		if (AndroidUtils.isMainActivity(jp)) {
			sActivityLifeCycle.onActivityResult(requestCode, resultCode, data);
		}
	}

	@After("execution(void android.app.Activity+.onNewIntent(android.content.Intent)) && args(intent) && !execution(* com.vungle.sdk.VungleAdvert.*(..)) && !execution(* com.vungle.publisher.FullScreenAdActivity.*(..))")
	public void adviceOnNewIntent(Intent intent, JoinPoint jp) {
		if (AndroidUtils.isMainActivity(jp)) {
			sActivityLifeCycle.onNewIntent(intent);
		}
	}

	// Singleton instance and its accessor, as ajc generates them for the woven callers.
	private static final ActivityAspect INSTANCE = new ActivityAspect();

	public static ActivityAspect aspectOf() {
		return INSTANCE;
	}

}
