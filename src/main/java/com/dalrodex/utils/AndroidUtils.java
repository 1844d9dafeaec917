package com.dalrodex.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.aspectj.lang.JoinPoint;

import java.util.Locale;

public class AndroidUtils {

    public enum CONNECTION_TYPE {
        Offline, Wifi, Mobile, Other
    }

    /**
     * The store a package was installed from, as its installer package name tells.
     */
    public static class PackageOrigin {
        public enum Origin {
            GooglePlay, Amazon, Unknown
        }

        private final Origin mOrigin;

        PackageOrigin(Origin origin) {
            mOrigin = origin;
        }

        public Origin getOrigin() {
            return mOrigin;
        }
    }

    public static String usFormat(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static boolean hasJELLY_BEAN_MR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * ISO 639 code of the default locale's language, e.g. "en"; empty when none is set.
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The SIM's IMSI, or null when there is none or the app may not read it.
     */
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getSubscriberId() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        return getConnectionType(context) != CONNECTION_TYPE.Offline;
    }

    /**
     * Offline also when there is no context to ask with.
     */
    public static CONNECTION_TYPE getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return CONNECTION_TYPE.Offline;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_TYPE.Wifi;
            case ConnectivityManager.TYPE_MOBILE:
                return CONNECTION_TYPE.Mobile;
            default:
                return CONNECTION_TYPE.Other;
        }
    }

    /**
     * One-word connection state for log lines, e.g. "Wifi", "Mobile(LTE)" or "Offline".
     */
    public static String getConnectivityReport(Context context) {
        CONNECTION_TYPE type = getConnectionType(context);
        if (type == CONNECTION_TYPE.Mobile) {
            return usFormat("%s(%s)", type, getActiveNetworkInfo(context).getSubtypeName());
        }
        return type.name();
    }

    public static PackageOrigin getPackageOrigin(Context context, String packageName) {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            // not installed: unknown origin
        }
        if ("com.android.vending".equals(installer)) {
            return new PackageOrigin(PackageOrigin.Origin.GooglePlay);
        }
        if ("com.amazon.venezia".equals(installer)) {
            return new PackageOrigin(PackageOrigin.Origin.Amazon);
        }
        return new PackageOrigin(PackageOrigin.Origin.Unknown);
    }

    /**
     * True when the join point runs on the app's launcher activity: the activity that the launch
     * intent of its package starts.
     */
    public static boolean isMainActivity(JoinPoint jp) {
        Object target = jp.getThis();
        if (!(target instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) target;
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        ComponentName launcher = launchIntent != null ? launchIntent.getComponent() : null;
        return launcher != null && launcher.getClassName().equals(activity.getClass().getName());
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
