/*
 * Holds the mode, latitude, longitude and height of the receiver's last base position reply as a
 * cursor that can be reset, duplicated, or filled from another instance.
 */
package app.gps;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gps.base.position, kept in the parser's extras.
 */
public class BasePosition implements ParserState.Cursor2 {
    public String mode = "";
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public double height = 0.0d;

    @Override
    public void reset() {
        mode = "";
        latitude = 0.0d;
        longitude = 0.0d;
        height = 0.0d;
    }

    @Override
    public ParserState.Cursor2 copy() {
        // A field added to copyFrom is duplicated here too.
        BasePosition c = new BasePosition();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        // Any other Cursor2 type throws ClassCastException.
        BasePosition o = (BasePosition) other;
        mode = o.mode;
        latitude = o.latitude;
        longitude = o.longitude;
        height = o.height;
        return true;
    }

    @Override
    public boolean isValid() {
        // Even right after reset, with an empty mode and zero coordinates.
        return true;
    }
}
