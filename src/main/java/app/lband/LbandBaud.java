package app.lband;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.lband.baud, kept in the parser's extras.
 */
public class LbandBaud extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new LbandBaud();
    }
}
