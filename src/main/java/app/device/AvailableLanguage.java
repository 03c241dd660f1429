package app.device;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.device.available_language, kept in the parser's extras.
 */
public class AvailableLanguage extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new AvailableLanguage();
    }
}
