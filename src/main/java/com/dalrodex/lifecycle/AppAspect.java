/*
 * Runs after every Application subclass's onCreate and performs the kit's pre-create setup once
 * per process. It skips any process that the ad wrapper identifies as its service process. A
 * static flag guards against repeated Application creation in the same process, and a repeat is
 * only logged.
 */
package com.dalrodex.lifecycle;

import android.app.Application;
import android.util.Log;

import com.dalrodex.adience.AdienceWrapper;
import com.dalrodex.facebook.FacebookWrapper;
import com.dalrodex.playscapeapp.DalrodexStartup;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class AppAspect {

	private static boolean sDidAppCall = false;

	@Around("execution(void android.app.Application+.onCreate())")
	public void adviceOnCreate(ProceedingJoinPoint pjp) throws Throwable {
		pjp.proceed();

		Application app = (Application) pjp.getThis();

		Log.e("KDG", "Application_app: " + app.toString());

		// Returning here means neither the version check nor onPreCreate runs in that process.
		if (AdienceWrapper.getInstance().isServiceProcess(app)) {
			return;
		}

		if (sDidAppCall) {
			Log.e("KDG", "Application. Already called!!!");
		} else {
			// The flag is set before the setup calls, so even if they throw, a later call will not
			// repeat them.
			sDidAppCall = true;
			FacebookWrapper.checkIfSupportFbVersion();
			DalrodexStartup.getInstance().onPreCreate(app);
		}
	}

	// Singleton instance and its accessor, as ajc generates them for the woven callers.
	private static final AppAspect INSTANCE = new AppAspect();

	public static AppAspect aspectOf() {
		return INSTANCE;
	}

}
