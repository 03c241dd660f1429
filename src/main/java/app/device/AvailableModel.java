package app.device;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for device.available_model, kept in the parser's extras.
 */
public class AvailableModel extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new AvailableModel();
    }
}
