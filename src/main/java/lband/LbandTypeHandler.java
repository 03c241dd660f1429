/*
 * Stores one @gnss.lband.type reply in the LbandType holder under that key in state.values and
 * then signals the parser through notifyLog. The holder is created on the first reply and reused
 * afterwards, with reset called on it before the new value is read. The pooled NativeString for
 * the field is released in finally, whether parsing succeeds or throws.
 */
package lband;

import app.lband.LbandType;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Keeps the receiver's @gnss.lband.type reply in the parser's extras: the value is field 3 of a GET reply
 * and field 2 of a SET reply.
 */
public class LbandTypeHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry entry, NativeString header, NativeString body, Object data, ParserState state) {
        NativeString field = NativeStringPool.getInstance().obtain();
        try {
            // Replies are told apart only by a leading "SET," in body; any other body is read as a
            // GET reply.
            boolean isSet = body.startsWith("SET,");
            LbandType holder = (LbandType) state.values.get("@gnss.lband.type");
            if (holder == null) {
                holder = new LbandType();
                state.values.put("@gnss.lband.type", holder);
            } else {
                holder.reset();
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(body, field, isSet ? 2 : 3, null)) {
                holder.value = field.getValue();
            }
            parser.notifyLog("@gnss.lband.type");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            field.release("LbandTypeHandler.parseSentence()");
        }
    }
}
