package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.rtkqualitylevel, kept in the parser's extras.
 */
public class RtkQualityLevel extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RtkQualityLevel();
    }
}
