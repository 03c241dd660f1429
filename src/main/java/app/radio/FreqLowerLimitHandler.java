/*
 * Parses one lower frequency limit reply into a FrequencyLowerLimit holder in the parser state's
 * values map. The holder is created on first use and reset and reused after that, then filled from
 * the reply body before the parser log is notified. The field buffer is taken from a pool and
 * released in finally.
 */
package app.radio;

import app.radio.FrequencyLowerLimit;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Keeps the receiver's @gnss.radio.freq_lower_limit reply in the parser's extras: the value is field 3 of a GET reply
 * and field 2 of a SET reply.
 */
public class FreqLowerLimitHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry entry, NativeString header, NativeString body, Object data, ParserState state) {
        NativeString field = NativeStringPool.getInstance().obtain();
        try {
            // Without the "SET," prefix, the body is read as a GET reply.
            boolean isSet = body.startsWith("SET,");
            FrequencyLowerLimit holder = (FrequencyLowerLimit) state.values.get("@gnss.radio.freq_lower_limit");
            if (holder == null) {
                holder = new FrequencyLowerLimit();
                state.values.put("@gnss.radio.freq_lower_limit", holder);
            } else {
                // Reset first, so a reply missing its value field leaves no earlier limit behind.
                holder.reset();
            }
            // The cast throws unless the callbacks object is the NmeaParser, and that exception is
            // printed by the catch below.
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(body, field, isSet ? 2 : 3, null)) {
                holder.value = field.getValue();
            }
            parser.notifyLog("@gnss.radio.freq_lower_limit");
        } catch (Exception ex) {
            // A wrong holder type under the key also ends here; the exception is printed, not
            // rethrown.
            ex.printStackTrace();
        } finally {
            field.release("FreqLowerLimitHandler.parseSentence()");
        }
    }
}
