package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.info.bios_ver, kept in the parser's extras.
 */
public class RadioBiosVersion extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioBiosVersion();
    }
}
