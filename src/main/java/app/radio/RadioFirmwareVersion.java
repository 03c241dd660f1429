package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.info.firmware_ver, kept in the parser's extras.
 */
public class RadioFirmwareVersion extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioFirmwareVersion();
    }
}
