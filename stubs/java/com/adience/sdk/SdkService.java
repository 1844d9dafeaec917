/* Stand-in for the Adience SDK's SdkService: the real SDK runs a service in a process of its own; this one has none,
 * so the app's process is never that service's process. */
package com.adience.sdk;

import android.app.Application;

public class SdkService {

    public static boolean isServiceProcess(Application app) {
        return false;
    }
}
