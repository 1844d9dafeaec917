/*
 * Java facade over the native dalrodex_pubkit library: each public method either is itself native
 * or converts its arguments into primitive forms and forwards them to a private native overload.
 * Enums become their ordinal ints, and each map is split into a count, a key array and a value
 * array that the native side pairs by index. startNewFlow is the one call that hands back state:
 * the id it gets from native code is carried in a FlowInstance that reportFlowStep later passes
 * back.
 */
package com.dalrodex.api.report;

import com.dalrodex.report.utils.WalletOperation;
import com.dalrodex.report.utils.WalletResult;
import com.dalrodex.utils.PrimitiveCastUtils;

import java.util.Map;

public class Report {
    private static final String TAG = Report.class.getSimpleName();

    static {
        // Runs once when the class is first initialized, so the library is bound before any native
        // method below can be called; if it cannot be found, class initialization fails and no
        // method here works.
        System.loadLibrary("dalrodex_pubkit");
    }
    private static native void reportWalletOperation(int operation, String dealType, String transactionId, double amount, String currency, String source, String flow, String step, String item, int result, String reason);
    public static void reportWalletOperation(WalletOperation operation, String dealType, String transactionId, double amount, String currency, String source, String flow, String step, String item, WalletResult result, String reason) {
        // Passes enum ordinals, so the native side sees declaration positions: reordering or
        // inserting constants in WalletOperation or WalletResult changes the numbers reported for
        // existing values.
        reportWalletOperation(operation.ordinal(), dealType, transactionId, amount, currency, source, flow, step, item, result.ordinal(), reason);
    }

    private static native void reportLevelStarted(String level, int additionalParamsCount, String[] additionalParamsKeys, double[] additionalParamsValues);
    public static void reportLevelStarted(String level, Map<String, Double> additionalParams) {
        // Keys and values are read in two separate passes over the same map, so index i in both
        // arrays belongs together only if the map does not change meanwhile; a null map throws
        // NullPointerException here. Example: {"time"=42.5} gives keys ["time"], values [42.5] and
        // count 1; an empty map sends two empty arrays and 0.
        String[] additionalParamsKeys = additionalParams.keySet().toArray(new String[additionalParams.size()]);
        double[] additionalParamsValues = PrimitiveCastUtils.getDoublePrimitiveArray(additionalParams.values());
        reportLevelStarted(level, additionalParams.size(), additionalParamsKeys, additionalParamsValues);
    }

    private static native void reportLevelCompleted(String level, int additionalParamsCount, String[] additionalParamsKeys, double[] additionalParamsValues);
    public static void reportLevelCompleted(String level, Map<String, Double> additionalParams) {
        String[] additionalParamsKeys = additionalParams.keySet().toArray(new String[additionalParams.size()]);
        double[] additionalParamsValues = PrimitiveCastUtils.getDoublePrimitiveArray(additionalParams.values());
        reportLevelCompleted(level, additionalParams.size(), additionalParamsKeys, additionalParamsValues);
    }

    private static native void reportLevelFailed(String level, int additionalParamsCount, String[] additionalParamsKeys, double[] additionalParamsValues);
    public static void reportLevelFailed(String level, Map<String, Double> additionalParams) {
        String[] additionalParamsKeys = additionalParams.keySet().toArray(new String[additionalParams.size()]);
        double[] additionalParamsValues = PrimitiveCastUtils.getDoublePrimitiveArray(additionalParams.values());
        reportLevelFailed(level, additionalParams.size(), additionalParamsKeys, additionalParamsValues);
    }

    private static native void registerFlow(String type, int additionalParamsCount, String[] stepNameToIdKeys, int[] stepNameToIdValues);
    public static void registerFlow(String type, Map<String, Integer> additionalParams) {
        String[] stepNameToIdKeys = additionalParams.keySet().toArray(new String[additionalParams.size()]);
        // Same split as the level reports, but the values are unboxed to int for the
        // step-name-to-id table.
        int[] stepNameToIdValues = PrimitiveCastUtils.getIntPrimitiveArray(additionalParams.values());
        registerFlow(type, additionalParams.size(), stepNameToIdKeys, stepNameToIdValues);
    }

    private static native String startNewFlowNative(String type);

    /**
     * starts a new flow of the given type; the returned instance is used to report its steps
     */
    public static FlowInstance startNewFlow(String type) {
        // The id from native code is the only link between later step reports and this flow.
        String id = startNewFlowNative(type);
        return new FlowInstance(id, type);
    }

    private static native void reportFlowStep(String flowId, String stepName, String stepStatus, int detailsCount, String[] detailsKeys, double[] detailsValues);
    public static void reportFlowStep(FlowInstance flow, String stepName, String stepStatus, Map<String, Double> additionalParams) {
        String[] detailsKeys = additionalParams.keySet().toArray(new String[additionalParams.size()]);
        double[] detailsValues = PrimitiveCastUtils.getDoublePrimitiveArray(additionalParams.values());
        // Only the flow's id reaches native code, not its type; a null flow throws before anything
        // is sent.
        reportFlowStep(flow.getId(), stepName, stepStatus, additionalParams.size(), detailsKeys, detailsValues);
    }

    /**
     * called when the rating dialog is shown to user
     */
    public static native void reportRatingDialogShow();

    /**
     * called when user answered the rating dialog with yes
     */
    public static native void reportRatingDialogYes();

    /**
     * called when user answered the rating dialog with no
     */
    public static native void reportRatingDialogNo();

    /**
     * Reports a custom event.
     */

    public static native void reportEvent(String customEvent);

    private static native void reportAttrEvent(String customEvent, int eventAttrsCount, String[] eventAttrs, String[] eventValues);
    public static void reportEvent(String customEvent, Map<String, String> eventAttrs) {
        String[] eventAttrsKeys = eventAttrs.keySet().toArray(new String[eventAttrs.size()]);
        // Values stay strings, so no PrimitiveCastUtils conversion is needed here.
        String[] eventAttrsValues = eventAttrs.values().toArray(new String[eventAttrs.size()]);
        reportAttrEvent(customEvent, eventAttrs.size(), eventAttrsKeys, eventAttrsValues);
    }

    /**
     * Save some custom variable in SDK.
     */
    public static native void setCustomVariable(String key, String value);

    /**
     * will return value of variable by key
     */
    public static native String getCustomVariable(String key);
}
