package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.channel, kept in the parser's extras.
 */
public class RadioChannel extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioChannel();
    }
}
