/*
 * Keeps one GCM registration id in private preferences. registerIfNeeded returns at once when an
 * id is stored; otherwise it starts a RegisterTask that registers with the project number on a
 * background thread, commits the id and reports to the delegate on the main thread. The delegate
 * must be set before a registration finishes, since onPostExecute calls it without a check.
 */
package com.dalrodex.utils.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalrodex.gcm.services.IAppProvider;
import com.dalrodex.gcm.services.IGCMInitializer;
import com.dalrodex.utils.L;

import java.io.IOException;

/**
 * Registers the app with GCM under the project number when no registration id is kept yet, keeps
 * the id in the "GCMPrefs" SharedPreferences and tells its delegate, on the main thread.
 */
public class GcmHelper implements IGCMInitializer {

    private static final String SHARED_PREFERENCE_NAME = "GCMPrefs";
    private static final String PROPERTY_REG_ID = "registration_id";

    private Context mContext;
    private String mGcmProjectNumber;
    private SharedPreferences mPreferences;
    private IGCMDelegate mDelegate;

    public GcmHelper(Context context, String gcmProjectNumber, IAppProvider appProvider) {
        mContext = context;
        mGcmProjectNumber = gcmProjectNumber;
        mPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void setGCMDelegate(IGCMDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void registerIfNeeded() {
        // An empty string, the default of getGCMId, means not registered yet.
        if (!TextUtils.isEmpty(getGCMId())) {
            L.d("GCM: already registered, id=%s", getGCMId());
            return;
        }
        new RegisterTask().execute();
    }

    @Override
    public String getGCMId() {
        return mPreferences.getString(PROPERTY_REG_ID, "");
    }

    private class RegisterTask extends AsyncTask<Void, Void, String> {

        private IOException mError;

        @Override
        protected String doInBackground(Void... params) {
            try {
                String registrationId = GoogleCloudMessaging.getInstance(mContext).register(mGcmProjectNumber);
                // commit writes synchronously on this worker thread, so getGCMId already returns
                // the new id when the delegate is told.
                mPreferences.edit().putString(PROPERTY_REG_ID, registrationId).commit();
                return registrationId;
            } catch (IOException e) {
                // Kept for onPostExecute, which AsyncTask runs on the main thread after
                // doInBackground. Nothing is stored on failure, so the next registerIfNeeded tries
                // again.
                mError = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String registrationId) {
            if (mError != null) {
                L.e(mError, "GCM: registration with sender %s failed", mGcmProjectNumber);
                // The flag is true only when the failure message equals
                // ERROR_SERVICE_NOT_AVAILABLE.
                mDelegate.onErrorRegistration(
                        GoogleCloudMessaging.ERROR_SERVICE_NOT_AVAILABLE.equals(mError.getMessage()));
            } else {
                mDelegate.onNewGCMRegistration(registrationId);
            }
        }
    }
}
