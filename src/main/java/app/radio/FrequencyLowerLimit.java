package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.freq_lower_limit, kept in the parser's extras.
 */
public class FrequencyLowerLimit extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new FrequencyLowerLimit();
    }
}
