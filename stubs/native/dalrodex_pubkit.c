/* Stand-in for the Dalrodex SDK's native library libdalrodex_pubkit.so: the natives of
   com.dalrodex.api.report.Report, com.dalrodex.facebook.FacebookUtils,
   com.dalrodex.playscapeapp.AutomatedEventLoger and com.dalrodex.ads.AdManager.
   Each call is recorded as one line (native_log.c). Custom variables are kept in one store that
   setCustomVariable and setCustomVariableForAnalytics write and getCustomVariable reads;
   startNewFlowNative hands out a new id per flow ("flow-1", "flow-2", ...). */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "native_log.h"

#define REPORT(m) JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_##m
#define FB(m) JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_##m
#define LOGER(m) JNIEXPORT void JNICALL Java_com_dalrodex_playscapeapp_AutomatedEventLoger_##m

/* ---- custom variables: one store for the whole library ---- */

typedef struct variable {
    char *key, *value;
    struct variable *next;
} variable;

static variable *variables;
static pthread_mutex_t variables_lock = PTHREAD_MUTEX_INITIALIZER;
static int flow_count;

static char *dup_jstring(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static variable *find_variable(const char *key) {
    for (variable *v = variables; v != NULL; v = v->next) {
        if (strcmp(v->key, key) == 0) return v;
    }
    return NULL;
}

static void store_variable(JNIEnv *env, jstring key, jstring value) {
    if (key == NULL) return;
    char *k = dup_jstring(env, key), *val = dup_jstring(env, value);
    pthread_mutex_lock(&variables_lock);
    variable *v = find_variable(k);
    if (v == NULL) {
        v = calloc(1, sizeof *v);
        v->key = k;
        v->next = variables;
        variables = v;
    } else {
        free(k);
        free(v->value);
    }
    v->value = val;
    pthread_mutex_unlock(&variables_lock);
}

static void log_two_strings(JNIEnv *env, const char *cls, const char *method, jstring a, jstring b) {
    nl_line l;
    nl_begin(&l, cls, method);
    nl_str(env, &l, a);
    nl_str(env, &l, b);
    nl_end(&l);
}

static void log_no_args(const char *cls, const char *method) {
    nl_line l;
    nl_begin(&l, cls, method);
    nl_end(&l);
}

static void log_bool(const char *cls, const char *method, jboolean b) {
    nl_line l;
    nl_begin(&l, cls, method);
    nl_bool(&l, b);
    nl_end(&l);
}

static void log_level(JNIEnv *env, const char *method, jstring level, jint count, jobjectArray keys, jdoubleArray values) {
    nl_line l;
    nl_begin(&l, "Report", method);
    nl_str(env, &l, level);
    nl_long(&l, count);
    nl_str_array(env, &l, keys);
    nl_double_array(env, &l, values);
    nl_end(&l);
}

/* ---- Report ---- */

REPORT(reportWalletOperation)(JNIEnv *env, jclass c, jint operation, jstring dealType, jstring transactionId,
        jdouble amount, jstring currency, jstring source, jstring flow, jstring step, jstring item,
        jint result, jstring reason) {
    nl_line l;
    nl_begin(&l, "Report", "reportWalletOperation");
    nl_long(&l, operation);
    nl_str(env, &l, dealType);
    nl_str(env, &l, transactionId);
    nl_double(&l, amount);
    nl_str(env, &l, currency);
    nl_str(env, &l, source);
    nl_str(env, &l, flow);
    nl_str(env, &l, step);
    nl_str(env, &l, item);
    nl_long(&l, result);
    nl_str(env, &l, reason);
    nl_end(&l);
}

REPORT(reportLevelStarted)(JNIEnv *env, jclass c, jstring level, jint count, jobjectArray keys, jdoubleArray values) {
    log_level(env, "reportLevelStarted", level, count, keys, values);
}

REPORT(reportLevelCompleted)(JNIEnv *env, jclass c, jstring level, jint count, jobjectArray keys, jdoubleArray values) {
    log_level(env, "reportLevelCompleted", level, count, keys, values);
}

REPORT(reportLevelFailed)(JNIEnv *env, jclass c, jstring level, jint count, jobjectArray keys, jdoubleArray values) {
    log_level(env, "reportLevelFailed", level, count, keys, values);
}

REPORT(registerFlow)(JNIEnv *env, jclass c, jstring type, jint count, jobjectArray keys, jintArray values) {
    nl_line l;
    nl_begin(&l, "Report", "registerFlow");
    nl_str(env, &l, type);
    nl_long(&l, count);
    nl_str_array(env, &l, keys);
    nl_int_array(env, &l, values);
    nl_end(&l);
}

JNIEXPORT jstring JNICALL Java_com_dalrodex_api_report_Report_startNewFlowNative(JNIEnv *env, jclass c, jstring type) {
    char id[32];
    pthread_mutex_lock(&variables_lock);
    snprintf(id, sizeof id, "flow-%d", ++flow_count);
    pthread_mutex_unlock(&variables_lock);
    nl_line l;
    nl_begin(&l, "Report", "startNewFlowNative");
    nl_str(env, &l, type);
    nl_end(&l);
    return (*env)->NewStringUTF(env, id);
}

REPORT(reportFlowStep)(JNIEnv *env, jclass c, jstring flowId, jstring stepName, jstring stepStatus, jint count,
        jobjectArray keys, jdoubleArray values) {
    nl_line l;
    nl_begin(&l, "Report", "reportFlowStep");
    nl_str(env, &l, flowId);
    nl_str(env, &l, stepName);
    nl_str(env, &l, stepStatus);
    nl_long(&l, count);
    nl_str_array(env, &l, keys);
    nl_double_array(env, &l, values);
    nl_end(&l);
}

REPORT(reportRatingDialogShow)(JNIEnv *env, jclass c) {
    log_no_args("Report", "reportRatingDialogShow");
}

REPORT(reportRatingDialogYes)(JNIEnv *env, jclass c) {
    log_no_args("Report", "reportRatingDialogYes");
}

REPORT(reportRatingDialogNo)(JNIEnv *env, jclass c) {
    log_no_args("Report", "reportRatingDialogNo");
}

REPORT(reportEvent)(JNIEnv *env, jclass c, jstring customEvent) {
    nl_line l;
    nl_begin(&l, "Report", "reportEvent");
    nl_str(env, &l, customEvent);
    nl_end(&l);
}

REPORT(reportAttrEvent)(JNIEnv *env, jclass c, jstring customEvent, jint count, jobjectArray keys, jobjectArray values) {
    nl_line l;
    nl_begin(&l, "Report", "reportAttrEvent");
    nl_str(env, &l, customEvent);
    nl_long(&l, count);
    nl_str_array(env, &l, keys);
    nl_str_array(env, &l, values);
    nl_end(&l);
}

REPORT(setCustomVariable)(JNIEnv *env, jclass c, jstring key, jstring value) {
    log_two_strings(env, "Report", "setCustomVariable", key, value);
    store_variable(env, key, value);
}

JNIEXPORT jstring JNICALL Java_com_dalrodex_api_report_Report_getCustomVariable(JNIEnv *env, jclass c, jstring key) {
    nl_line l;
    nl_begin(&l, "Report", "getCustomVariable");
    nl_str(env, &l, key);
    nl_end(&l);
    if (key == NULL) return NULL;
    char *k = dup_jstring(env, key);
    jstring result = NULL;
    pthread_mutex_lock(&variables_lock);
    variable *v = find_variable(k);
    if (v != NULL && v->value != NULL) result = (*env)->NewStringUTF(env, v->value);
    pthread_mutex_unlock(&variables_lock);
    free(k);
    return result;
}

/* ---- FacebookUtils ---- */

FB(setFacebookNetwork)(JNIEnv *env, jclass c) {
    log_no_args("FacebookUtils", "setFacebookNetwork");
}

FB(resetSocialNetwork)(JNIEnv *env, jclass c) {
    log_no_args("FacebookUtils", "resetSocialNetwork");
}

FB(logSocialSubmitScoreFailed)(JNIEnv *env, jclass c) {
    log_no_args("FacebookUtils", "logSocialSubmitScoreFailed");
}

FB(logSocialShare)(JNIEnv *env, jclass c, jboolean isShareWithDialog) {
    log_bool("FacebookUtils", "logSocialShare", isShareWithDialog);
}

FB(logSocialRequestsFound)(JNIEnv *env, jclass c, jint requestsCount) {
    nl_line l;
    nl_begin(&l, "FacebookUtils", "logSocialRequestsFound");
    nl_long(&l, requestsCount);
    nl_end(&l);
}

FB(logSocialRequestSent)(JNIEnv *env, jclass c, jstring whichRequest, jstring whichTargetUserId, jlong uniqueRequestId) {
    nl_line l;
    nl_begin(&l, "FacebookUtils", "logSocialRequestSent");
    nl_str(env, &l, whichRequest);
    nl_str(env, &l, whichTargetUserId);
    nl_long(&l, uniqueRequestId);
    nl_end(&l);
}

FB(logSocialLoginFailed)(JNIEnv *env, jclass c, jboolean isSilentLogin) {
    log_bool("FacebookUtils", "logSocialLoginFailed", isSilentLogin);
}

FB(logSocialLogout)(JNIEnv *env, jclass c) {
    log_no_args("FacebookUtils", "logSocialLogout");
}

FB(logSocialSubmitScore)(JNIEnv *env, jclass c, jlong score) {
    nl_line l;
    nl_begin(&l, "FacebookUtils", "logSocialSubmitScore");
    nl_long(&l, score);
    nl_end(&l);
}

FB(logSocialLoginCanceled)(JNIEnv *env, jclass c, jboolean isSilentLogin) {
    log_bool("FacebookUtils", "logSocialLoginCanceled", isSilentLogin);
}

FB(logSocialRequestFailed)(JNIEnv *env, jclass c, jstring whichRequest, jstring failureReason) {
    log_two_strings(env, "FacebookUtils", "logSocialRequestFailed", whichRequest, failureReason);
}

FB(logSocialShareCanceled)(JNIEnv *env, jclass c, jboolean isShareWithDialog) {
    log_bool("FacebookUtils", "logSocialShareCanceled", isShareWithDialog);
}

FB(logSocialRequestDetails)(JNIEnv *env, jclass c, jstring whichRequest, jstring whoFromUserId, jlong uniqueId) {
    nl_line l;
    nl_begin(&l, "FacebookUtils", "logSocialRequestDetails");
    nl_str(env, &l, whichRequest);
    nl_str(env, &l, whoFromUserId);
    nl_long(&l, uniqueId);
    nl_end(&l);
}

FB(logSocialLogin)(JNIEnv *env, jclass c, jboolean isSilentLogin, jstring userId) {
    nl_line l;
    nl_begin(&l, "FacebookUtils", "logSocialLogin");
    nl_bool(&l, isSilentLogin);
    nl_str(env, &l, userId);
    nl_end(&l);
}

/* ---- AutomatedEventLoger (instance methods) ---- */

LOGER(logPurchaseSuccess)(JNIEnv *env, jobject self, jstring productId, jstring price, jstring priceAmount,
        jstring currency, jlong currencyTimestamp, jstring transactionId, jboolean freedomUsed) {
    nl_line l;
    nl_begin(&l, "AutomatedEventLoger", "logPurchaseSuccess");
    nl_str(env, &l, productId);
    nl_str(env, &l, price);
    nl_str(env, &l, priceAmount);
    nl_str(env, &l, currency);
    nl_long(&l, currencyTimestamp);
    nl_str(env, &l, transactionId);
    nl_bool(&l, freedomUsed);
    nl_end(&l);
}

LOGER(logPurchaseFailed)(JNIEnv *env, jobject self, jstring productId, jstring logInfo, jboolean freedomUsed) {
    nl_line l;
    nl_begin(&l, "AutomatedEventLoger", "logPurchaseFailed");
    nl_str(env, &l, productId);
    nl_str(env, &l, logInfo);
    nl_bool(&l, freedomUsed);
    nl_end(&l);
}

LOGER(logPurchaseStarted)(JNIEnv *env, jobject self, jstring productId, jboolean freedomUsed) {
    nl_line l;
    nl_begin(&l, "AutomatedEventLoger", "logPurchaseStarted");
    nl_str(env, &l, productId);
    nl_bool(&l, freedomUsed);
    nl_end(&l);
}

LOGER(logPurchaseCancelled)(JNIEnv *env, jobject self, jstring productId, jboolean freedomUsed) {
    nl_line l;
    nl_begin(&l, "AutomatedEventLoger", "logPurchaseCancelled");
    nl_str(env, &l, productId);
    nl_bool(&l, freedomUsed);
    nl_end(&l);
}

/* ---- AdManager ---- */

JNIEXPORT void JNICALL Java_com_dalrodex_ads_AdManager_setCustomVariableForAnalytics(JNIEnv *env, jclass c,
        jstring varName, jstring varValue) {
    log_two_strings(env, "AdManager", "setCustomVariableForAnalytics", varName, varValue);
    store_variable(env, varName, varValue);
}
