/*
 * JNI replacement for the vendor library stxgnsscore-lib (not available): the generic CRC engine
 * behind com.bratania.stxgnsscore.nmeaparser.CRCCalc (width up to 32 bits, any polynomial,
 * reflected input/output, initial value and final XOR). The app uses it as CRC-8/ROHC for the
 * "@TAG,data*CC" sentences.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int width;
    uint32_t poly, init, xorout, mask;
    int refin, refout;
} crc_engine;

static uint32_t reflect(uint32_t v, int bits) {
    uint32_t r = 0;
    for (int i = 0; i < bits; i++) {
        if (v & (1u << i)) r |= 1u << (bits - 1 - i);
    }
    return r;
}

JNIEXPORT jlong JNICALL Java_com_bratania_stxgnsscore_nmeaparser_CRCCalc_NativeAllocCRCCalc(
        JNIEnv *env, jobject self, jint width, jint poly, jboolean refin, jboolean refout, jint init, jint xorout) {
    crc_engine *e = calloc(1, sizeof(crc_engine));
    if (!e) return 0;
    e->width = width;
    e->mask = width >= 32 ? 0xFFFFFFFFu : ((1u << width) - 1);
    e->poly = (uint32_t) poly & e->mask;
    e->init = (uint32_t) init & e->mask;
    e->xorout = (uint32_t) xorout & e->mask;
    e->refin = refin;
    e->refout = refout;
    return (jlong) (intptr_t) e;
}

JNIEXPORT jint JNICALL Java_com_bratania_stxgnsscore_nmeaparser_CRCCalc_NativeCalcCRC(
        JNIEnv *env, jobject self, jlong handle, jbyteArray data) {
    crc_engine *e = (crc_engine *) (intptr_t) handle;
    if (!e || !data) return 0;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    uint32_t top = 1u << (e->width - 1);
    uint32_t crc = e->init;
    for (jsize i = 0; i < n; i++) {
        uint32_t byte = (uint8_t) b[i];
        if (e->refin) byte = reflect(byte, 8);
        for (int k = 7; k >= 0; k--) {
            int bit = ((byte >> k) & 1) ^ ((crc & top) ? 1 : 0);
            crc = (crc << 1) & e->mask;
            if (bit) crc ^= e->poly;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    if (e->refout) crc = reflect(crc, e->width);
    return (jint) ((crc ^ e->xorout) & e->mask);
}

JNIEXPORT void JNICALL Java_com_bratania_stxgnsscore_nmeaparser_CRCCalc_NativeFreeCRCCalc(
        JNIEnv *env, jobject self, jlong handle) {
    free((void *) (intptr_t) handle);
}
