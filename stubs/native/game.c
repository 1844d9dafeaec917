/* Stand-in for the game engine's native library libgame.so (loaded by BubblesActivity): the
   natives of gallatia.levels.Facebook, the callbacks through which the Java side tells the game
   how a Facebook login, request or permission check ended. Each call is recorded as one line
   (native_log.c). */
#include <jni.h>

#include "native_log.h"

#define GAME(m) JNIEXPORT void JNICALL Java_gallatia_levels_Facebook_##m

static void log_no_args(const char *method) {
    nl_line l;
    nl_begin(&l, "Facebook", method);
    nl_end(&l);
}

GAME(callBackFBLoginSuccess)(JNIEnv *env, jclass c) {
    log_no_args("callBackFBLoginSuccess");
}

GAME(callBackFBLoginFail)(JNIEnv *env, jclass c) {
    log_no_args("callBackFBLoginFail");
}

GAME(callBackFBRequestSuccess)(JNIEnv *env, jclass c, jstring to, jobjectArray reqIds) {
    nl_line l;
    nl_begin(&l, "Facebook", "callBackFBRequestSuccess");
    nl_str(env, &l, to);
    nl_str_array(env, &l, reqIds);
    nl_end(&l);
}

GAME(callBackFBRequestFail)(JNIEnv *env, jclass c) {
    log_no_args("callBackFBRequestFail");
}

GAME(publishPermissionSuccess)(JNIEnv *env, jclass c) {
    log_no_args("publishPermissionSuccess");
}
