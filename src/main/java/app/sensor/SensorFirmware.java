package app.sensor;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.sensor.info.firmware_ver, kept in the parser's extras.
 */
public class SensorFirmware extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new SensorFirmware();
    }
}
