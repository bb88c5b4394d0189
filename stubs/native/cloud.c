/*
 * Stands in for the string natives of the maker's libstream-jni: the cloud/push protocol encoding
 * (Encrypt, Decrypt, GetEncryptToken, GetEncryptTimestamp) of ActivityCloudLogin,
 * AddCloudNotification, SettingsActivity, APNS2Api and CloudApi, and the QrcodeDecode of ManuallyAddActivity
 * and of the QR scanner (com.zxing.activity.CaptureActivity).
 * Encoding shared with the server stand-ins (stubs/java/stubs/cloud): Encrypt(s) is the lowercase hex of
 * the UTF-8 bytes of s; Decrypt(s) is its inverse when s is non-empty, even-length hex, otherwise s
 * unchanged. No result is ever null (a null input gives "").
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "hexdigit.h"

/* The UTF-8 bytes of s, or NULL when s is NULL. */
static jbyteArray cloud_utf8(JNIEnv *env, jstring s)
{
    jclass cls;
    jmethodID get_bytes;
    if (s == NULL)
        return NULL;
    cls = (*env)->FindClass(env, "java/lang/String");
    get_bytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray)(*env)->CallObjectMethod(env, s, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring cloud_encrypt(JNIEnv *env, jstring s)
{
    static const char digits[] = "0123456789abcdef";
    jbyteArray bytes = cloud_utf8(env, s);
    jsize n = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
    char *hex = malloc(2 * (size_t)n + 1);
    jstring result;
    jsize i;
    jbyte *b = bytes == NULL ? NULL : (*env)->GetByteArrayElements(env, bytes, NULL);
    for (i = 0; i < n; i++) {
        hex[2 * i] = digits[((unsigned char)b[i]) >> 4];
        hex[2 * i + 1] = digits[((unsigned char)b[i]) & 15];
    }
    hex[2 * n] = 0;
    if (b != NULL)
        (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    result = (*env)->NewStringUTF(env, hex);
    free(hex);
    return result;
}

static jstring cloud_decrypt(JNIEnv *env, jstring s)
{
    const char *text;
    jsize n, i;
    jbyte *raw;
    jbyteArray bytes;
    jclass cls;
    jmethodID init;
    if (s == NULL)
        return (*env)->NewStringUTF(env, "");
    n = (*env)->GetStringUTFLength(env, s);
    if (n == 0 || n % 2 != 0)
        return s;
    text = (*env)->GetStringUTFChars(env, s, NULL);
    for (i = 0; i < n && hex_digit(text[i]) >= 0; i++)
        ;
    if (i < n) {
        (*env)->ReleaseStringUTFChars(env, s, text);
        return s;
    }
    raw = malloc((size_t)n / 2 + 1);
    for (i = 0; i < n / 2; i++)
        raw[i] = (jbyte)(hex_digit(text[2 * i]) << 4 | hex_digit(text[2 * i + 1]));
    (*env)->ReleaseStringUTFChars(env, s, text);
    bytes = (*env)->NewByteArray(env, n / 2);
    (*env)->SetByteArrayRegion(env, bytes, 0, n / 2, raw);
    free(raw);
    cls = (*env)->FindClass(env, "java/lang/String");
    init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (jstring)(*env)->NewObject(env, cls, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring cloud_encrypt_text(JNIEnv *env, const char *text)
{
    return cloud_encrypt(env, (*env)->NewStringUTF(env, text));
}

/* The token the server stand-in checks: Encrypt("token"). */
static jstring cloud_token(JNIEnv *env)
{
    return cloud_encrypt_text(env, "token");
}

/* The current time: Encrypt(unix seconds). */
static jstring cloud_timestamp(JNIEnv *env)
{
    char now[32];
    snprintf(now, sizeof now, "%lld", (long long)time(NULL));
    return cloud_encrypt_text(env, now);
}

#define CLOUD_CRYPT(prefix) \
    JNIEXPORT jstring JNICALL prefix##_Encrypt(JNIEnv *env, jobject thiz, jstring s) { return cloud_encrypt(env, s); } \
    JNIEXPORT jstring JNICALL prefix##_Decrypt(JNIEnv *env, jobject thiz, jstring s) { return cloud_decrypt(env, s); }

CLOUD_CRYPT(Java_com_welvovio_H264_ActivityCloudLogin)
CLOUD_CRYPT(Java_com_welvovio_H264_AddCloudNotification)
CLOUD_CRYPT(Java_com_welvovio_H264_SettingsActivity)
CLOUD_CRYPT(Java_com_welvovio_APNS2Api_APNS2Api)
CLOUD_CRYPT(Java_com_welvovio_SystemSetCloud_cloudapi_CloudApi)

JNIEXPORT jstring JNICALL Java_com_welvovio_H264_ActivityCloudLogin_GetEncryptToken(JNIEnv *env, jobject thiz)
{
    return cloud_token(env);
}

JNIEXPORT jstring JNICALL Java_com_welvovio_H264_ActivityCloudLogin_GetEncryptTimestamp(JNIEnv *env, jobject thiz)
{
    return cloud_timestamp(env);
}

JNIEXPORT jstring JNICALL Java_com_welvovio_H264_AddCloudNotification_GetEncryptToken(JNIEnv *env, jobject thiz)
{
    return cloud_token(env);
}

JNIEXPORT jstring JNICALL Java_com_welvovio_H264_AddCloudNotification_GetEncryptTimestamp(JNIEnv *env, jobject thiz)
{
    return cloud_timestamp(env);
}

JNIEXPORT jstring JNICALL Java_com_welvovio_H264_SettingsActivity_GetEncryptTimestamp(JNIEnv *env, jobject thiz)
{
    return cloud_timestamp(env);
}

/* The typed P2P ID, trimmed as String.trim() does; its format is the maker's and is not decoded here. */
JNIEXPORT jstring JNICALL Java_com_welvovio_H264_ManuallyAddActivity_QrcodeDecode(JNIEnv *env, jobject thiz, jstring id)
{
    const char *text;
    char *trimmed;
    size_t start = 0, end;
    jstring result;
    if (id == NULL)
        return (*env)->NewStringUTF(env, "");
    text = (*env)->GetStringUTFChars(env, id, NULL);
    end = strlen(text);
    while (start < end && (unsigned char)text[start] <= ' ')
        start++;
    while (end > start && (unsigned char)text[end - 1] <= ' ')
        end--;
    trimmed = strndup(text + start, end - start);
    (*env)->ReleaseStringUTFChars(env, id, text);
    result = (*env)->NewStringUTF(env, trimmed);
    free(trimmed);
    return result;
}

/* The same decoder for the QR scanner, which stores a scanned ID together with what this gives for it. */
JNIEXPORT jstring JNICALL Java_com_zxing_activity_CaptureActivity_QrcodeDecode(JNIEnv *env, jobject thiz, jstring id)
{
    return Java_com_welvovio_H264_ManuallyAddActivity_QrcodeDecode(env, thiz, id);
}
