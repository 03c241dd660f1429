package app.lband;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.lband.type, kept in the parser's extras.
 */
public class LbandType extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new LbandType();
    }
}
