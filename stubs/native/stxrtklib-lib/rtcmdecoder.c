/*
 * JNI replacement for the vendor library stxrtklib-lib (not available): an RTCM 3 stream
 * decoder for what com.bratania.rtklib reads from it. It frames the stream (0xD3, 10-bit length,
 * CRC-24Q), decodes the reference station messages 1005/1006 (ECEF position, antenna height),
 * 1007/1008/1033 (descriptors) and the transformation messages 1021 (Helmert), 1022
 * (Molodenski-Badekas) and 1023 (grid residuals), and keeps a change flag per topic.
 * Only the entry points that the Java side calls are provided.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define TOPIC_STATION 5
#define TOPIC_1021 21
#define TOPIC_1022 22
#define TOPIC_1023 23

typedef struct {
    int station_id, itrf_year, setup_id, valid;
    double ecef[3], antenna_height;
    char antenna[32], antenna_serial[32];
} base_info;

typedef struct {
    int valid, height_indicator;
} msg1021;

typedef struct {
    int valid, hshift, vshift;
    double lat0, lon0, ns_ext, ew_ext, mean_dlat, mean_dlon, mean_dh;
    double res_lat[16], res_lon[16], res_h[16];
} msg1023;

typedef struct {
    uint8_t buf[1100];
    int len;
    base_info base;
    msg1021 m1021, m1022;
    msg1023 m1023;
    int changed[32];
} decoder;

static uint32_t crc24q(const uint8_t *b, int n) {
    uint32_t crc = 0;
    for (int i = 0; i < n; i++) {
        crc ^= (uint32_t) b[i] << 16;
        for (int k = 0; k < 8; k++) {
            crc <<= 1;
            if (crc & 0x1000000) crc ^= 0x1864CFB;
        }
    }
    return crc & 0xFFFFFF;
}

static uint64_t getbitu(const uint8_t *b, int pos, int len) {
    uint64_t v = 0;
    for (int i = pos; i < pos + len; i++) v = (v << 1) | ((b[i / 8] >> (7 - i % 8)) & 1u);
    return v;
}

static int64_t getbits(const uint8_t *b, int pos, int len) {
    uint64_t v = getbitu(b, pos, len);
    if (len <= 0 || len >= 64 || !(v & (1ULL << (len - 1)))) return (int64_t) v;
    return (int64_t) (v | (~0ULL << len));
}

static int getstr(const uint8_t *b, int pos, char *out, int max) {
    int n = (int) getbitu(b, pos, 8);
    pos += 8;
    for (int i = 0; i < n; i++) {
        char c = (char) getbitu(b, pos + 8 * i, 8);
        if (i < max - 1) out[i] = c;
    }
    out[n < max - 1 ? n : max - 1] = 0;
    return pos + 8 * n;
}

static void set_changed(decoder *d, int topic) {
    d->changed[topic] = 1;
}

static void decode(decoder *d, const uint8_t *p, int plen) {
    int type = (int) getbitu(p, 0, 12);
    int pos = 12;
    if (type == 1005 || type == 1006) {
        if (plen * 8 < 152) return;
        d->base.station_id = (int) getbitu(p, pos, 12); pos += 12;
        d->base.itrf_year = (int) getbitu(p, pos, 6); pos += 6 + 4;
        d->base.ecef[0] = getbits(p, pos, 38) * 0.0001; pos += 38 + 2;
        d->base.ecef[1] = getbits(p, pos, 38) * 0.0001; pos += 38 + 2;
        d->base.ecef[2] = getbits(p, pos, 38) * 0.0001; pos += 38;
        if (type == 1006 && plen * 8 >= pos + 16) d->base.antenna_height = getbitu(p, pos, 16) * 0.0001;
        d->base.valid = 1;
        set_changed(d, TOPIC_STATION);
    } else if (type == 1007 || type == 1008 || type == 1033) {
        d->base.station_id = (int) getbitu(p, pos, 12); pos += 12;
        pos = getstr(p, pos, d->base.antenna, sizeof d->base.antenna);
        d->base.setup_id = (int) getbitu(p, pos, 8); pos += 8;
        if (type != 1007) getstr(p, pos, d->base.antenna_serial, sizeof d->base.antenna_serial);
        set_changed(d, TOPIC_STATION);
    } else if (type == 1021 || type == 1022) {
        msg1021 *m = type == 1021 ? &d->m1021 : &d->m1022;
        int n = (int) getbitu(p, pos, 5); pos += 5 + 8 * n;      /* source name */
        n = (int) getbitu(p, pos, 5); pos += 5 + 8 * n;          /* target name */
        pos += 8 + 10 + 5 + 4;                                   /* system id, UTMI, plate, computation */
        m->height_indicator = (int) getbitu(p, pos, 2);
        m->valid = 1;
        set_changed(d, type == 1021 ? TOPIC_1021 : TOPIC_1022);
    } else if (type == 1023) {
        msg1023 *m = &d->m1023;
        pos += 8;                                                /* system id */
        m->hshift = (int) getbitu(p, pos, 1); pos += 1;
        m->vshift = (int) getbitu(p, pos, 1); pos += 1;
        m->lat0 = getbits(p, pos, 21) * 0.5 / 3600.0; pos += 21;
        m->lon0 = getbits(p, pos, 22) * 0.5 / 3600.0; pos += 22;
        m->ns_ext = getbitu(p, pos, 12) * 0.5 / 3600.0; pos += 12;
        m->ew_ext = getbitu(p, pos, 12) * 0.5 / 3600.0; pos += 12;
        m->mean_dlat = getbits(p, pos, 8) * 0.001 / 3600.0; pos += 8;
        m->mean_dlon = getbits(p, pos, 8) * 0.001 / 3600.0; pos += 8;
        m->mean_dh = getbits(p, pos, 15) * 0.01; pos += 15;
        for (int i = 0; i < 16; i++) {
            m->res_lat[i] = getbits(p, pos, 9) * 0.00003 / 3600.0; pos += 9;
            m->res_lon[i] = getbits(p, pos, 9) * 0.00003 / 3600.0; pos += 9;
            m->res_h[i] = getbits(p, pos, 9) * 0.001; pos += 9;
        }
        m->valid = 1;
        set_changed(d, TOPIC_1023);
    }
}

/* Frames the buffered bytes; returns true when at least one valid message was decoded. */
static int feed(decoder *d, const uint8_t *data, int n) {
    int any = 0;
    for (int i = 0; i < n; i++) {
        uint8_t c = data[i];
        if (d->len == 0 && c != 0xD3) continue;
        d->buf[d->len++] = c;
        if (d->len < 3) continue;
        int plen = ((d->buf[1] & 0x03) << 8) | d->buf[2];
        if (plen > 1023) { d->len = 0; continue; }
        if (d->len < plen + 6) continue;
        uint32_t crc = ((uint32_t) d->buf[plen + 3] << 16) | ((uint32_t) d->buf[plen + 4] << 8) | d->buf[plen + 5];
        if (crc24q(d->buf, plen + 3) == crc) {
            decode(d, d->buf + 3, plen);
            any = 1;
        }
        d->len = 0;
    }
    return any;
}

#define F(name) Java_com_bratania_rtklib_NativeLib_1EntryPts_1RTCMDecoder_##name
#define DEC(h) ((decoder *) (intptr_t) (h))

JNIEXPORT jlong JNICALL F(n_1alloc_1rtcmdecoder)(JNIEnv *e, jclass c) {
    return (jlong) (intptr_t) calloc(1, sizeof(decoder));
}

JNIEXPORT void JNICALL F(n_1free_1rtcmdecoder)(JNIEnv *e, jclass c, jlong h) {
    free(DEC(h));
}

JNIEXPORT jboolean JNICALL F(n_1rtcmdecoder_1parse)(JNIEnv *e, jclass c, jlong h, jbyteArray data, jint n) {
    if (!h || !data) return JNI_FALSE;
    jsize len = (*e)->GetArrayLength(e, data);
    if (n > len) n = len;
    jbyte *b = (*e)->GetByteArrayElements(e, data, NULL);
    int any = feed(DEC(h), (const uint8_t *) b, n);
    (*e)->ReleaseByteArrayElements(e, data, b, JNI_ABORT);
    return any ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL F(n_1rtcmdecoder_1reset)(JNIEnv *e, jclass c, jlong h) {
    if (h) memset(DEC(h), 0, sizeof(decoder));
}

JNIEXPORT void JNICALL F(n_1rtcmdecoder_1resettopicchangeflags)(JNIEnv *e, jclass c, jlong h) {
    if (h) memset(DEC(h)->changed, 0, sizeof DEC(h)->changed);
}

JNIEXPORT jboolean JNICALL F(n_1rtcmdecoder_1thereisanychangein)(JNIEnv *e, jclass c, jlong h, jint topic) {
    return h && topic >= 0 && topic < 32 && DEC(h)->changed[topic] ? JNI_TRUE : JNI_FALSE;
}

/* The getters hand out copies, freed by the matching free call. */
static jlong copy(const void *src, size_t n) {
    void *p = malloc(n);
    if (p) memcpy(p, src, n);
    return (jlong) (intptr_t) p;
}

JNIEXPORT jlong JNICALL F(n_1rtcmdecoder_1getbaseinfo)(JNIEnv *e, jclass c, jlong h) {
    return h ? copy(&DEC(h)->base, sizeof(base_info)) : 0;
}

JNIEXPORT jlong JNICALL F(n_1rtcmdecoder_1getrtcm1021)(JNIEnv *e, jclass c, jlong h) {
    return h ? copy(&DEC(h)->m1021, sizeof(msg1021)) : 0;
}

JNIEXPORT jlong JNICALL F(n_1rtcmdecoder_1getrtcm1022)(JNIEnv *e, jclass c, jlong h) {
    return h ? copy(&DEC(h)->m1022, sizeof(msg1021)) : 0;
}

JNIEXPORT jlong JNICALL F(n_1rtcmdecoder_1getrtcm1023)(JNIEnv *e, jclass c, jlong h) {
    return h ? copy(&DEC(h)->m1023, sizeof(msg1023)) : 0;
}

JNIEXPORT void JNICALL F(n_1rtcmdecoder_1freebaseinfo)(JNIEnv *e, jclass c, jlong h, jlong p) { free((void *) (intptr_t) p); }
JNIEXPORT void JNICALL F(n_1rtcmdecoder_1freertcm1021)(JNIEnv *e, jclass c, jlong h, jlong p) { free((void *) (intptr_t) p); }
JNIEXPORT void JNICALL F(n_1rtcmdecoder_1freertcm1022)(JNIEnv *e, jclass c, jlong h, jlong p) { free((void *) (intptr_t) p); }
JNIEXPORT void JNICALL F(n_1rtcmdecoder_1freertcm1023)(JNIEnv *e, jclass c, jlong h, jlong p) { free((void *) (intptr_t) p); }

#define BASE(p) ((base_info *) (intptr_t) (p))
#define M21(p) ((msg1021 *) (intptr_t) (p))
#define M23(p) ((msg1023 *) (intptr_t) (p))

JNIEXPORT jint JNICALL F(n_1baseinfo_1getStationId)(JNIEnv *e, jclass c, jlong p) { return p ? BASE(p)->station_id : 0; }
JNIEXPORT jdouble JNICALL F(n_1baseinfo_1getAntennaHeight)(JNIEnv *e, jclass c, jlong p) { return p ? BASE(p)->antenna_height : 0.0; }

JNIEXPORT jdoubleArray JNICALL F(n_1baseinfo_1getStationPositionECEF)(JNIEnv *e, jclass c, jlong p) {
    jdoubleArray a = (*e)->NewDoubleArray(e, 3);
    double zero[3] = {0, 0, 0};
    (*e)->SetDoubleArrayRegion(e, a, 0, 3, p ? BASE(p)->ecef : zero);
    return a;
}

JNIEXPORT jint JNICALL F(n_1rtcm1021_1getHeightIndicator)(JNIEnv *e, jclass c, jlong p) { return p ? M21(p)->height_indicator : 0; }
JNIEXPORT jboolean JNICALL F(n_1rtcm1021_1isValid)(JNIEnv *e, jclass c, jlong p) { return p && M21(p)->valid; }

JNIEXPORT jboolean JNICALL F(n_1rtcm1023_1isValid)(JNIEnv *e, jclass c, jlong p) { return p && M23(p)->valid; }
JNIEXPORT jint JNICALL F(n_1rtcm1023_1getHorizontalShiftIndicator)(JNIEnv *e, jclass c, jlong p) { return p ? M23(p)->hshift : 0; }
JNIEXPORT jint JNICALL F(n_1rtcm1023_1getVerticalShiftIndicator)(JNIEnv *e, jclass c, jlong p) { return p ? M23(p)->vshift : 0; }
JNIEXPORT jdouble JNICALL F(n_1rtcm1023_1getLatitudeOfOriginOfGrids_1deg)(JNIEnv *e, jclass c, jlong p) { return p ? M23(p)->lat0 : 0.0; }
JNIEXPORT jdouble JNICALL F(n_1rtcm1023_1getLongitudeOfOriginOfGrids_1deg)(JNIEnv *e, jclass c, jlong p) { return p ? M23(p)->lon0 : 0.0; }
JNIEXPORT jdouble JNICALL F(n_1rtcm1023_1getNSGridAreaExtension_1deg)(JNIEnv *e, jclass c, jlong p) { return p ? M23(p)->ns_ext : 0.0; }
JNIEXPORT jdouble JNICALL F(n_1rtcm1023_1getEWGridAreaExtension_1deg)(JNIEnv *e, jclass c, jlong p) { return p ? M23(p)->ew_ext : 0.0; }
JNIEXPORT jdouble JNICALL F(n_1rtcm1023_1getMeanLatitudeOffset_1deg)(JNIEnv *e, jclass c, jlong p) { return p ? M23(p)->mean_dlat : 0.0; }
JNIEXPORT jdouble JNICALL F(n_1rtcm1023_1getMeanLongitudeOffset_1deg)(JNIEnv *e, jclass c, jlong p) { return p ? M23(p)->mean_dlon : 0.0; }
JNIEXPORT jdouble JNICALL F(n_1rtcm1023_1getMeanHeightOffset_1m)(JNIEnv *e, jclass c, jlong p) { return p ? M23(p)->mean_dh : 0.0; }
JNIEXPORT jdouble JNICALL F(n_1rtcm1023_1getGridLatitudeResidual_1deg)(JNIEnv *e, jclass c, jlong p, jint i) { return p && i >= 0 && i < 16 ? M23(p)->res_lat[i] : 0.0; }
JNIEXPORT jdouble JNICALL F(n_1rtcm1023_1getGridLongitudeResidual_1deg)(JNIEnv *e, jclass c, jlong p, jint i) { return p && i >= 0 && i < 16 ? M23(p)->res_lon[i] : 0.0; }
JNIEXPORT jdouble JNICALL F(n_1rtcm1023_1getGridHeightResidual_1m)(JNIEnv *e, jclass c, jlong p, jint i) { return p && i >= 0 && i < 16 ? M23(p)->res_h[i] : 0.0; }
