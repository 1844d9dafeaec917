package com.dalrodex.ads;

import android.content.Intent;
import android.os.Bundle;

import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.L;

import java.util.ArrayList;

/**
 * A class that hold Activity life cycle listeners and manages their notification
 */
public class ActivityLifeCycleListenersHolder {
    private static final String TAG = ActivityLifeCycleListenersHolder.class.getSimpleName();
    /**
     * A container for the ActivityLifeCycleListener
     */
    private ArrayList<ActivityLifeCycle> mLifeCycleListeners;

    /**
     * This defines the different life cycle events that can be reported to the listeners
     */
    public enum LifeCycleEvent {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY, BACK_PRESSED, NEW_INTENT, ACTIVITY_RESULT, SAVE_INSTANCE_STATE;
    }

    /**
     * A basic holder class for life cycle data
     */
    public static class LifeCycleBundle {
        public Bundle instanceState;
        public Intent data;
        public int resultCode;
        public int requestCode;

        public LifeCycleBundle(Bundle instanceState) {
            this.instanceState = instanceState;
        }

        public LifeCycleBundle(Intent data) {
            this.data = data;
        }

        public LifeCycleBundle(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public ActivityLifeCycleListenersHolder() {
        mLifeCycleListeners = new ArrayList<ActivityLifeCycle>();
    }

    /**
     * Adds an {@link com.dalrodex.lifecycle.ActivityLifeCycle} object to listen for life cycle events on this activity
     *
     * @param listener
     */
    public void addListener(ActivityLifeCycle listener) {
        // Duplicates are kept. A listener added twice is notified twice per event.
        mLifeCycleListeners.add(listener);
    }

    /**
     * Removes an {@link com.dalrodex.lifecycle.ActivityLifeCycle} object from listening for life cycle events on this activity
     *
     * @param listener
     * @return true if the object was removed, and false otherwise.
     */
    public boolean removeListener(ActivityLifeCycle listener) {
        // Removes only the first equal occurrence per call.
        return mLifeCycleListeners.remove(listener);
    }

    /**
     * Go over all the ActivityLifeCycle listeners and notifies them about the respective life cycle event
     *
     * @param event the life cycle event to report to the listeners (on, pause, destroy, etc.)
     * @param data  relevant data for the corresponding event (savedInstanceState, activity request code, etc.)
     */
    public void notifyAllLifeCycleListeners(LifeCycleEvent event, LifeCycleBundle data) {
        if (mLifeCycleListeners != null) {
            // Listeners are notified in the order they were added. Adding or removing a listener
            // from inside a callback during this loop makes the ArrayList iterator throw
            // ConcurrentModificationException.
            for (ActivityLifeCycle listener : mLifeCycleListeners) {
                // data is dereferenced only for CREATE, NEW_INTENT, ACTIVITY_RESULT and
                // SAVE_INSTANCE_STATE. The other events may pass null.
                switch (event) {
                    case CREATE:
                        // Only onCreate is guarded. A failing listener is logged and the remaining
                        // ones still get onCreate. For every other event, an exception reaches the
                        // caller and later listeners are skipped.
                        try {
                            listener.onCreate(data.instanceState);
                        } catch (Exception e) {
                            L.e(TAG, "Got an exception in onCreate method: " + e);
                        }
                        break;
                    case START:
                        listener.onStart();
                        break;
                    case RESUME:
                        listener.onResume();
                        break;
                    case PAUSE:
                        listener.onPause();
                        break;
                    case STOP:
                        listener.onStop();
                        break;
                    case DESTROY:
                        listener.onDestroy();
                        break;
                    case BACK_PRESSED:
                        listener.onBackPressed();
                        break;
                    case NEW_INTENT:
                        listener.onNewIntent(data.data);
                        break;
                    case ACTIVITY_RESULT:
                        listener.onActivityResult(data.requestCode, data.resultCode, data.data);
                        break;
                    case SAVE_INSTANCE_STATE:
                        listener.onSaveInstanceState(data.instanceState);
                        break;
                }
            }
        }
    }
}
