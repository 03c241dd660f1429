/*
 * JNI replacement for the missing native "usageoid-lib" of com.bratania.usageoid.USAGeoid: reads the
 * NGS GEOID12B (model 13, files g2012b*.bin) and GEOID18 (model 14, files g2018*.bin) binary grids
 * found in the geoid root folder (or one folder below it) and interpolates the undulation
 * bilinearly. -9999 when no grid covers the point.
 */
#include <dirent.h>
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

static char g_root[1024];

JNIEXPORT void JNICALL Java_com_bratania_usageoid_USAGeoid_setGeoidsRootFolder(JNIEnv *env, jclass cls, jstring root) {
    const char *p = (*env)->GetStringUTFChars(env, root, NULL);
    strncpy(g_root, p, sizeof g_root - 1);
    (*env)->ReleaseStringUTFChars(env, root, p);
}

static void swap(void *v, int n) {
    unsigned char *b = v;
    for (int i = 0; i < n / 2; i++) {
        unsigned char t = b[i];
        b[i] = b[n - 1 - i];
        b[n - 1 - i] = t;
    }
}

/* The undulation from one NGS .bin file, or NAN when it does not cover the point. */
static double from_file(const char *path, double lat, double lon) {
    FILE *f = fopen(path, "rb");
    if (!f) return NAN;
    double h[4];
    int32_t n[3];
    double result = NAN;
    if (fread(h, 8, 4, f) == 4 && fread(n, 4, 3, f) == 3) {
        int sw = n[2] != 1;
        if (sw) {
            for (int i = 0; i < 4; i++) swap(&h[i], 8);
            for (int i = 0; i < 3; i++) swap(&n[i], 4);
        }
        double slat = h[0], wlon = h[1], dlat = h[2], dlon = h[3];
        int nla = n[0], nlo = n[1];
        double elon = lon < 0 ? lon + 360 : lon;
        double y = (lat - slat) / dlat, x = (elon - wlon) / dlon;
        if (n[2] == 1 && dlat > 0 && dlon > 0 && y >= 0 && x >= 0 && y <= nla - 1 && x <= nlo - 1) {
            int r = (int) floor(y), c = (int) floor(x);
            if (r == nla - 1) r--;
            if (c == nlo - 1) c--;
            float v[4];
            int ok = 1;
            for (int k = 0; k < 2 && ok; k++) {
                long off = 44 + ((long) (r + k) * nlo + c) * 4;
                ok = fseek(f, off, SEEK_SET) == 0 && fread(&v[2 * k], 4, 2, f) == 2;
            }
            if (ok) {
                if (sw) for (int i = 0; i < 4; i++) swap(&v[i], 4);
                double t = y - r, u = x - c;
                if (v[0] < 9000 && v[1] < 9000 && v[2] < 9000 && v[3] < 9000)
                    result = (1 - t) * ((1 - u) * v[0] + u * v[1]) + t * ((1 - u) * v[2] + u * v[3]);
            }
        }
    }
    fclose(f);
    return result;
}

static double search(const char *dir, const char *prefix, double lat, double lon, int depth) {
    DIR *d = opendir(dir);
    if (!d) return NAN;
    struct dirent *e;
    double r = NAN;
    char path[2048];
    while (isnan(r) && (e = readdir(d)) != NULL) {
        if (e->d_name[0] == '.') continue;
        snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
        size_t len = strlen(e->d_name);
        if (strncasecmp(e->d_name, prefix, strlen(prefix)) == 0 && len > 4 && strcasecmp(e->d_name + len - 4, ".bin") == 0) {
            r = from_file(path, lat, lon);
        } else if (depth > 0) {
            r = search(path, prefix, lat, lon, depth - 1);
        }
    }
    closedir(d);
    return r;
}

JNIEXPORT jdouble JNICALL Java_com_bratania_usageoid_USAGeoid_getUndulation(JNIEnv *env, jclass cls, jint model, jdouble lat, jdouble lon) {
    const char *prefix = model == 14 ? "g2018" : model == 13 ? "g2012b" : NULL;
    if (!prefix || !g_root[0]) return -9999.0;
    double r = search(g_root, prefix, lat, lon, 1);
    return isnan(r) ? -9999.0 : r;
}
