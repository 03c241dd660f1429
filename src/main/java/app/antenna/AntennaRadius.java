package app.antenna;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.antenna.r, kept in the parser's extras.
 */
public class AntennaRadius extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new AntennaRadius();
    }
}
