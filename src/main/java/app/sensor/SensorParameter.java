package app.sensor;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.sensor.parameter, kept in the parser's extras.
 */
public class SensorParameter extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new SensorParameter();
    }
}
