/*
 * Parses one channel reply into the parser state's values map. The holder under the key is reset
 * and reused, or created and stored on first use, then its value is taken from the field that
 * matches the reply kind. After that the parser log is notified. The field buffer comes from a
 * pool and is released in finally.
 */
package app.radio;

import app.radio.RadioChannel;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Keeps the receiver's @gnss.radio.channel reply in the parser's extras: the value is field 3 of a GET reply
 * and field 2 of a SET reply.
 */
public class ChannelHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry entry, NativeString header, NativeString body, Object data, ParserState state) {
        NativeString field = NativeStringPool.getInstance().obtain();
        try {
            // A body without the "SET," prefix is read as a GET reply.
            boolean isSet = body.startsWith("SET,");
            RadioChannel holder = (RadioChannel) state.values.get("@gnss.radio.channel");
            if (holder == null) {
                holder = new RadioChannel();
                state.values.put("@gnss.radio.channel", holder);
            } else {
                // Reset first so a missing value field does not leave the old channel in place.
                holder.reset();
            }
            // The cast only succeeds if the callbacks object is the NmeaParser.
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(body, field, isSet ? 2 : 3, null)) {
                holder.value = field.getValue();
            }
            parser.notifyLog("@gnss.radio.channel");
        } catch (Exception ex) {
            // Exceptions, including a holder of another type under the key, are printed and not
            // rethrown.
            ex.printStackTrace();
        } finally {
            field.release("ChannelHandler.parseSentence()");
        }
    }
}
