/*
 * Holds the summary fields of a coordinate system and compares two of them field by field; the
 * constructor sets -1, null, Invalid and empty strings, so an unset instance is in a known state.
 */
package com.bratania.cube;

public class CoordSystemInfo {
    public int mode;
    public String datum;
    public int zone;
    public MenuItemType fitState;
    public String unit;
    public String comment;

    public CoordSystemInfo(){
        mode = -1;
        datum = null;
        zone = -1;
        fitState = MenuItemType.Invalid;
        unit = "";
        comment = "";
    }

    /**
     * A null datum matches only another null datum, but unit and comment are compared without null
     * checks, so they must not be null; other must not be null either.
     */
    public boolean isSameAs(CoordSystemInfo other) {
        if(this==other)
            return true;

        if(this.mode!=other.mode)
            return false;

        if(this.datum==null) {
            if (other.datum != null)
                return false;
        }
        else{
            if(other.datum==null)
                return false;
            else
                if(this.datum.compareTo(other.datum)!=0)
                    return false;
        }

        if(this.zone!=other.zone)
            return false;

        if(this.fitState!=other.fitState)
            return false;

        if(this.unit.compareTo(other.unit)!=0)
            return false;

        if(this.comment.compareTo(other.comment)!=0)
            return false;

        return true;
    }
}
