package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.freq_upper_limit, kept in the parser's extras.
 */
public class FrequencyUpperLimit extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new FrequencyUpperLimit();
    }
}
