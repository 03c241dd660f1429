package app.lband;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.lband.freq, kept in the parser's extras.
 */
public class LbandFrequency extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new LbandFrequency();
    }
}
