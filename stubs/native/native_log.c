/* Shared line logger of the native stand-ins (see native_log.h). Arguments are separated by ", ";
   strings as-is, null as null, booleans true/false, integers in decimal, doubles with %g,
   arrays as [a, b]. */
#include "native_log.h"

#include <fcntl.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static void put(nl_line *l, const char *s, size_t n) {
    if (l->len + n + 1 > l->cap) {
        size_t cap = (l->cap ? l->cap : 128);
        while (cap < l->len + n + 1) cap *= 2;
        l->buf = realloc(l->buf, cap);
        l->cap = cap;
    }
    memcpy(l->buf + l->len, s, n);
    l->len += n;
    l->buf[l->len] = '\0';
}

static void puts_(nl_line *l, const char *s) {
    put(l, s, strlen(s));
}

static void putf(nl_line *l, const char *fmt, ...) {
    char tmp[64];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    puts_(l, tmp);
}

/* separator before every argument but the first */
static void next_arg(nl_line *l) {
    if (l->args++ > 0) puts_(l, ", ");
}

static void put_jstring(JNIEnv *env, nl_line *l, jstring s) {
    if (s == NULL) {
        puts_(l, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    puts_(l, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

void nl_begin(nl_line *l, const char *cls, const char *method) {
    l->buf = NULL;
    l->len = l->cap = 0;
    l->args = 0;
    puts_(l, cls);
    puts_(l, ".");
    puts_(l, method);
    puts_(l, "(");
}

void nl_str(JNIEnv *env, nl_line *l, jstring s) {
    next_arg(l);
    put_jstring(env, l, s);
}

void nl_long(nl_line *l, long long v) {
    next_arg(l);
    putf(l, "%lld", v);
}

void nl_bool(nl_line *l, jboolean v) {
    next_arg(l);
    puts_(l, v ? "true" : "false");
}

void nl_double(nl_line *l, double v) {
    next_arg(l);
    putf(l, "%g", v);
}

void nl_str_array(JNIEnv *env, nl_line *l, jobjectArray a) {
    next_arg(l);
    if (a == NULL) {
        puts_(l, "null");
        return;
    }
    jsize n = (*env)->GetArrayLength(env, a);
    puts_(l, "[");
    for (jsize i = 0; i < n; i++) {
        if (i > 0) puts_(l, ", ");
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, a, i);
        put_jstring(env, l, s);
        if (s != NULL) (*env)->DeleteLocalRef(env, s);
    }
    puts_(l, "]");
}

void nl_double_array(JNIEnv *env, nl_line *l, jdoubleArray a) {
    next_arg(l);
    if (a == NULL) {
        puts_(l, "null");
        return;
    }
    jsize n = (*env)->GetArrayLength(env, a);
    jdouble *v = (*env)->GetDoubleArrayElements(env, a, NULL);
    puts_(l, "[");
    for (jsize i = 0; i < n; i++) {
        if (i > 0) puts_(l, ", ");
        putf(l, "%g", v[i]);
    }
    puts_(l, "]");
    (*env)->ReleaseDoubleArrayElements(env, a, v, JNI_ABORT);
}

void nl_int_array(JNIEnv *env, nl_line *l, jintArray a) {
    next_arg(l);
    if (a == NULL) {
        puts_(l, "null");
        return;
    }
    jsize n = (*env)->GetArrayLength(env, a);
    jint *v = (*env)->GetIntArrayElements(env, a, NULL);
    puts_(l, "[");
    for (jsize i = 0; i < n; i++) {
        if (i > 0) puts_(l, ", ");
        putf(l, "%d", (int) v[i]);
    }
    puts_(l, "]");
    (*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
}

/* Closes the line and appends it with one write, so lines from several threads do not mix. */
void nl_end(nl_line *l) {
    puts_(l, ")\n");
    const char *path = getenv("DALRODEX_NATIVE_LOG");
    int fd = (path != NULL && *path != '\0') ? open(path, O_WRONLY | O_CREAT | O_APPEND, 0644) : -1;
    if (fd >= 0) {
        ssize_t ignored = write(fd, l->buf, l->len);
        (void) ignored;
        close(fd);
    } else {
        fputs(l->buf, stderr);
        fflush(stderr);
    }
    free(l->buf);
    l->buf = NULL;
}
