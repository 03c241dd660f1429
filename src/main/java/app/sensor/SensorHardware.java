package app.sensor;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.sensor.info.hardware_ver, kept in the parser's extras.
 */
public class SensorHardware extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new SensorHardware();
    }
}
