package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.base_number, kept in the parser's extras.
 */
public class BaseNumber extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new BaseNumber();
    }
}
