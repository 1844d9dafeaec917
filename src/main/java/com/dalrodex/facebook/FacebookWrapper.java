/*
 * Drives the Facebook app events logger entirely through reflection, finding the SDK classes by
 * name at runtime, so it works with either of two package layouts. initAppEventsLogger initializes
 * the SDK and creates one shared logger. logEvent then uses it to log purchase events with a price
 * and a parameter bundle built from a Transaction. activateApp and deactivateApp call the logger
 * class's static lifecycle methods, and checkIfSupportFbVersion warns when the SDK's major version
 * is below 3. A static flag shared by the two class lookups records that the older class name just
 * failed, so the retry uses the newer package, and checked reflection exceptions are caught and
 * logged rather than propagated.
 */
package com.dalrodex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalrodex.iap_utils.Transaction;
import com.dalrodex.utils.L;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookWrapper {
    private static final String TAG = FacebookWrapper.class.getSimpleName();
    /**
     * Static field on FacebookSdkVersion holding the version string whose first dot-separated part
     * is compared with MINIMAL_FB_VERSION_SUPPORT.
     */
    private static final String FB_SDK_VERSION_FIELD_NAME = "BUILD";
    private static final int MINIMAL_FB_VERSION_SUPPORT = 3;
    private static final String UNSUPPORTED_FB_SDK_VERSION_WARNING_MESSAGE
            = "The Facebook SDK version you are using %s is incompatible with Dalrodex SDK. We require minimum of Facebook SDK version %d.";

    private static final String APP_EVENTS_LOGGER_CLASS_NAME = "com.facebook.AppEventsLogger";
    private static final String APP_EVENTS_CONSTANTS_CLASS_NAME = "com.facebook.AppEventsConstants";
    private static final String APP_EVENTS_LOGGER_CLASS_NAME_V2 = "com.facebook.appevents.AppEventsLogger";
    private static final String APP_EVENTS_CONSTANTS_CLASS_NAME_V2 = "com.facebook.appevents.AppEventsConstants";

    private static final String ACTIVATE_METHOD_NAME = "activateApp";
    private static final String DEACTIVATE_METHOD_NAME = "deactivateApp";
    private static final String LOG_EVENT_METHOD_NAME = "logEvent";

    /**
     * These are field names on AppEventsConstants, not event names; getEventName reads the field
     * to get the SDK's own value.
     */
    public static final String EVENT_NAME_INITIATED_CHECKOUT = "EVENT_NAME_INITIATED_CHECKOUT";
    public static final String EVENT_NAME_PURCHASED = "EVENT_NAME_PURCHASED";

    /**
     * Parameter field names, resolved the same way in getBundleForFBTracking.
     */
    private static final String EVENT_PARAM_NUM_ITEMS = "EVENT_PARAM_NUM_ITEMS";
    private static final String EVENT_PARAM_CONTENT_TYPE = "EVENT_PARAM_CONTENT_TYPE";
    private static final String EVENT_PARAM_CONTENT_ID = "EVENT_PARAM_CONTENT_ID";
    private static final String EVENT_PARAM_CURRENCY = "EVENT_PARAM_CURRENCY";

    private static final String FB_SDK_VERSION_CLASS_NAME = "com.facebook.FacebookSdkVersion";
    /**
     * Logger instance returned by newLogger; while it is null, logEvent only logs an error.
     */
    private static Object appEventLogger;
    /**
     * Cached AppEventsConstants class, set on the first successful lookup and reused; the logger
     * class has no such cache and is looked up on every call.
     */
    private static Object appEventsConstantsClass;
    /**
     * Shared by both lookups: true right after the older class name fails, so the next attempt
     * uses the newer package name; reset to false on success.
     */
    private static boolean isRetryFindClass;

    public static void activateApp(Activity activity) {
        toogleAppState(activity, ACTIVATE_METHOD_NAME);
    }

    public static void deactivateApp(Activity activity) {
        toogleAppState(activity, DEACTIVATE_METHOD_NAME);
    }

    /**
     * Looks up a static method of that name taking a Context on the logger class and invokes it
     * with the activity; if the class is not found, only a log line results.
     */
    public static void toogleAppState(Activity activity, String methodName) {
        Class clazz = getClassObject();
        if (clazz == null) {
            L.d("%s clazz == null.", TAG);
        } else {
            try {
                Method method = clazz.getMethod(methodName, Context.class);
                try {
                    method.invoke(null, activity);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    logException(e);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    logException(e);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                logException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logException(e);
            }
        }
    }

    public static void initAppEventsLogger(Context context) {
        // Runs only while no logger exists, so calls after a successful creation do nothing.
        if (appEventLogger == null) {
            // The SDK is initialized before the logger is created.
            initFacebookSdk(context);
            Class clazz = getClassObject();
            if (clazz == null) {
                L.d("%s clazz == null.", TAG);
            } else {
                try {
                    Method method = clazz.getMethod("newLogger", Context.class);
                    if (method == null) {
                        L.d("%s method == null.", TAG);
                    }
                    // The logger comes from the static newLogger(Context), invoked with no
                    // receiver.
                    appEventLogger = method.invoke(null, context);
                    if (appEventLogger == null) {
                        L.d("%s appEventLogger == null.", TAG);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    logException(e);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    logException(e);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    logException(e);
                }
            }
        }
    }

    /**
     * Calls the static sdkInitialize(Context) when FacebookSdk is present; its absence is only
     * logged.
     */
    public static void initFacebookSdk(Context context) {
        try {
            String facebookSDKClassName = "com.facebook.FacebookSdk";
            Class clazz = Class.forName(facebookSDKClassName);
            L.d("%s %s was found.", TAG, facebookSDKClassName);
            try {
                Method method = clazz.getMethod("sdkInitialize", Context.class);
                method.invoke(null, context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                logException(e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                logException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logException(e);
            }

        } catch (ClassNotFoundException e) {
            L.d("%s %s was not found.", TAG, "FacebookSdk");
        }
    }

    /**
     * Requires initAppEventsLogger to have set the logger; eventName is a field name such as
     * EVENT_NAME_PURCHASED, mapped to the SDK value before logging.
     */
    public static void logEvent(String eventName, Transaction transaction) {
        if (appEventLogger == null) {
            L.e("%s unable to log event %s", TAG, eventName);
        } else {
            Class clazz = getClassObject();
            try {
                // The logger method is resolved as logEvent(String, double, Bundle).
                Method method = clazz.getMethod(LOG_EVENT_METHOD_NAME, String.class, double.class, Bundle.class);
                try {
                    String fbEventName = getEventName(eventName);
                    // An empty name, from a missing class or field, skips the logging.
                    if (!TextUtils.isEmpty(fbEventName)) {
                        // The first number in the price string: "$4.99" gives 4.99 and "5" gives 5.
                        // A price with no digits leaves -1.
                        Pattern p = Pattern.compile("(\\d+(?:\\.\\d+)?)"); //(\d+(?:\.\d+)?)
                        Matcher m = p.matcher(transaction.getPrice());
                        double price = -1;
                        if (m.find()) {
                            price = Double.parseDouble(m.group(1));
                        }

                        Bundle parameters = getBundleForFBTracking(transaction);
                        for (String key : parameters.keySet()) {
                            L.i(key + " : " + parameters.get(key));
                        }

                        // The price passed is -1 when the transaction's price text holds no
                        // digits.
                        method.invoke(appEventLogger, fbEventName, price, parameters);
                        L.d("%s log Facebook event %s", TAG, fbEventName);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    logException(e);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    logException(e);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    logException(e);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                logException(e);
            }
        }
    }

    /**
     * For example, "4.5.0" has major version 4 and passes, while "2.3" has major 2 and triggers
     * the warning; a non-numeric first part is only logged.
     */
    public static void checkIfSupportFbVersion() {
        try {
            Class fbSdkVersionClass = Class.forName(FB_SDK_VERSION_CLASS_NAME);
            if (fbSdkVersionClass != null) {
                Field sdkVersionField = fbSdkVersionClass.getField(FB_SDK_VERSION_FIELD_NAME);
                sdkVersionField.setAccessible(true);
                String sdkVersionValue = (String) sdkVersionField.get(null);
                String[] versionRange = sdkVersionValue.split("\\.");
                if (versionRange.length > 0) {
                    try {
                        int majorVersion = Integer.parseInt(versionRange[0]);
                        if (majorVersion < MINIMAL_FB_VERSION_SUPPORT) {
                            warnUnsupportedSdkVersion(sdkVersionValue);
                        }
                    } catch (NumberFormatException ex) {
                        L.e("%s Can't parse FB SDK version", TAG);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static void warnUnsupportedSdkVersion(String facebookSdkVersion) {
        Log.w(TAG, String.format(UNSUPPORTED_FB_SDK_VERSION_WARNING_MESSAGE, facebookSdkVersion, MINIMAL_FB_VERSION_SUPPORT));
    }

    /**
     * Tries the older logger class name first unless the flag is set; a miss sets the flag and
     * recurses once with the newer name, and a second miss is logged and returns null. Because
     * success resets the flag, each later call again tries the older name first.
     */
    private static Class getClassObject() {
        Class clazz = null;
        try {
            String className = APP_EVENTS_LOGGER_CLASS_NAME;
            if (isRetryFindClass) {
                className = APP_EVENTS_LOGGER_CLASS_NAME_V2;
            }
            clazz = Class.forName(className);
            L.d("%s instantiated.", TAG);
            isRetryFindClass = false;
        } catch (ClassNotFoundException e) {
            if (!isRetryFindClass) {
                isRetryFindClass = true;
                clazz = getClassObject();
            } else {
                logException(e);
            }
        }
        return clazz;
    }

    /**
     * Same two-step lookup for the constants class, but a found class is cached, so later calls
     * return it at once.
     */
    private static Class getAppEventsConstantsClassObject() {
        if (appEventsConstantsClass != null) {
            return (Class) appEventsConstantsClass;
        }

        Class clazz = null;
        try {
            String className = APP_EVENTS_CONSTANTS_CLASS_NAME;
            if (isRetryFindClass) {
                className = APP_EVENTS_CONSTANTS_CLASS_NAME_V2;
            }
            clazz = Class.forName(className);
            appEventsConstantsClass = clazz;
            L.d("%s instantiated.", APP_EVENTS_CONSTANTS_CLASS_NAME);
            isRetryFindClass = false;
        } catch (ClassNotFoundException e) {
            if (!isRetryFindClass) {
                isRetryFindClass = true;
                clazz = getAppEventsConstantsClassObject();
            } else {
                logException(e);
            }
        }
        return clazz;
    }

    /**
     * Reads the public static field named eventName and returns its value, or "" when the class or
     * field is missing.
     */
    private static String getEventName(String eventName) {
        String fbEventName = "";
        Class clazz = getAppEventsConstantsClassObject();
        if (clazz == null) {
            L.d("%s clazz == null.", APP_EVENTS_CONSTANTS_CLASS_NAME);
        } else {
            try {
                Field field = clazz.getField(eventName);
                fbEventName = (String) field.get(null);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                logException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logException(e);
            }
        }
        return fbEventName;
    }

    // Builds the purchase parameters keyed by the AppEventsConstants field values.
    private static Bundle getBundleForFBTracking(Transaction transaction) {
        // Stays null, and is returned as null, when the class or any of the four fields is
        // missing.
        Bundle parameters = null;
        Class clazz = getAppEventsConstantsClassObject();
        if (clazz == null) {
            L.d("%s clazz == null.", APP_EVENTS_CONSTANTS_CLASS_NAME);
        } else {
            try {
                Bundle bundle = new Bundle();
                Field field = clazz.getField(EVENT_PARAM_NUM_ITEMS);
                Object fbParamName = field.get(null);
                // The item count is always "1" and the content type "product"; only the content id
                // and currency come from the transaction.
                bundle.putString((String) fbParamName, "1");

                field = clazz.getField(EVENT_PARAM_CONTENT_TYPE);
                fbParamName = field.get(null);
                bundle.putString((String) fbParamName, "product");

                field = clazz.getField(EVENT_PARAM_CONTENT_ID);
                fbParamName = field.get(null);
                bundle.putString((String) fbParamName, transaction.getProductId());

                field = clazz.getField(EVENT_PARAM_CURRENCY);
                fbParamName = field.get(null);
                bundle.putString((String) fbParamName, transaction.getCurrency());
                parameters = bundle;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                logException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logException(e);
            }
        }
        return parameters;
    }

    /**
     * The message always names the older logger class constant, whichever call failed.
     */
    private static void logException(Exception ex) {
        L.d("%s Unable to instansiate %s. Cause: %s", ex.getClass().getSimpleName(), APP_EVENTS_LOGGER_CLASS_NAME, ex.getMessage());
    }
}
