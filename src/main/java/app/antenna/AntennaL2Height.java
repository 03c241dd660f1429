package app.antenna;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.antenna.hl2, kept in the parser's extras.
 */
public class AntennaL2Height extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new AntennaL2Height();
    }
}
