/*
 * Supplies the device identifiers used for push registration. The subscriber id and the
 * advertising id come from helper utilities, and the Android ID comes from the secure settings
 * provider. A per-install UDID is kept in a small file under the app's private files directory.
 * getDeviceUDID reads that file first and only generates and writes a new random UUID when nothing
 * is found there, so once a write succeeds the same value is returned across calls and launches.
 */
package com.dalrodex.gcm.services.impl;

import android.content.Context;
import android.provider.Settings;

import com.dalrodex.analytics.AdvertiserIdGetter;
import com.dalrodex.gcm.services.IClientDataProvider;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.UUID;

public class ClientDataProvider implements IClientDataProvider {

	private Context mContext;

	public ClientDataProvider(Context context) {
        mContext = context;
	}

	@Override
	public String getIMSI() {
		return AndroidUtils.getSubscriberId(mContext);
	}

    @Override
    public String getAndroidID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getDeviceUDID() {
        File filesDir = mContext.getFilesDir();
        // The path is built under the app-private files directory, and both getSavedUDID and
        // generateAndStoreUDID work on this same dir/file pair.
        File dir = new File(filesDir.getAbsolutePath() + "/com/apps/dalrodex");
        File file = new File(dir, "settings");
        String udid = getSavedUDID(dir, file);
        // Null is returned for a missing directory, a missing file, a file that cannot be read, or
        // an empty file, so each of these cases leads to a new UUID.
        if (udid == null) {
            udid = generateAndStoreUDID(dir, file);
        }
        return udid;
    }

    private String generateAndStoreUDID(File dir, File file) {
        PrintWriter outWriter = null;
        String udid = UUID.randomUUID().toString();

        try {
            // The mkdirs result is ignored; if the directory cannot be created, opening the
            // FileOutputStream throws and the catch below handles it.
            dir.mkdirs();
            // writing the key to file
            outWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file))));
            outWriter.print(udid);
        } catch (IOException e) {
            // The placeholder is returned but never written, so the next getDeviceUDID call still
            // finds no saved value and tries to generate and store a UUID again.
            udid = "<value_could_not_be_set>";
            L.e(e, "could not write udid to file - using a temporary value");
        } finally {
            if (outWriter != null) {
                try {
                    outWriter.close();
                } catch (Exception e) {
                    L.e(e, "could not outWriter");
                }
            }
        }

        return udid;
    }

    private String getSavedUDID(File dir, File file) {
        String rv = null;

        // A missing directory means no UDID was ever stored, so the file is not opened at all.
        if (dir.exists()) {
            BufferedReader breader = null;

            try {
                // read the key from file; the last line wins
                breader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                // Every line is read and each overwrites rv, so with lines "a" then "b" the result
                // is "b".
                for (String tempValue = breader.readLine(); tempValue != null; tempValue = breader.readLine()) {
                    rv = tempValue;
                }
            } catch (FileNotFoundException e) {
                L.w("directory exist but file does not");
            } catch (IOException e) {
                L.w("file exists but cannot be read");
            } finally {
                if (breader != null) {
                    try {
                        breader.close();
                    } catch (Exception e) {
                        L.e(e, "could not close bufferred reader");
                    }
                }
            }
        }

        return rv;
    }

    @Override
    public String getAdvertisingID() {
        return AdvertiserIdGetter.getAdvertiserId(mContext);
    }
}
