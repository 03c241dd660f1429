package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.apnuser, kept in the parser's extras.
 */
public class ApnUser extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new ApnUser();
    }
}
