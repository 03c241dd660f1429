package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.apnpass, kept in the parser's extras.
 */
public class ApnPassword extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new ApnPassword();
    }
}
