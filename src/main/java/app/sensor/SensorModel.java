package app.sensor;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.sensor.info.model, kept in the parser's extras.
 */
public class SensorModel extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new SensorModel();
    }
}
