package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.gsmband, kept in the parser's extras.
 */
public class GsmBand extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new GsmBand();
    }
}
