package com.geo.coordconvert;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SWIG JNI entry class of the missing native coordinate library. There is no native
 * code: a "pointer" is a key into a Java table of records, and the few entry points the app calls
 * directly hand out the key of the record they name.
 */
public class coordconvertlibJNI {
    private static final Map<Long, Object> HEAP = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);
    /** Views (wrappers that own nothing) of each record; a record freed while viewed stays until its last view goes. */
    private static final Map<Long, Integer> VIEWS = new ConcurrentHashMap<>();
    private static final Set<Long> FREED = ConcurrentHashMap.newKeySet();

    static long alloc(Object data) {
        long ptr = NEXT.getAndIncrement();
        HEAP.put(ptr, data);
        return ptr;
    }

    static Object at(long ptr) {
        Object o = HEAP.get(ptr);
        if (o == null) {
            throw new NullPointerException("coordconvert record " + ptr + " was deleted");
        }
        return o;
    }

    static void set(long ptr, Object data) {
        HEAP.put(ptr, data);
    }

    static synchronized void free(long ptr) {
        if (VIEWS.containsKey(ptr)) {
            FREED.add(ptr);
        } else {
            HEAP.remove(ptr);
        }
    }

    static synchronized void view(long ptr) {
        VIEWS.merge(ptr, 1, Integer::sum);
    }

    static synchronized void unview(long ptr) {
        if (VIEWS.merge(ptr, -1, Integer::sum) <= 0) {
            VIEWS.remove(ptr);
            if (FREED.remove(ptr)) HEAP.remove(ptr);
        }
    }

    /** Key of the projection record inside a parameter set (not owned by the caller). */
    public static long CoordinateSystem_Parameter_ProjectPar_get(long cPtr, CoordinateSystem_Parameter self) {
        return ((CoordinateSystem_Parameter.Data) at(cPtr)).projectPar;
    }

    /** Key of the ellipsoid record inside a parameter set (not owned by the caller). */
    public static long CoordinateSystem_Parameter_EllipsoidPar_get(long cPtr, CoordinateSystem_Parameter self) {
        return ((CoordinateSystem_Parameter.Data) at(cPtr)).ellipsoidPar;
    }

    /** Key of a new copy of the system's parameter set; the caller owns it. */
    public static long CCoordinateSystem_GetCoordinateSystemPar(long cPtr, CCoordinateSystem self) {
        return alloc(((CCoordinateSystem.Data) at(cPtr)).par.deepCopy());
    }
}
