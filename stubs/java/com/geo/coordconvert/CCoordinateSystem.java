package com.geo.coordconvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Stand-in for the coordinate library's coordinate-system holder and its .SP/.EP files. Part of the
 * Java replacement of com.geo.coordconvert. .SP files are written and read here as plain
 * "record.field=value" text (the library's own binary layout is not known). The encrypted .EP format
 * and its passwords cannot be reproduced: Read_EP and Save_EP return false.
 */
public class CCoordinateSystem extends NativeRecord {
    /** The holder's state. */
    static final class Data {
        CoordinateSystem_Parameter.Data par = new CoordinateSystem_Parameter.Data();
        String fileName = "";
        boolean encrypt;
        String password = "";
        String passwordAdvance = "";
        int limitYear;
        int limitMonth;
        int limitDay;
    }

    protected CCoordinateSystem(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CCoordinateSystem() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    protected static long getCPtr(CCoordinateSystem obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    void freeContents() {
        d().par.free();
    }

    Data d() {
        return (Data) data();
    }

    public void Initialize() {
        Data d = d();
        d.par.free();
        d.par = new CoordinateSystem_Parameter.Data();
        d.encrypt = false;
        d.limitYear = d.limitMonth = d.limitDay = 0;
    }

    public CoordinateSystem_Parameter GetCoordinateSystemPar() {
        return new CoordinateSystem_Parameter(coordconvertlibJNI.CCoordinateSystem_GetCoordinateSystemPar(swigCPtr, this), true);
    }

    public void SetCoordinateSystemPar(CoordinateSystem_Parameter value) {
        Data d = d();
        CoordinateSystem_Parameter.Data old = d.par;
        d.par = value.d().deepCopy();
        old.free();
    }

    public boolean IsEncrypt() {
        return d().encrypt;
    }

    public void SetEncrypt(boolean encrypt) {
        d().encrypt = encrypt;
    }

    public String GetFileName() {
        return d().fileName;
    }

    public void SetFileName(String fileName) {
        d().fileName = fileName == null ? "" : fileName;
    }

    public void SetPassword(String password) {
        d().password = password == null ? "" : password;
    }

    public void SetPassword_Advance(String password) {
        d().passwordAdvance = password == null ? "" : password;
    }

    public void SetLimitDate(int year, int month, int day) {
        Data d = d();
        d.limitYear = year;
        d.limitMonth = month;
        d.limitDay = day;
    }

    public int GetLimitYear() {
        return d().limitYear;
    }

    public int GetLimitMonth() {
        return d().limitMonth;
    }

    public int GetLimitDay() {
        return d().limitDay;
    }

    /** The encrypted format is not reproduced. */
    public boolean Read_EP(String path) {
        return false;
    }

    /** The encrypted format is not reproduced. */
    public boolean Save_EP(String path) {
        return false;
    }

    public boolean Save_SP(String path) {
        Data d = d();
        Properties p = new Properties();
        p.setProperty("name", d.par.strName == null ? "" : d.par.strName);
        for (String[] rec : records()) {
            put(p, rec[0], coordconvertlibJNI.at(pointer(d.par, rec[0])));
        }
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, "coordinate system");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean Read_SP(String path) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        if (p.getProperty("name") == null) {
            return false;
        }
        CoordinateSystem_Parameter.Data par = new CoordinateSystem_Parameter.Data();
        par.strName = p.getProperty("name");
        try {
            for (String[] rec : records()) {
                get(p, rec[0], coordconvertlibJNI.at(pointer(par, rec[0])));
            }
        } catch (IllegalArgumentException e) {
            par.free();
            return false;
        }
        Data d = d();
        d.par.free();
        d.par = par;
        d.fileName = path;
        d.encrypt = false;
        return true;
    }

    private static String[][] records() {
        return new String[][]{{"ellipsoidPar"}, {"projectPar"}, {"sevenPar"}, {"fourPar"}, {"heightFittingPar"}, {"verPar"},
                {"correctPar"}, {"geoidPar"}, {"itrfPar"}};
    }

    private static long pointer(CoordinateSystem_Parameter.Data par, String name) {
        try {
            return par.getClass().getDeclaredField(name).getLong(par);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(Properties p, String prefix, Object rec) {
        for (Field f : rec.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                p.setProperty(prefix + "." + f.getName(), String.valueOf(f.get(rec)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void get(Properties p, String prefix, Object rec) {
        for (Field f : rec.getClass().getDeclaredFields()) {
            String v = p.getProperty(prefix + "." + f.getName());
            if (v == null || Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                Class<?> t = f.getType();
                if (t == double.class) {
                    f.setDouble(rec, Double.parseDouble(v));
                } else if (t == int.class) {
                    f.setInt(rec, Integer.parseInt(v));
                } else if (t == boolean.class) {
                    f.setBoolean(rec, Boolean.parseBoolean(v));
                } else {
                    f.set(rec, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
