/*
 * JNI replacement for the missing native "stxrefsys-lib" of com.bratania.stxrefsys.StxRefSysLib.
 * Geoid grids: GTX (NOAA binary), ISG (International Service for the Geoid text) and ESRI ASCII
 * (.asc) grids are read and interpolated (bilinear or biquadratic). The vendor formats (Trimble GGF,
 * Carlson GSF, UniStrong UGF, Topcon GFF, BYN, HYPACK, LLU, France MNT) are not read: loading them
 * fails. NTv2 grids are checked and held (the app computes no shift with them here). The Belgian
 * XY-grid 72 correction is a plain stand-in that reports "not corrected".
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define NO_VALUE (-9999.0)

typedef struct {
    int valid;
    int rows, cols;          /* row 0 is the southern row */
    double lat0, lon0;       /* south-west node, degrees */
    double dlat, dlon;       /* node spacing, degrees */
    double nodata;
    float *data;
} geoid_grid;

static double be_double(const unsigned char *p) {
    uint64_t v = 0;
    for (int i = 0; i < 8; i++) v = (v << 8) | p[i];
    double d;
    memcpy(&d, &v, 8);
    return d;
}

static int32_t be_int(const unsigned char *p) {
    return (int32_t) (((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3]);
}

static float be_float(const unsigned char *p) {
    uint32_t v = ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
    float f;
    memcpy(&f, &v, 4);
    return f;
}

static int ends_with(const char *s, const char *ext) {
    size_t n = strlen(s), m = strlen(ext);
    return n >= m && strcasecmp(s + n - m, ext) == 0;
}

static int load_gtx(geoid_grid *g, FILE *f) {
    unsigned char h[40];
    if (fread(h, 1, 40, f) != 40) return 2;
    g->lat0 = be_double(h);
    g->lon0 = be_double(h + 8);
    g->dlat = be_double(h + 16);
    g->dlon = be_double(h + 24);
    g->rows = be_int(h + 32);
    g->cols = be_int(h + 36);
    if (g->rows <= 0 || g->cols <= 0 || g->dlat <= 0 || g->dlon <= 0) return 3;
    if (g->lon0 > 180) g->lon0 -= 360;
    size_t n = (size_t) g->rows * g->cols;
    unsigned char *buf = malloc(n * 4);
    g->data = malloc(n * sizeof(float));
    if (!buf || !g->data || fread(buf, 4, n, f) != n) {
        free(buf);
        return 4;
    }
    for (size_t i = 0; i < n; i++) g->data[i] = be_float(buf + 4 * i);
    free(buf);
    g->nodata = -88.8888;
    return 0;
}

/* ISG: "key = value" header up to end_of_head, then rows from north to south. */
static int load_isg(geoid_grid *g, FILE *f) {
    char line[512];
    double latmin = 0, latmax = 0, lonmin = 0, lonmax = 0;
    int in_head = 0;
    g->nodata = -9999;
    while (fgets(line, sizeof line, f)) {
        if (strstr(line, "begin_of_head")) { in_head = 1; continue; }
        if (strstr(line, "end_of_head")) break;
        if (!in_head) continue;
        char key[64];
        double v;
        if (sscanf(line, " %63[a-z_A-Z] = %lf", key, &v) == 2) {
            if (!strcmp(key, "lat_min")) latmin = v;
            else if (!strcmp(key, "lat_max")) latmax = v;
            else if (!strcmp(key, "lon_min")) lonmin = v;
            else if (!strcmp(key, "lon_max")) lonmax = v;
            else if (!strcmp(key, "delta_lat")) g->dlat = v;
            else if (!strcmp(key, "delta_lon")) g->dlon = v;
            else if (!strcmp(key, "nrows")) g->rows = (int) v;
            else if (!strcmp(key, "ncols")) g->cols = (int) v;
            else if (!strcmp(key, "nodata")) g->nodata = v;
        }
    }
    (void) latmax;
    (void) lonmax;
    if (g->rows <= 0 || g->cols <= 0 || g->dlat <= 0 || g->dlon <= 0) return 3;
    /* ISG gives cell bounds; nodes lie half a cell inside for cell-registered grids, at the bounds
       otherwise: taken here as node-registered (lat_min is the southern node row). */
    g->lat0 = latmin;
    g->lon0 = lonmin;
    g->data = malloc((size_t) g->rows * g->cols * sizeof(float));
    if (!g->data) return 4;
    for (int r = g->rows - 1; r >= 0; r--)
        for (int c = 0; c < g->cols; c++) {
            double v;
            if (fscanf(f, "%lf", &v) != 1) return 5;
            g->data[(size_t) r * g->cols + c] = (float) v;
        }
    return 0;
}

/* ESRI ASCII grid (cell size in degrees), rows from north to south. */
static int load_asc(geoid_grid *g, FILE *f) {
    char key[64];
    double v, xll = 0, yll = 0, cell = 0;
    int center = 0;
    g->nodata = -9999;
    for (int i = 0; i < 6; i++) {
        long pos = ftell(f);
        if (fscanf(f, "%63s %lf", key, &v) != 2) { fseek(f, pos, SEEK_SET); break; }
        if (!strcasecmp(key, "ncols")) g->cols = (int) v;
        else if (!strcasecmp(key, "nrows")) g->rows = (int) v;
        else if (!strcasecmp(key, "xllcorner")) xll = v;
        else if (!strcasecmp(key, "yllcorner")) yll = v;
        else if (!strcasecmp(key, "xllcenter")) { xll = v; center = 1; }
        else if (!strcasecmp(key, "yllcenter")) { yll = v; center = 1; }
        else if (!strcasecmp(key, "cellsize")) cell = v;
        else if (!strcasecmp(key, "nodata_value")) g->nodata = v;
        else { fseek(f, pos, SEEK_SET); break; }
    }
    if (g->rows <= 0 || g->cols <= 0 || cell <= 0) return 3;
    g->dlat = g->dlon = cell;
    g->lat0 = center ? yll : yll + cell / 2;
    g->lon0 = center ? xll : xll + cell / 2;
    g->data = malloc((size_t) g->rows * g->cols * sizeof(float));
    if (!g->data) return 4;
    for (int r = g->rows - 1; r >= 0; r--)
        for (int c = 0; c < g->cols; c++) {
            if (fscanf(f, "%lf", &v) != 1) return 5;
            g->data[(size_t) r * g->cols + c] = (float) v;
        }
    return 0;
}

static double node(const geoid_grid *g, int r, int c, int *bad) {
    if (r < 0 || c < 0 || r >= g->rows || c >= g->cols) { *bad = 1; return 0; }
    double v = g->data[(size_t) r * g->cols + c];
    if (fabs(v - g->nodata) < 1e-3) *bad = 1;
    return v;
}

static double undulation(const geoid_grid *g, int mode, double lat, double lon) {
    if (!g->valid) return NO_VALUE;
    double x = (lon - g->lon0) / g->dlon;
    if (x < 0) x += 360.0 / g->dlon;
    double y = (lat - g->lat0) / g->dlat;
    int bad = 0;
    if (mode == 2) {
        /* biquadratic through the 3 x 3 nodes around the nearest node */
        int r = (int) floor(y + 0.5), c = (int) floor(x + 0.5);
        if (r < 1) r = 1;
        if (c < 1) c = 1;
        if (r > g->rows - 2) r = g->rows - 2;
        if (c > g->cols - 2) c = g->cols - 2;
        double t = y - r, u = x - c, row[3];
        if (t < -1.5 || t > 1.5 || u < -1.5 || u > 1.5) return NO_VALUE;
        for (int i = -1; i <= 1; i++) {
            double a = node(g, r + i, c - 1, &bad), b = node(g, r + i, c, &bad), d = node(g, r + i, c + 1, &bad);
            row[i + 1] = b + u * (d - a) / 2 + u * u * (d - 2 * b + a) / 2;
        }
        if (bad) return NO_VALUE;
        return row[1] + t * (row[2] - row[0]) / 2 + t * t * (row[2] - 2 * row[1] + row[0]) / 2;
    }
    int r = (int) floor(y), c = (int) floor(x);
    if (r == g->rows - 1 && y - r < 1e-9) r--;
    if (c == g->cols - 1 && x - c < 1e-9) c--;
    double t = y - r, u = x - c;
    double v00 = node(g, r, c, &bad), v01 = node(g, r, c + 1, &bad), v10 = node(g, r + 1, c, &bad), v11 = node(g, r + 1, c + 1, &bad);
    if (bad) return NO_VALUE;
    return (1 - t) * ((1 - u) * v00 + u * v01) + t * ((1 - u) * v10 + u * v11);
}

JNIEXPORT jlong JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_refsys_1allocategeoid(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(geoid_grid));
}

JNIEXPORT void JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_refsys_1freegeoid(JNIEnv *env, jclass cls, jlong h) {
    geoid_grid *g = (geoid_grid *) (intptr_t) h;
    if (!g) return;
    free(g->data);
    free(g);
}

JNIEXPORT jlong JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_refsys_1geoidgetdata(JNIEnv *env, jclass cls, jlong h) {
    geoid_grid *g = (geoid_grid *) (intptr_t) h;
    return g ? (jlong) (intptr_t) g->data : 0;
}

/* 0 when the grid was read; 1 file not found, 2-5 damaged file, 6 format not read here. */
JNIEXPORT jint JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_refsys_1geoidloadgrid(JNIEnv *env, jclass cls, jlong h, jstring file) {
    geoid_grid *g = (geoid_grid *) (intptr_t) h;
    if (!g || !file) return 1;
    free(g->data);
    memset(g, 0, sizeof *g);
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    int rc = 6;
    FILE *f = NULL;
    if (ends_with(path, ".gtx") || ends_with(path, ".isg") || ends_with(path, ".asc")) {
        f = fopen(path, ends_with(path, ".gtx") ? "rb" : "r");
        if (!f) rc = 1;
        else if (ends_with(path, ".gtx")) rc = load_gtx(g, f);
        else if (ends_with(path, ".isg")) rc = load_isg(g, f);
        else rc = load_asc(g, f);
    }
    if (f) fclose(f);
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (rc != 0) {
        free(g->data);
        g->data = NULL;
    }
    g->valid = rc == 0;
    return rc;
}

JNIEXPORT jboolean JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_refsys_1geoidgridisvalid(JNIEnv *env, jclass cls, jlong h) {
    geoid_grid *g = (geoid_grid *) (intptr_t) h;
    return g && g->valid;
}

JNIEXPORT jdouble JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_refsys_1geoidgridgetundulation(JNIEnv *env, jclass cls, jlong h, jint mode, jdouble lat, jdouble lon) {
    geoid_grid *g = (geoid_grid *) (intptr_t) h;
    return g ? undulation(g, mode, lat, lon) : NO_VALUE;
}

typedef struct {
    int loaded;
    char path[1024];
} ntv2_grid;

JNIEXPORT jlong JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_refsys_1ntv2allocategrid(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(ntv2_grid));
}

JNIEXPORT jlong JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_refsys_1ntv2freegrid(JNIEnv *env, jclass cls, jlong h) {
    free((void *) (intptr_t) h);
    return 0;
}

/* 0 when the file is an NTv2 grid (its overview record starts with NUM_OREC). */
JNIEXPORT jint JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_refsys_1ntv2loadgrid(JNIEnv *env, jclass cls, jlong h, jstring file) {
    ntv2_grid *g = (ntv2_grid *) (intptr_t) h;
    if (!g || !file) return 1;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *f = fopen(path, "rb");
    char head[8] = {0};
    int rc = 1;
    if (f) {
        rc = (fread(head, 1, 8, f) == 8 && memcmp(head, "NUM_OREC", 8) == 0) ? 0 : 2;
        fclose(f);
    }
    if (rc == 0) {
        strncpy(g->path, path, sizeof g->path - 1);
    }
    g->loaded = rc == 0;
    (*env)->ReleaseStringUTFChars(env, file, path);
    return rc;
}

JNIEXPORT void JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_belgium_1xygrid72_1initialize(JNIEnv *env, jclass cls, jstring mutation, jstring grid) {
}

/* Stand-in: the Belgian grid files' layout is not known here, so nothing is corrected. */
JNIEXPORT jboolean JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_belgium_1xygrid72_1directcorrect(JNIEnv *env, jclass cls, jdoubleArray in, jdoubleArray out) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bratania_stxrefsys_StxRefSysLib_belgium_1xygrid72_1inversecorrect(JNIEnv *env, jclass cls, jdoubleArray in, jdoubleArray out) {
    return JNI_FALSE;
}
