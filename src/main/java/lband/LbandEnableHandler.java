/*
 * Reads one @gnss.lband.enable reply into the LbandEnable holder stored under that key in
 * state.values and then signals the parser through notifyLog. The same holder object stays in the
 * map across replies, with reset called on it before the new value is set. The pooled NativeString
 * holding the field is released in finally, whether parsing succeeds or throws.
 */
package lband;

import app.lband.LbandEnable;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Keeps the receiver's @gnss.lband.enable reply in the parser's extras: the value is field 3 of a GET reply
 * and field 2 of a SET reply.
 */
public class LbandEnableHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry entry, NativeString header, NativeString body, Object data, ParserState state) {
        NativeString field = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = body.startsWith("SET,");
            LbandEnable holder = (LbandEnable) state.values.get("@gnss.lband.enable");
            if (holder == null) {
                holder = new LbandEnable();
                state.values.put("@gnss.lband.enable", holder);
            } else {
                holder.reset();
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(body, field, isSet ? 2 : 3, null)) {
                // Any content other than DISABLE or NO counts as enabled, so ENABLE and YES both
                // give true, while NO gives false.
                holder.value = !field.contentEquals("DISABLE") && !field.contentEquals("NO");
            }
            parser.notifyLog("@gnss.lband.enable");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            field.release("LbandEnableHandler.parseSentence()");
        }
    }
}
