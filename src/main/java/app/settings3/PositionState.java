/*
 * Holds a mode string and three doubles for latitude, longitude and altitude. The constructor
 * calls reset, so every fresh instance starts at mode "SINGLE" with all coordinates at 0.0. copy
 * builds a fresh instance and fills it through copyFrom, which casts other to PositionState and
 * overwrites all four fields. isValid accepts any combination of values.
 */
package app.settings3;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class PositionState implements Cursor2 {
    public String mode;
    public double latitude;
    public double longitude;
    public double altitude;

    public PositionState() {
        reset();
    }

    @Override
    public void reset() {
        mode = "SINGLE";
        latitude = 0.0;
        longitude = 0.0;
        altitude = 0.0;
    }

    @Override
    public Cursor2 copy() {
        PositionState c = new PositionState();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(Cursor2 other) {
        PositionState src = (PositionState) other;
        this.mode = src.mode;
        this.latitude = src.latitude;
        this.longitude = src.longitude;
        this.altitude = src.altitude;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
