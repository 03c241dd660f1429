package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.info.manufacture_date, kept in the parser's extras.
 */
public class NetworkManufactureDate extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkManufactureDate();
    }
}
