package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.apn, kept in the parser's extras.
 */
public class Apn extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new Apn();
    }
}
