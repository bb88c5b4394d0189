/* Small helpers shared by the device stand-ins (x2lib.c, p2p.c, decoder.c); all static, so each
 * file keeps its own copy and nothing clashes in libstream-jni.so. */
#ifndef STUB_H
#define STUB_H
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <time.h>
#include <unistd.h>

/* Copies a Java string into buf as UTF-8 ("" for null); returns buf. */
static inline char *stub_str(JNIEnv *env, jstring s, char *buf, size_t n)
{
    buf[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        if (c != NULL) {
            snprintf(buf, n, "%s", c);
            (*env)->ReleaseStringUTFChars(env, s, c);
        }
    }
    return buf;
}

/* System.getProperty(name) into buf ("" when unset); the settings that point the stand-ins at
 * this machine are Java system properties named stub.*. */
static inline char *stub_prop(JNIEnv *env, const char *name, char *buf, size_t n)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
    stub_str(env, v, buf, n);
    (*env)->DeleteLocalRef(env, key);
    if (v != NULL) (*env)->DeleteLocalRef(env, v);
    (*env)->DeleteLocalRef(env, sys);
    return buf;
}

/* Attaches the calling stand-in thread to the JVM as a daemon, so a test JVM can still exit. */
static inline JNIEnv *stub_attach(JavaVM *vm)
{
    JNIEnv *env = NULL;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
    return env;
}

/* A callback made from a stand-in thread must not leave an exception pending. */
static inline void stub_clear(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Waits until *stop is set (then returns 1) or ms have passed (returns 0); m must be held. */
static inline int stub_wait(pthread_cond_t *c, pthread_mutex_t *m, volatile int *stop, int ms)
{
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    ts.tv_nsec += (long)ms * 1000000L;
    ts.tv_sec += ts.tv_nsec / 1000000000L;
    ts.tv_nsec %= 1000000000L;
    while (!*stop)
        if (pthread_cond_timedwait(c, m, &ts) != 0) break;
    return *stop;
}

/* Local time y-mo-d h:mi:s in epoch seconds; now when y is 0. */
static inline time_t stub_time(int y, int mo, int d, int h, int mi, int s)
{
    struct tm tm = { .tm_year = y - 1900, .tm_mon = mo - 1, .tm_mday = d, .tm_hour = h, .tm_min = mi, .tm_sec = s, .tm_isdst = -1 };
    return y > 0 ? mktime(&tm) : time(NULL);
}

#endif
