package app.lband;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.lband.satid, kept in the parser's extras.
 */
public class LbandSatId extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new LbandSatId();
    }
}
