/*
 * JNI replacement for the missing native "tiffdecoder" library of com.bratania.tiffdecoder.TIFFDecoder:
 * one TIFF image at a time is opened and decoded to ARGB pixels with Debian's libtiff.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <tiffio.h>

static uint32_t *g_raster;
static uint32_t g_width, g_height;

static void release(void) {
    if (g_raster) _TIFFfree(g_raster);
    g_raster = NULL;
    g_width = g_height = 0;
}

/* 0 on success, -1 when the file cannot be opened, -2 when it cannot be decoded. */
JNIEXPORT jint JNICALL Java_com_bratania_tiffdecoder_TIFFDecoder_nativeTiffOpen(JNIEnv *env, jclass cls, jstring name) {
    release();
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    TIFF *tif = TIFFOpen(path, "r");
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (!tif) return -1;
    TIFFGetField(tif, TIFFTAG_IMAGEWIDTH, &g_width);
    TIFFGetField(tif, TIFFTAG_IMAGELENGTH, &g_height);
    g_raster = (uint32_t *) _TIFFmalloc((tmsize_t) g_width * g_height * sizeof(uint32_t));
    int ok = g_raster && TIFFReadRGBAImageOriented(tif, g_width, g_height, g_raster, ORIENTATION_TOPLEFT, 0);
    TIFFClose(tif);
    if (!ok) {
        release();
        return -2;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_bratania_tiffdecoder_TIFFDecoder_nativeTiffClose(JNIEnv *env, jclass cls) {
    release();
}

JNIEXPORT jint JNICALL Java_com_bratania_tiffdecoder_TIFFDecoder_nativeTiffGetLength(JNIEnv *env, jclass cls) {
    return (jint) (g_width * g_height);
}

JNIEXPORT jint JNICALL Java_com_bratania_tiffdecoder_TIFFDecoder_nativeTiffGetWidth(JNIEnv *env, jclass cls) {
    return (jint) g_width;
}

JNIEXPORT jint JNICALL Java_com_bratania_tiffdecoder_TIFFDecoder_nativeTiffGetHeight(JNIEnv *env, jclass cls) {
    return (jint) g_height;
}

/* The pixels as Android ARGB_8888 ints, row by row from the top; null when nothing is open. */
JNIEXPORT jintArray JNICALL Java_com_bratania_tiffdecoder_TIFFDecoder_nativeTiffGetBytes(JNIEnv *env, jclass cls) {
    if (!g_raster) return NULL;
    jsize n = (jsize) (g_width * g_height);
    jintArray out = (*env)->NewIntArray(env, n);
    if (!out) return NULL;
    jint *px = (*env)->GetIntArrayElements(env, out, NULL);
    for (jsize i = 0; i < n; i++) {
        uint32_t p = g_raster[i];
        px[i] = (jint) ((TIFFGetA(p) << 24) | (TIFFGetR(p) << 16) | (TIFFGetG(p) << 8) | TIFFGetB(p));
    }
    (*env)->ReleaseIntArrayElements(env, out, px, 0);
    return out;
}
