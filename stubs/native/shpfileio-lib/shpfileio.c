/*
 * JNI replacement for the native library "shpfileio-lib" (com.bratania.shpfileio.ShapefileIO).
 * Own code written from the Java callers; the shapefile and DBF work is handed on to Debian's
 * libshp (shapefil.h). Only the functions that the Java wrappers call are here. Every jlong is a
 * pointer to one of the small structs below (or to a libshp SHPObject); 0 means "none".
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <shapefil.h>

#define FN(name) Java_com_bratania_shpfileio_ShapefileIO_##name
#define PTR(type, v) ((type *) (intptr_t) (v))
#define HND(p) ((jlong) (intptr_t) (p))

typedef struct { DBFHandle h; } Dbf;
typedef struct { SHPHandle h; } Shp;
typedef struct { int count, type; double min[4], max[4]; } FileInfo;
typedef struct { int type, count; double *x, *y, *z; } SimpleParams;
typedef struct { double x, y, z, m; } Vertex;
typedef struct { int type, start, count; } PartInfo;
typedef struct { char name[XBASE_FLDNAME_LEN_READ + 1]; int type, width, decs; } FieldDesc;

static char *dup_utf(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* True when the bytes are well-formed UTF-8. */
static int is_utf8(const unsigned char *u, size_t n) {
    for (size_t i = 0; i < n; i++) {
        int extra = u[i] < 0x80 ? 0 : (u[i] & 0xE0) == 0xC0 ? 1 : (u[i] & 0xF0) == 0xE0 ? 2 : (u[i] & 0xF8) == 0xF0 ? 3 : -1;
        if (extra < 0 || i + extra >= n + (extra == 0 ? 1 : 0)) return extra == 0;
        for (int k = 1; k <= extra; k++)
            if ((u[i + k] & 0xC0) != 0x80) return 0;
        i += extra;
    }
    return 1;
}

/* A Java string from bytes: UTF-8 where they are valid UTF-8, else ISO-8859-1. */
static jstring to_jstring(JNIEnv *env, const char *s) {
    if (s == NULL) return NULL;
    jsize n = (jsize) strlen(s);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
    jclass strCls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, strCls, "<init>", "([BLjava/lang/String;)V");
    jstring cs = (*env)->NewStringUTF(env, is_utf8((const unsigned char *) s, (size_t) n) ? "UTF-8" : "ISO-8859-1");
    return (jstring) (*env)->NewObject(env, strCls, ctor, bytes, cs);
}

/* ---- allocation ---- */
JNIEXPORT jlong JNICALL FN(AllocDBF)(JNIEnv *e, jclass c) { return HND(calloc(1, sizeof(Dbf))); }
JNIEXPORT jlong JNICALL FN(AllocDBFFieldDescriptor)(JNIEnv *e, jclass c) { return HND(calloc(1, sizeof(FieldDesc))); }
JNIEXPORT jlong JNICALL FN(AllocShapefile)(JNIEnv *e, jclass c) { return HND(calloc(1, sizeof(Shp))); }
JNIEXPORT jlong JNICALL FN(AllocShapefileObjectPartInfo)(JNIEnv *e, jclass c) { return HND(calloc(1, sizeof(PartInfo))); }
JNIEXPORT jlong JNICALL FN(AllocShapefileObjectVertex)(JNIEnv *e, jclass c) { return HND(calloc(1, sizeof(Vertex))); }
JNIEXPORT jlong JNICALL FN(AllocSimpleObjParams)(JNIEnv *e, jclass c) { return HND(calloc(1, sizeof(SimpleParams))); }

JNIEXPORT jint JNICALL FN(FreeDBF)(JNIEnv *e, jclass c, jlong p) {
    Dbf *d = PTR(Dbf, p);
    if (d && d->h) DBFClose(d->h);
    free(d);
    return 0;
}
JNIEXPORT jint JNICALL FN(FreeDBFFieldDescriptor)(JNIEnv *e, jclass c, jlong p) { free(PTR(void, p)); return 0; }
JNIEXPORT void JNICALL FN(FreeShapefile)(JNIEnv *e, jclass c, jlong p) {
    Shp *s = PTR(Shp, p);
    if (s && s->h) SHPClose(s->h);
    free(s);
}
JNIEXPORT jint JNICALL FN(FreeShapefileFileInfo)(JNIEnv *e, jclass c, jlong p) { free(PTR(void, p)); return 0; }
JNIEXPORT void JNICALL FN(FreeShapefileObject)(JNIEnv *e, jclass c, jlong p) { if (p) SHPDestroyObject(PTR(SHPObject, p)); }
JNIEXPORT void JNICALL FN(FreeShapefileObjectPartInfo)(JNIEnv *e, jclass c, jlong p) { free(PTR(void, p)); }
JNIEXPORT void JNICALL FN(FreeShapefileObjectVertex)(JNIEnv *e, jclass c, jlong p) { free(PTR(void, p)); }
JNIEXPORT void JNICALL FN(FreeSimpleObjParams)(JNIEnv *e, jclass c, jlong p) {
    SimpleParams *s = PTR(SimpleParams, p);
    if (s) { free(s->x); free(s->y); free(s->z); }
    free(s);
}

/* ---- DBF ---- */
JNIEXPORT jint JNICALL FN(DBFCreate)(JNIEnv *e, jclass c, jlong p, jstring path) {
    Dbf *d = PTR(Dbf, p);
    if (!d) return -1;
    if (d->h) { DBFClose(d->h); d->h = NULL; }
    char *s = dup_utf(e, path);
    d->h = s ? DBFCreate(s) : NULL;
    free(s);
    return d->h ? 0 : -1;
}
/* The flag is "read only" as every caller uses it: the readers pass true, the exporters pass false and then write. */
JNIEXPORT jint JNICALL FN(DBFOpen)(JNIEnv *e, jclass c, jlong p, jstring path, jboolean readOnly) {
    Dbf *d = PTR(Dbf, p);
    if (!d) return -1;
    if (d->h) { DBFClose(d->h); d->h = NULL; }
    char *s = dup_utf(e, path);
    d->h = s ? DBFOpen(s, readOnly ? "rb" : "rb+") : NULL;
    free(s);
    return d->h ? 0 : -1;
}
JNIEXPORT jint JNICALL FN(DBFClose)(JNIEnv *e, jclass c, jlong p) {
    Dbf *d = PTR(Dbf, p);
    if (!d || !d->h) return -1;
    DBFClose(d->h);
    d->h = NULL;
    return 0;
}
JNIEXPORT jint JNICALL FN(DBFAddField)(JNIEnv *e, jclass c, jlong p, jstring name, jint type, jint width, jint decs) {
    Dbf *d = PTR(Dbf, p);
    if (!d || !d->h) return -1;
    char *s = dup_utf(e, name);
    int r = DBFAddField(d->h, s ? s : "", (DBFFieldType) type, width, decs);
    free(s);
    return r;
}
JNIEXPORT jint JNICALL FN(DBFGetFieldCount)(JNIEnv *e, jclass c, jlong p) {
    Dbf *d = PTR(Dbf, p);
    return d && d->h ? DBFGetFieldCount(d->h) : 0;
}
JNIEXPORT jint JNICALL FN(DBFGetRecordCount)(JNIEnv *e, jclass c, jlong p) {
    Dbf *d = PTR(Dbf, p);
    return d && d->h ? DBFGetRecordCount(d->h) : 0;
}
JNIEXPORT jlong JNICALL FN(DBFGetFieldDescriptor)(JNIEnv *e, jclass c, jlong p, jint index) {
    Dbf *d = PTR(Dbf, p);
    if (!d || !d->h || index < 0 || index >= DBFGetFieldCount(d->h)) return 0;
    FieldDesc *f = calloc(1, sizeof(FieldDesc));
    int w = 0, dc = 0;
    DBFFieldType t = DBFGetFieldInfo(d->h, index, f->name, &w, &dc);
    /* String, Integer and Double keep their codes; any other field type is Invalid (99). */
    f->type = (t == FTString || t == FTInteger || t == FTDouble) ? (int) t : 99;
    f->width = w;
    f->decs = dc;
    return HND(f);
}
JNIEXPORT jbyteArray JNICALL FN(DBFDescriptorGetName)(JNIEnv *e, jclass c, jlong p) {
    FieldDesc *f = PTR(FieldDesc, p);
    if (!f) return NULL;
    jsize n = (jsize) strlen(f->name);
    jbyteArray r = (*e)->NewByteArray(e, n);
    (*e)->SetByteArrayRegion(e, r, 0, n, (const jbyte *) f->name);
    return r;
}
JNIEXPORT jint JNICALL FN(DBFDescriptorGetType)(JNIEnv *e, jclass c, jlong p) { FieldDesc *f = PTR(FieldDesc, p); return f ? f->type : 99; }
JNIEXPORT jint JNICALL FN(DBFDescriptorGetWidth)(JNIEnv *e, jclass c, jlong p) { FieldDesc *f = PTR(FieldDesc, p); return f ? f->width : 0; }
JNIEXPORT jint JNICALL FN(DBFDescriptorGetNDecs)(JNIEnv *e, jclass c, jlong p) { FieldDesc *f = PTR(FieldDesc, p); return f ? f->decs : 0; }

JNIEXPORT jdouble JNICALL FN(DBFReadDoubleAttribute)(JNIEnv *e, jclass c, jlong p, jint rec, jint fld) {
    Dbf *d = PTR(Dbf, p);
    return d && d->h ? DBFReadDoubleAttribute(d->h, rec, fld) : 0.0;
}
JNIEXPORT jint JNICALL FN(DBFReadIntegerAttribute)(JNIEnv *e, jclass c, jlong p, jint rec, jint fld) {
    Dbf *d = PTR(Dbf, p);
    return d && d->h ? DBFReadIntegerAttribute(d->h, rec, fld) : 0;
}
JNIEXPORT jstring JNICALL FN(DBFReadStringAttribute)(JNIEnv *e, jclass c, jlong p, jint rec, jint fld) {
    Dbf *d = PTR(Dbf, p);
    if (!d || !d->h) return NULL;
    return to_jstring(e, DBFReadStringAttribute(d->h, rec, fld));
}
/* The write functions answer 0 on success, as the Java wrappers test. */
JNIEXPORT jint JNICALL FN(DBFWriteDoubleAttribute)(JNIEnv *e, jclass c, jlong p, jint rec, jint fld, jdouble v) {
    Dbf *d = PTR(Dbf, p);
    return d && d->h && DBFWriteDoubleAttribute(d->h, rec, fld, v) ? 0 : -1;
}
JNIEXPORT jint JNICALL FN(DBFWriteIntegerAttribute)(JNIEnv *e, jclass c, jlong p, jint rec, jint fld, jint v) {
    Dbf *d = PTR(Dbf, p);
    return d && d->h && DBFWriteIntegerAttribute(d->h, rec, fld, v) ? 0 : -1;
}
JNIEXPORT jint JNICALL FN(DBFWriteStringAttribute)(JNIEnv *e, jclass c, jlong p, jint rec, jint fld, jstring v) {
    Dbf *d = PTR(Dbf, p);
    if (!d || !d->h) return -1;
    char *s = dup_utf(e, v);
    int ok = DBFWriteStringAttribute(d->h, rec, fld, s ? s : "");
    free(s);
    return ok ? 0 : -1;
}

/* ---- shapefile ---- */
JNIEXPORT jint JNICALL FN(ShapefileCreate)(JNIEnv *e, jclass c, jlong p, jstring path, jint type) {
    Shp *s = PTR(Shp, p);
    if (!s) return -1;
    if (s->h) { SHPClose(s->h); s->h = NULL; }
    char *f = dup_utf(e, path);
    s->h = f ? SHPCreate(f, type) : NULL;
    free(f);
    return s->h ? 0 : -1;
}
/* The flag is "read only", as for DBFOpen. */
JNIEXPORT jint JNICALL FN(ShapefileOpen)(JNIEnv *e, jclass c, jlong p, jstring path, jboolean readOnly) {
    Shp *s = PTR(Shp, p);
    if (!s) return -1;
    if (s->h) { SHPClose(s->h); s->h = NULL; }
    char *f = dup_utf(e, path);
    s->h = f ? SHPOpen(f, readOnly ? "rb" : "rb+") : NULL;
    free(f);
    return s->h ? 0 : -1;
}
JNIEXPORT jint JNICALL FN(ShapefileClose)(JNIEnv *e, jclass c, jlong p) {
    Shp *s = PTR(Shp, p);
    if (!s || !s->h) return -1;
    SHPClose(s->h);
    s->h = NULL;
    return 0;
}
JNIEXPORT jlong JNICALL FN(ShapefileGetInfo)(JNIEnv *e, jclass c, jlong p) {
    Shp *s = PTR(Shp, p);
    if (!s || !s->h) return 0;
    FileInfo *fi = calloc(1, sizeof(FileInfo));
    SHPGetInfo(s->h, &fi->count, &fi->type, fi->min, fi->max);
    return HND(fi);
}
JNIEXPORT jint JNICALL FN(ShapefileInfoGetEntityCount)(JNIEnv *e, jclass c, jlong p) { FileInfo *f = PTR(FileInfo, p); return f ? f->count : 0; }
JNIEXPORT jint JNICALL FN(ShapefileInfoGetShapeType)(JNIEnv *e, jclass c, jlong p) { FileInfo *f = PTR(FileInfo, p); return f ? f->type : 0; }
JNIEXPORT jdouble JNICALL FN(ShapefileInfoGetMinX)(JNIEnv *e, jclass c, jlong p) { FileInfo *f = PTR(FileInfo, p); return f ? f->min[0] : 0; }
JNIEXPORT jdouble JNICALL FN(ShapefileInfoGetMinY)(JNIEnv *e, jclass c, jlong p) { FileInfo *f = PTR(FileInfo, p); return f ? f->min[1] : 0; }
JNIEXPORT jdouble JNICALL FN(ShapefileInfoGetMaxX)(JNIEnv *e, jclass c, jlong p) { FileInfo *f = PTR(FileInfo, p); return f ? f->max[0] : 0; }
JNIEXPORT jdouble JNICALL FN(ShapefileInfoGetMaxY)(JNIEnv *e, jclass c, jlong p) { FileInfo *f = PTR(FileInfo, p); return f ? f->max[1] : 0; }

JNIEXPORT jlong JNICALL FN(ShapefileReadObject)(JNIEnv *e, jclass c, jlong p, jint index) {
    Shp *s = PTR(Shp, p);
    if (!s || !s->h || index < 0) return 0;
    int n = 0, t = 0;
    SHPGetInfo(s->h, &n, &t, NULL, NULL);
    if (index >= n) return 0;
    return HND(SHPReadObject(s->h, index));
}
JNIEXPORT jint JNICALL FN(ShapefileObjGetType)(JNIEnv *e, jclass c, jlong p) { SHPObject *o = PTR(SHPObject, p); return o ? o->nSHPType : 0; }
JNIEXPORT jint JNICALL FN(ShapefileObjGetVertexCount)(JNIEnv *e, jclass c, jlong p) { SHPObject *o = PTR(SHPObject, p); return o ? o->nVertices : 0; }
JNIEXPORT jint JNICALL FN(ShapefileObjGetPartCount)(JNIEnv *e, jclass c, jlong p) { SHPObject *o = PTR(SHPObject, p); return o ? o->nParts : 0; }
JNIEXPORT jint JNICALL FN(ShapefileObjGetVertex)(JNIEnv *e, jclass c, jlong p, jint i, jlong pv) {
    SHPObject *o = PTR(SHPObject, p);
    Vertex *v = PTR(Vertex, pv);
    if (!o || !v || i < 0 || i >= o->nVertices) return -1;
    v->x = o->padfX[i];
    v->y = o->padfY[i];
    v->z = o->padfZ ? o->padfZ[i] : 0.0;
    v->m = o->padfM ? o->padfM[i] : 0.0;
    return 0;
}
JNIEXPORT jint JNICALL FN(ShapefileObjGetPartInfo)(JNIEnv *e, jclass c, jlong p, jint i, jlong ppi) {
    SHPObject *o = PTR(SHPObject, p);
    PartInfo *pi = PTR(PartInfo, ppi);
    if (!o || !pi || i < 0 || i >= o->nParts) return -1;
    pi->type = o->panPartType ? o->panPartType[i] : SHPP_RING;
    pi->start = o->panPartStart[i];
    pi->count = (i + 1 < o->nParts ? o->panPartStart[i + 1] : o->nVertices) - pi->start;
    return 0;
}
JNIEXPORT jint JNICALL FN(ShapefileObjPartInfoGetPartType)(JNIEnv *e, jclass c, jlong p) { PartInfo *pi = PTR(PartInfo, p); return pi ? pi->type : -1; }
JNIEXPORT jint JNICALL FN(ShapefileObjPartInfoGetStartVertex)(JNIEnv *e, jclass c, jlong p) { PartInfo *pi = PTR(PartInfo, p); return pi ? pi->start : 0; }
JNIEXPORT jint JNICALL FN(ShapefileObjPartInfoGetVertexCount)(JNIEnv *e, jclass c, jlong p) { PartInfo *pi = PTR(PartInfo, p); return pi ? pi->count : 0; }
JNIEXPORT jdouble JNICALL FN(ShapefileVertexGetX)(JNIEnv *e, jclass c, jlong p) { Vertex *v = PTR(Vertex, p); return v ? v->x : 0; }
JNIEXPORT jdouble JNICALL FN(ShapefileVertexGetY)(JNIEnv *e, jclass c, jlong p) { Vertex *v = PTR(Vertex, p); return v ? v->y : 0; }
JNIEXPORT jdouble JNICALL FN(ShapefileVertexGetZ)(JNIEnv *e, jclass c, jlong p) { Vertex *v = PTR(Vertex, p); return v ? v->z : 0; }

/* ---- writing objects ---- */
JNIEXPORT jboolean JNICALL FN(SimpleObjParamsSetShapeTypeAndAllocVertices)(JNIEnv *e, jclass c, jlong p, jint type, jint count) {
    SimpleParams *s = PTR(SimpleParams, p);
    if (!s || count < 0) return JNI_FALSE;
    free(s->x); free(s->y); free(s->z);
    s->type = type;
    s->count = count;
    s->x = calloc(count ? count : 1, sizeof(double));
    s->y = calloc(count ? count : 1, sizeof(double));
    s->z = calloc(count ? count : 1, sizeof(double));
    return JNI_TRUE;
}
static jboolean set_coord(SimpleParams *s, double *arr, int i, double v) {
    if (!s || !arr || i < 0 || i >= s->count) return JNI_FALSE;
    arr[i] = v;
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL FN(SimpleObjParamsSetVertexX)(JNIEnv *e, jclass c, jlong p, jint i, jdouble v) { SimpleParams *s = PTR(SimpleParams, p); return set_coord(s, s ? s->x : NULL, i, v); }
JNIEXPORT jboolean JNICALL FN(SimpleObjParamsSetVertexY)(JNIEnv *e, jclass c, jlong p, jint i, jdouble v) { SimpleParams *s = PTR(SimpleParams, p); return set_coord(s, s ? s->y : NULL, i, v); }
JNIEXPORT jboolean JNICALL FN(SimpleObjParamsSetVertexZ)(JNIEnv *e, jclass c, jlong p, jint i, jdouble v) { SimpleParams *s = PTR(SimpleParams, p); return set_coord(s, s ? s->z : NULL, i, v); }

/* Builds an object from the parameters (the second handle); the first is the target shapefile. */
JNIEXPORT jlong JNICALL FN(ShapefileCreateSimpleObj)(JNIEnv *e, jclass c, jlong shp, jlong params) {
    SimpleParams *s = PTR(SimpleParams, params);
    if (!s || !s->x) return 0;
    return HND(SHPCreateSimpleObject(s->type, s->count, s->x, s->y, s->z));
}
/* Returns the number of the written shape, or -1. */
JNIEXPORT jint JNICALL FN(ShapefileWriteObject)(JNIEnv *e, jclass c, jlong p, jint index, jlong obj) {
    Shp *s = PTR(Shp, p);
    if (!s || !s->h || !obj) return -1;
    /* FeatureExporter writes shape n beside DBF record n: the index one past the last shape appends
       (libshp asserts on it), one further is refused. */
    int count;
    SHPGetInfo(s->h, &count, NULL, NULL, NULL);
    if (index > count) return -1;
    return SHPWriteObject(s->h, index == count ? -1 : index, PTR(SHPObject, obj));
}
