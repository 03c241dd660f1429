/*
 * Parses one hardware version reply into the parser state's values map. The holder under the key
 * is reused after a reset, or created and stored the first time, and its value is set from the
 * field that matches a SET or GET reply. The parser log is notified afterwards, and the pooled
 * field buffer is released in finally.
 */
package app.radio;

import app.radio.RadioHardwareVersion;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Keeps the receiver's @gnss.radio.info.hardware_ver reply in the parser's extras: the value is field 3 of a GET reply
 * and field 2 of a SET reply.
 */
public class HardwareVersionHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry entry, NativeString header, NativeString body, Object data, ParserState state) {
        NativeString field = NativeStringPool.getInstance().obtain();
        try {
            // A body that does not start with "SET," is read as a GET reply.
            boolean isSet = body.startsWith("SET,");
            RadioHardwareVersion holder = (RadioHardwareVersion) state.values.get("@gnss.radio.info.hardware_ver");
            if (holder == null) {
                holder = new RadioHardwareVersion();
                state.values.put("@gnss.radio.info.hardware_ver", holder);
            } else {
                // Reset before extraction, so a reply with no value field clears the old version
                // instead of keeping it.
                holder.reset();
            }
            // The cast depends on the callbacks object being the parser.
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(body, field, isSet ? 2 : 3, null)) {
                holder.value = field.getValue();
            }
            parser.notifyLog("@gnss.radio.info.hardware_ver");
        } catch (Exception ex) {
            // Failures, including a holder of another type stored under the key, are printed and
            // not rethrown.
            ex.printStackTrace();
        } finally {
            field.release("HardwareVersionHandler.parseSentence()");
        }
    }
}
