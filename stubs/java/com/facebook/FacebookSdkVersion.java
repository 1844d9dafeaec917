/* Stand-in for the Facebook SDK's FacebookSdkVersion: the SDK version that FacebookWrapper reads by reflection. */
package com.facebook;

public final class FacebookSdkVersion {
    public static final String BUILD = "4.5.0";
}
