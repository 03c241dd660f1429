/*
 * JNI replacement for nativestrmgr-lib (the native byte buffers behind app.text.NativeBuffer and CircularBuffer).
 * Only the functions that the Java code calls are here. A handle is the address of a buffer record; the storage is
 * zero-filled at allocation, and every access is kept inside it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jint size;
    jbyte data[];
} Buffer;

static Buffer *buf(jlong uid) { return (Buffer *) (intptr_t) uid; }

JNIEXPORT jlong JNICALL Java_com_bratania_nativestrmgr_NativeByteBufferCalls_nAlloc(JNIEnv *env, jclass cls, jint size) {
    if (size < 0) size = 0;
    Buffer *b = calloc(1, sizeof(Buffer) + (size_t) size);
    if (!b) return 0;
    b->size = size;
    return (jlong) (intptr_t) b;
}

JNIEXPORT void JNICALL Java_com_bratania_nativestrmgr_NativeByteBufferCalls_nFree(JNIEnv *env, jclass cls, jlong uid) {
    free(buf(uid));
}

/* Writes src[0, n) at position at. */
JNIEXPORT void JNICALL Java_com_bratania_nativestrmgr_NativeByteBufferCalls_nWriteBytes(JNIEnv *env, jclass cls, jlong uid,
        jint at, jbyteArray src, jint n) {
    Buffer *b = buf(uid);
    if (!b || at < 0 || n <= 0 || at >= b->size) return;
    jint len = (*env)->GetArrayLength(env, src);
    if (n > len) n = len;
    if (n > b->size - at) n = b->size - at;
    (*env)->GetByteArrayRegion(env, src, 0, n, b->data + at);
}

JNIEXPORT jbyteArray JNICALL Java_com_bratania_nativestrmgr_NativeByteBufferCalls_nAsByteArray(JNIEnv *env, jclass cls, jlong uid) {
    Buffer *b = buf(uid);
    jint n = b ? b->size : 0;
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a && n > 0) (*env)->SetByteArrayRegion(env, a, 0, n, b->data);
    return a;
}

JNIEXPORT jbyte JNICALL Java_com_bratania_nativestrmgr_NativeByteBufferCalls_nReadAt(JNIEnv *env, jclass cls, jlong uid, jint at) {
    Buffer *b = buf(uid);
    return (b && at >= 0 && at < b->size) ? b->data[at] : 0;
}

/* Copies up to dest_size bytes from position at into dest[dest_start...]; returns how many. */
JNIEXPORT jint JNICALL Java_com_bratania_nativestrmgr_NativeByteBufferCalls_nReadPart(JNIEnv *env, jclass cls, jlong uid,
        jint at, jbyteArray dest, jint dest_start, jint dest_size) {
    Buffer *b = buf(uid);
    if (!b || at < 0 || at >= b->size || dest_size <= 0) return 0;
    jint len = (*env)->GetArrayLength(env, dest);
    if (dest_start < 0 || dest_start >= len) return 0;
    jint n = dest_size;
    if (n > b->size - at) n = b->size - at;
    if (n > len - dest_start) n = len - dest_start;
    (*env)->SetByteArrayRegion(env, dest, dest_start, n, b->data + at);
    return n;
}

/* Drops the first `bytes` bytes: the rest moves to the start, the freed tail is filled with val. */
JNIEXPORT void JNICALL Java_com_bratania_nativestrmgr_NativeByteBufferCalls_nMoveBack(JNIEnv *env, jclass cls, jlong uid,
        jint bytes, jbyte val) {
    Buffer *b = buf(uid);
    if (!b || bytes <= 0) return;
    if (bytes > b->size) bytes = b->size;
    memmove(b->data, b->data + bytes, (size_t) (b->size - bytes));
    memset(b->data + b->size - bytes, val, (size_t) bytes);
}

/* Index of the first target at or after offset, or -1. */
JNIEXPORT jint JNICALL Java_com_bratania_nativestrmgr_NativeByteBufferCalls_nIndexOf(JNIEnv *env, jclass cls, jlong uid,
        jbyte target, jint offset) {
    Buffer *b = buf(uid);
    if (!b) return -1;
    for (jint i = offset < 0 ? 0 : offset; i < b->size; i++)
        if (b->data[i] == target) return i;
    return -1;
}
