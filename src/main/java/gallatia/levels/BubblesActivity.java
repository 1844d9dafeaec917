/*
 * Runs the game's main screen and passes each lifecycle callback, activity result and new intent
 * to ActivityAspect advice, together with a join point that describes the call. The static block
 * loads the native library and builds one static join-point description per method before any
 * instance exists; each callback pairs that description with the activity and its arguments.
 * onCreate works differently: it wraps onCreateBody in a closure that the advice runs, so setup
 * happens inside the advice. onCreateBody fills the static fields that HasInternetConnection and
 * onActivityResult read later.
 */
package gallatia.levels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dalrodex.lifecycle.ActivityAspect;
import com.facebook.CallbackManager;
import com.google.android.gms.common.api.GoogleApiClient;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The game's main activity. Its lifecycle methods run through ActivityAspect advice, which hands
 * them on to the SDK.
 */
public class BubblesActivity extends Activity {

	static {
		System.loadLibrary("game");
		// The join-point descriptions must exist before any lifecycle method passes one to
		// Factory.makeJP, and a static initializer sets them before any instance exists.
		initJoinPoints();
	}

	/**
	 * Each onCreateBody sets this field, so it holds the most recently created instance. Static
	 * helpers read it and need onCreate to have run first.
	 */
	public static BubblesActivity _activity;
	/**
	 * onCreateBody replaces this on every create, and onActivityResult hands results to it before
	 * the advice sees them.
	 */
	public static CallbackManager callbackManager;
	// The data of the launch intent, e.g. a Facebook request link with request_ids.
	public static Uri target;

	Facebook facebook;
	GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The body, with super.onCreate, runs when the around advice proceeds.
		try {
			// The closure carries this, the saved state and the join point in the order that
			// BubblesActivity$AjcClosure1.run unpacks them. The advice also receives the bundle as
			// a plain argument.
			ActivityAspect.aspectOf().adviceOnCreateCommon(
					new BubblesActivity$AjcClosure1(
							new Object[] { this, savedInstanceState, Factory.makeJP(onCreateJoinPoint,
									this, this, savedInstanceState) }).linkClosureAndJoinPoint(69648), savedInstanceState);
		} catch (Throwable t) {
			// rethrow passes any throwable on unchanged, checked ones included, and never returns.
			// The throw keyword only marks for Java that the method ends here.
			throw rethrow(t);
		}
	}

	// Original onCreate body, run when the aspect advice proceeds.
	void onCreateBody(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		setContentView(new FrameLayout(this));
		facebook = new Facebook();
		callbackManager = CallbackManager.Factory.create();
		mGoogleApiClient = new GoogleApiClient.Builder(this).build();
		// This is null when the launch intent carries no data.
		target = getIntent().getData();
	}

	@Override
	protected void onStart() {
		// Each lifecycle method below lets the platform act first through super. It then gives the
		// advice a join point built from the static description, with this as both the this and
		// the target object.
		super.onStart();
		ActivityAspect.aspectOf().adviceOnStart(Factory.makeJP(onStartJoinPoint, this, this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityAspect.aspectOf().adviceOnResume(Factory.makeJP(onResumeJoinPoint, this, this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityAspect.aspectOf().adviceOnPause(Factory.makeJP(onPauseJoinPoint, this, this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityAspect.aspectOf().adviceOnStop(Factory.makeJP(onStopJoinPoint, this, this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityAspect.aspectOf().adviceOnDestroy(Factory.makeJP(onDestroyJoinPoint, this, this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The advice gets outState after super has filled it, both inside the join point's
		// arguments and as a direct parameter.
		ActivityAspect.aspectOf().adviceOnSaveInstanceState(
				Factory.makeJP(onSaveInstanceStateJoinPoint, this, this, outState), outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// When a method has several parameters, they go to makeJP as an array in their declared
		// order.
		ActivityAspect.aspectOf().adviceOnActivityResult(
				Factory.makeJP(onActivityResultJoinPoint, this, this, new Object[] { requestCode, resultCode, data }),
				requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ActivityAspect.aspectOf().adviceOnNewIntent(intent, Factory.makeJP(onNewIntentJoinPoint, this, this, intent));
	}

	public static boolean HasInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as no
		// connection.
		return info != null && info.isConnected();
	}

	// Rethrows any throwable from the aspect advice without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static JoinPoint.StaticPart onCreateJoinPoint;
	private static JoinPoint.StaticPart onStartJoinPoint;
	private static JoinPoint.StaticPart onResumeJoinPoint;
	private static JoinPoint.StaticPart onPauseJoinPoint;
	private static JoinPoint.StaticPart onStopJoinPoint;
	private static JoinPoint.StaticPart onDestroyJoinPoint;
	private static JoinPoint.StaticPart onSaveInstanceStateJoinPoint;
	private static JoinPoint.StaticPart onActivityResultJoinPoint;
	private static JoinPoint.StaticPart onNewIntentJoinPoint;

	private static JoinPoint.StaticPart execution(Factory factory, String name, String paramTypes, String paramNames, int line) {
		// Each description is the execution of a void method of this class. The parameter types
		// and names are colon-separated strings, and both are empty when the method takes no
		// parameters.
		return factory.makeSJP("method-execution", factory.makeMethodSig("4", name,
				"gallatia.levels.BubblesActivity", paramTypes, paramNames, "", "void"), line);
	}

	private static void initJoinPoints() {
		Factory factory = new Factory("BubblesActivity.java", BubblesActivity.class);
		onCreateJoinPoint = execution(factory, "onCreate", "android.os.Bundle", "savedInstanceState", 40);
		onStartJoinPoint = execution(factory, "onStart", "", "", 64);
		onResumeJoinPoint = execution(factory, "onResume", "", "", 70);
		onPauseJoinPoint = execution(factory, "onPause", "", "", 76);
		onStopJoinPoint = execution(factory, "onStop", "", "", 82);
		onDestroyJoinPoint = execution(factory, "onDestroy", "", "", 88);
		onSaveInstanceStateJoinPoint = execution(factory, "onSaveInstanceState", "android.os.Bundle", "outState", 94);
		onActivityResultJoinPoint = execution(factory, "onActivityResult", "int:int:android.content.Intent",
				"requestCode:resultCode:data", 101);
		onNewIntentJoinPoint = execution(factory, "onNewIntent", "android.content.Intent", "intent", 109);
	}
}
