/*
 * Holds one parsed sentence as plain public fields that the parser fills. reset clears them all
 * and marks the record absent, copy and copyFrom duplicate every field, and isValid reports only
 * the present flag. A field added here must also be added to reset and copyFrom, or copies and
 * cleared records will carry stale values.
 */
package sensor;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * The receiver's $SENSOR sentence: its text and its fifteen values, which GeoPose takes over
 * for the current epoch (position, velocities, course rate and the error estimates).
 */
public class SensorInfo implements ParserState.Cursor2 {
    public String text = "";
    /**
     * The only field isValid reads, and reset clears it, so a record counts as valid only after
     * the parser sets it.
     */
    public boolean present;
    public double latitude;
    public double longitude;
    public double altitude;
    public double northSpeed;
    public double eastSpeed;
    public double upSpeed;
    public double courseRate;
    public double northError;
    public double eastError;
    public double upError;
    public double speedError;
    public double headingError;
    public double pitchError;
    public double rollError;
    public double sigmaX;

    @Override
    public void reset() {
        text = "";
        present = false;
        latitude = 0.0;
        longitude = 0.0;
        altitude = 0.0;
        northSpeed = 0.0;
        eastSpeed = 0.0;
        upSpeed = 0.0;
        courseRate = 0.0;
        northError = 0.0;
        eastError = 0.0;
        upError = 0.0;
        speedError = 0.0;
        headingError = 0.0;
        pitchError = 0.0;
        rollError = 0.0;
        sigmaX = 0.0;
    }

    @Override
    public ParserState.Cursor2 copy() {
        // The new instance is filled through copyFrom, so the list of copied fields is kept in one
        // place.
        SensorInfo info = new SensorInfo();
        info.copyFrom(this);
        return info;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        // For any other Cursor2 type, and for null, since instanceof is false for null, this
        // returns false and changes nothing.
        if (!(other instanceof SensorInfo)) {
            return false;
        }
        SensorInfo o = (SensorInfo) other;
        text = o.text;
        present = o.present;
        latitude = o.latitude;
        longitude = o.longitude;
        altitude = o.altitude;
        northSpeed = o.northSpeed;
        eastSpeed = o.eastSpeed;
        upSpeed = o.upSpeed;
        courseRate = o.courseRate;
        northError = o.northError;
        eastError = o.eastError;
        upError = o.upError;
        speedError = o.speedError;
        headingError = o.headingError;
        pitchError = o.pitchError;
        rollError = o.rollError;
        sigmaX = o.sigmaX;
        return true;
    }

    @Override
    public boolean isValid() {
        return present;
    }
}
