/*
 * JNI replacement for the total-station field book library cubeacore-lib (the original is not
 * available). Only the functions that the app calls (cube.survey.*) are here. A book holds points,
 * stations and measures; each carries numbered float, integer and text attributes. Solving the
 * book computes each measured point by polar survey from its station: north/east from the oriented
 * horizontal angle (AzimutF1, radians from north) and the horizontal distance, height from the
 * station height plus ZDiff. Unset float attributes read NaN, integers 0, texts "".
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define NF 8
#define NI 8
#define NT 8

/* measure data flags (bit numbers, as the app sets them) */
#define DF_AZIMUTH (1 << 2)
#define DF_HDIST   (1 << 7)
#define DF_ZDIFF   (1 << 8)
#define MS_FA_AZIMUTF1 1
#define MS_FA_HORZDIST 6
#define MS_FA_ZDIFF    7
#define MS_IA_DATAFLAGS 1

typedef struct point {
    double f[NF];
    int i[NI];
    char *t[NT];
} point;

typedef struct node {          /* a station (kind 1) or a measure (kind 0) */
    int kind;
    point *pt;
    double f[NF];
    int i[NI];
    struct book *book;
    struct node **ms;          /* a station's measures */
    int nms, cap;
} node;

typedef struct book {
    point **pts; int npts, cappts;
    node **sts; int nsts, capsts;
    node **mss; int nmss, capmss;
} book;

typedef struct { int maxiter; } solverparams;

#define H(x) ((jlong)(intptr_t)(x))
#define P(t, h) ((t *)(intptr_t)(h))

static void *grow(void *arr, int *cap, int n, size_t sz) {
    if (n < *cap) return arr;
    *cap = *cap ? *cap * 2 : 8;
    return realloc(arr, (size_t)*cap * sz);
}

/* float attribute slots: 0..4 and the partial codes 100..102 */
static int fslot(int code) {
    if (code >= 0 && code < 5) return code;
    if (code >= 100 && code < 103) return 5 + code - 100;
    return -1;
}

static point *newpoint(void) {
    point *p = calloc(1, sizeof(point));
    for (int k = 0; k < NF; k++) p->f[k] = NAN;
    return p;
}

static node *newnode(book *b, int kind) {
    node *n = calloc(1, sizeof(node));
    n->kind = kind;
    n->book = b;
    for (int k = 0; k < NF; k++) n->f[k] = NAN;
    return n;
}

#define FN(name) Java_com_bratania_cubecore_CubeCoreLib_fbts_1##name

JNIEXPORT jlong JNICALL FN(allocatefbook)(JNIEnv *e, jclass c) {
    return H(calloc(1, sizeof(book)));
}

JNIEXPORT jboolean JNICALL FN(deletebook)(JNIEnv *e, jclass c, jlong hb) {
    book *b = P(book, hb);
    if (!b) return JNI_FALSE;
    for (int k = 0; k < b->npts; k++) {
        for (int t = 0; t < NT; t++) free(b->pts[k]->t[t]);
        free(b->pts[k]);
    }
    for (int k = 0; k < b->nsts; k++) { free(b->sts[k]->ms); free(b->sts[k]); }
    for (int k = 0; k < b->nmss; k++) free(b->mss[k]);
    free(b->pts); free(b->sts); free(b->mss); free(b);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL FN(addpoint)(JNIEnv *e, jclass c, jlong hb) {
    book *b = P(book, hb);
    if (!b) return 0;
    b->pts = grow(b->pts, &b->cappts, b->npts, sizeof(point *));
    return H(b->pts[b->npts++] = newpoint());
}

JNIEXPORT jlong JNICALL FN(addstation)(JNIEnv *e, jclass c, jlong hb) {
    book *b = P(book, hb);
    if (!b) return 0;
    b->sts = grow(b->sts, &b->capsts, b->nsts, sizeof(node *));
    return H(b->sts[b->nsts++] = newnode(b, 1));
}

JNIEXPORT jlong JNICALL FN(stationaddmeasure)(JNIEnv *e, jclass c, jlong hs) {
    node *s = P(node, hs);
    if (!s || s->kind != 1) return 0;
    book *b = s->book;
    node *m = newnode(b, 0);
    s->ms = grow(s->ms, &s->cap, s->nms, sizeof(node *));
    s->ms[s->nms++] = m;
    b->mss = grow(b->mss, &b->capmss, b->nmss, sizeof(node *));
    b->mss[b->nmss++] = m;
    return H(m);
}

JNIEXPORT jint JNICALL FN(getmscount)(JNIEnv *e, jclass c, jlong hb) {
    book *b = P(book, hb);
    return b ? b->nmss : 0;
}

JNIEXPORT jlong JNICALL FN(getmeasurebyindex)(JNIEnv *e, jclass c, jlong hb, jint i) {
    book *b = P(book, hb);
    return (b && i >= 0 && i < b->nmss) ? H(b->mss[i]) : 0;
}

JNIEXPORT jint JNICALL FN(stationgetmscount)(JNIEnv *e, jclass c, jlong hs) {
    node *s = P(node, hs);
    return s ? s->nms : 0;
}

JNIEXPORT jlong JNICALL FN(stationgetmsbyindex)(JNIEnv *e, jclass c, jlong hs, jint i) {
    node *s = P(node, hs);
    return (s && i >= 0 && i < s->nms) ? H(s->ms[i]) : 0;
}

JNIEXPORT jboolean JNICALL FN(checkanystmsonpoint)(JNIEnv *e, jclass c, jlong hs, jlong hp, jint bypass) {
    node *s = P(node, hs);
    if (!s) return JNI_FALSE;
    for (int k = 0; k < s->nms; k++)
        if (s->ms[k]->pt == P(point, hp)) return JNI_TRUE;
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL FN(getmeasurepointptr)(JNIEnv *e, jclass c, jlong hm) {
    node *m = P(node, hm);
    return m ? H(m->pt) : 0;
}

JNIEXPORT void JNICALL FN(setmeasurepointptr)(JNIEnv *e, jclass c, jlong hm, jlong hp) {
    node *m = P(node, hm);
    if (m) m->pt = P(point, hp);
}

JNIEXPORT void JNICALL FN(setstationpointptr)(JNIEnv *e, jclass c, jlong hs, jlong hp) {
    node *s = P(node, hs);
    if (s) s->pt = P(point, hp);
}

static jdouble getf(double *f, int k) { return (k >= 0 && k < NF) ? f[k] : NAN; }
static jboolean setf(double *f, int k, double v) { if (k < 0 || k >= NF) return JNI_FALSE; f[k] = v; return JNI_TRUE; }
static jint geti(int *a, int k) { return (k >= 0 && k < NI) ? a[k] : 0; }
static jboolean seti(int *a, int k, int v) { if (k < 0 || k >= NI) return JNI_FALSE; a[k] = v; return JNI_TRUE; }

JNIEXPORT jdouble JNICALL FN(getpointfloatattribute)(JNIEnv *e, jclass c, jlong hp, jint a) {
    point *p = P(point, hp);
    return p ? getf(p->f, fslot(a)) : NAN;
}

JNIEXPORT jboolean JNICALL FN(setpointfloatattribute)(JNIEnv *e, jclass c, jlong hp, jint a, jdouble v) {
    point *p = P(point, hp);
    return p ? setf(p->f, fslot(a), v) : JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(getpointintegerattribute)(JNIEnv *e, jclass c, jlong hp, jint a) {
    point *p = P(point, hp);
    return p ? geti(p->i, a) : 0;
}

JNIEXPORT jboolean JNICALL FN(setpointintegerattribute)(JNIEnv *e, jclass c, jlong hp, jint a, jint v) {
    point *p = P(point, hp);
    return p ? seti(p->i, a, v) : JNI_FALSE;
}

JNIEXPORT jstring JNICALL FN(getpointtextattribute)(JNIEnv *e, jclass c, jlong hp, jint a) {
    point *p = P(point, hp);
    const char *s = (p && a >= 0 && a < NT && p->t[a]) ? p->t[a] : "";
    return (*e)->NewStringUTF(e, s);
}

JNIEXPORT jboolean JNICALL FN(setpointtextattribute)(JNIEnv *e, jclass c, jlong hp, jint a, jstring text) {
    point *p = P(point, hp);
    if (!p || a < 0 || a >= NT) return JNI_FALSE;
    free(p->t[a]);
    p->t[a] = NULL;
    if (text) {
        const char *s = (*e)->GetStringUTFChars(e, text, NULL);
        p->t[a] = strdup(s);
        (*e)->ReleaseStringUTFChars(e, text, s);
    }
    return JNI_TRUE;
}

JNIEXPORT jdouble JNICALL FN(getmeasurefloatattribute)(JNIEnv *e, jclass c, jlong hm, jint a) {
    node *m = P(node, hm);
    return m ? getf(m->f, a) : NAN;
}

JNIEXPORT jboolean JNICALL FN(setmeasurefloatattribute)(JNIEnv *e, jclass c, jlong hm, jint a, jdouble v) {
    node *m = P(node, hm);
    return m ? setf(m->f, a, v) : JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(getmeasureintegerattribute)(JNIEnv *e, jclass c, jlong hm, jint a) {
    node *m = P(node, hm);
    return m ? geti(m->i, a) : 0;
}

JNIEXPORT jboolean JNICALL FN(setmeasureintegerattribute)(JNIEnv *e, jclass c, jlong hm, jint a, jint v) {
    node *m = P(node, hm);
    return m ? seti(m->i, a, v) : JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(getstationintegerattribute)(JNIEnv *e, jclass c, jlong hs, jint a) {
    node *s = P(node, hs);
    return s ? geti(s->i, a) : 0;
}

JNIEXPORT jboolean JNICALL FN(setstationintegerattribute)(JNIEnv *e, jclass c, jlong hs, jint a, jint v) {
    node *s = P(node, hs);
    return s ? seti(s->i, a, v) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(setstationfloatattribute)(JNIEnv *e, jclass c, jlong hs, jint a, jdouble v) {
    node *s = P(node, hs);
    return s ? setf(s->f, a, v) : JNI_FALSE;
}

JNIEXPORT jlong JNICALL FN(allocfbsolverparams)(JNIEnv *e, jclass c) {
    return H(calloc(1, sizeof(solverparams)));
}

JNIEXPORT void JNICALL FN(deletefbsolverparams)(JNIEnv *e, jclass c, jlong h) {
    free(P(solverparams, h));
}

/* Polar survey of every measure of every station whose point has plane coordinates. */
JNIEXPORT jboolean JNICALL FN(solvesurvey)(JNIEnv *e, jclass c, jlong hb, jlong hparams) {
    book *b = P(book, hb);
    if (!b) return JNI_FALSE;
    int solved = 0;
    for (int k = 0; k < b->nsts; k++) {
        node *s = b->sts[k];
        if (!s->pt || isnan(s->pt->f[0]) || isnan(s->pt->f[1])) continue;
        double xs = s->pt->f[0], ys = s->pt->f[1], zs = s->pt->f[2];
        for (int j = 0; j < s->nms; j++) {
            node *m = s->ms[j];
            int flags = m->i[MS_IA_DATAFLAGS];
            if (!m->pt || m->pt == s->pt) continue;
            if ((flags & (DF_AZIMUTH | DF_HDIST)) != (DF_AZIMUTH | DF_HDIST)) continue;
            double az = m->f[MS_FA_AZIMUTF1], hd = m->f[MS_FA_HORZDIST];
            if (isnan(az) || isnan(hd)) continue;
            m->pt->f[0] = xs + hd * cos(az);
            m->pt->f[1] = ys + hd * sin(az);
            m->pt->f[2] = ((flags & DF_ZDIFF) && !isnan(zs)) ? zs + m->f[MS_FA_ZDIFF] : NAN;
            solved++;
        }
    }
    return solved > 0 ? JNI_TRUE : JNI_FALSE;
}
