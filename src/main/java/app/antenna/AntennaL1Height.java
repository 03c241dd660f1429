package app.antenna;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.antenna.hl1, kept in the parser's extras.
 */
public class AntennaL1Height extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new AntennaL1Height();
    }
}
