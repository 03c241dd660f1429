package app.antenna;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.antenna.type, kept in the parser's extras.
 */
public class AntennaType extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new AntennaType();
    }
}
