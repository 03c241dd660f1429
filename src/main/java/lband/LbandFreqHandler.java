/*
 * Stores one @gnss.lband.freq reply in the LbandFrequency holder under that key in state.values
 * and then signals the parser through notifyLog. The holder is created on the first reply and
 * reused afterwards, with reset called on it before each new value is read. The pooled
 * NativeString for the field is released in finally, so an exception cannot keep it out of the
 * pool.
 */
package lband;

import app.lband.LbandFrequency;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Keeps the receiver's @gnss.lband.freq reply in the parser's extras: the value is field 3 of a GET reply
 * and field 2 of a SET reply.
 */
public class LbandFreqHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry entry, NativeString header, NativeString body, Object data, ParserState state) {
        NativeString field = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = body.startsWith("SET,");
            LbandFrequency holder = (LbandFrequency) state.values.get("@gnss.lband.freq");
            if (holder == null) {
                holder = new LbandFrequency();
                state.values.put("@gnss.lband.freq", holder);
            } else {
                holder.reset();
            }
            NmeaParser parser = (NmeaParser) callbacks;
            // If extractField returns false, the holder keeps whatever reset left in it, yet
            // notifyLog below still runs for this reply.
            if (parser.extractField(body, field, isSet ? 2 : 3, null)) {
                holder.value = field.getValue();
            }
            parser.notifyLog("@gnss.lband.freq");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            field.release("LbandFreqHandler.parseSentence()");
        }
    }
}
