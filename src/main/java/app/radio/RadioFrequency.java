package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.frequency, kept in the parser's extras.
 */
public class RadioFrequency extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioFrequency();
    }
}
