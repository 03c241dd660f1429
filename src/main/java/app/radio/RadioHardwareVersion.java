package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.info.hardware_ver, kept in the parser's extras.
 */
public class RadioHardwareVersion extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioHardwareVersion();
    }
}
