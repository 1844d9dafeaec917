/*
 * Lists the package names of the applications the package manager reports as installed, in the
 * order it gives them.
 */
package com.dalrodex.gcm.services.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dalrodex.gcm.services.IAppProvider;

import java.util.ArrayList;
import java.util.List;

public class AppProvider implements IAppProvider {

    private Context mContext;

    public AppProvider(Context context) {
        mContext = context;
    }

    @Override
    public List<String> getInstalledApps() {
        List<String> packages = new ArrayList<String>();
        // Flags 0 asks for no extra metadata; from Android 11, package visibility rules can leave
        // out apps the manifest declares no queries for.
        for (ApplicationInfo info : mContext.getPackageManager().getInstalledApplications(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }
}
