package app.antenna;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.antenna.h, kept in the parser's extras.
 */
public class AntennaHeight extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new AntennaHeight();
    }
}
