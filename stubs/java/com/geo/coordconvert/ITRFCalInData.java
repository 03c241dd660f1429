/*
 * Setters and getters work on a Java Data record that coordconvertlibJNI keeps under the handle; a
 * new wrapper starts from the defaults below, and this class has no Initialize or copyOf to reset
 * or clone it.
 */
package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's ITRFCalInData record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class ITRFCalInData extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        int NITRFType = 0;
        double DB = 0;
        double DL = 0;
        double DH = 0;
        int NYear = 2000;
        int NMonth = 1;
        int NDay = 1;
        double DConertEph = 0;
        boolean BInputVelocity = false;
        double DXVelocity = 0;
        double DYVelocity = 0;
        double DZVelocity = 0;
        Data copy() {
            try {
                return (Data) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected ITRFCalInData(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public ITRFCalInData() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    public void setNITRFType(int value) {
        d().NITRFType = value;
    }

    public int getNITRFType() {
        return d().NITRFType;
    }

    public void setDB(double value) {
        d().DB = value;
    }

    public double getDB() {
        return d().DB;
    }

    public void setDL(double value) {
        d().DL = value;
    }

    public double getDL() {
        return d().DL;
    }

    public void setDH(double value) {
        d().DH = value;
    }

    public double getDH() {
        return d().DH;
    }

    public void setNYear(int value) {
        d().NYear = value;
    }

    public int getNYear() {
        return d().NYear;
    }

    public void setNMonth(int value) {
        d().NMonth = value;
    }

    public int getNMonth() {
        return d().NMonth;
    }

    public void setNDay(int value) {
        d().NDay = value;
    }

    public int getNDay() {
        return d().NDay;
    }

    public void setDConertEph(double value) {
        d().DConertEph = value;
    }

    public double getDConertEph() {
        return d().DConertEph;
    }

    public void setBInputVelocity(boolean value) {
        d().BInputVelocity = value;
    }

    public boolean getBInputVelocity() {
        return d().BInputVelocity;
    }

    public void setDXVelocity(double value) {
        d().DXVelocity = value;
    }

    public double getDXVelocity() {
        return d().DXVelocity;
    }

    public void setDYVelocity(double value) {
        d().DYVelocity = value;
    }

    public double getDYVelocity() {
        return d().DYVelocity;
    }

    public void setDZVelocity(double value) {
        d().DZVelocity = value;
    }

    public double getDZVelocity() {
        return d().DZVelocity;
    }

}
