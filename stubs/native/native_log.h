/* Shared line logger of the native stand-ins (dalrodex_pubkit.c, game.c): each native call
   writes one line "<Class>.<method>(<args>)" to the file named by DALRODEX_NATIVE_LOG, else stderr. */
#ifndef NATIVE_LOG_H
#define NATIVE_LOG_H

#include <jni.h>
#include <stddef.h>

typedef struct {
    char *buf;
    size_t len, cap;
    int args;
} nl_line;

void nl_begin(nl_line *l, const char *cls, const char *method);
void nl_str(JNIEnv *env, nl_line *l, jstring s);
void nl_long(nl_line *l, long long v);
void nl_bool(nl_line *l, jboolean v);
void nl_double(nl_line *l, double v);
void nl_str_array(JNIEnv *env, nl_line *l, jobjectArray a);
void nl_double_array(JNIEnv *env, nl_line *l, jdoubleArray a);
void nl_int_array(JNIEnv *env, nl_line *l, jintArray a);
void nl_end(nl_line *l);

#endif
