/*
 * One method per activity callback, with the same arguments, so a caller can forward each event
 * unchanged.
 */
package com.dalrodex.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * The main activity's lifecycle, as ActivityAspect hands it on.
 */
public interface ActivityLifeCycle {

	/**
	 * The only callback allowed to throw a checked exception; callers must handle it.
	 */
	void onCreate(Bundle savedInstanceState) throws Exception;

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onSaveInstanceState(Bundle outState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent intent);

	void onBackPressed();
}
