/*
 * Parses one firmware version reply into a holder in the parser state's values map. The holder
 * under the key is reused after a reset, or created on first use, and then gets the value from the
 * field that matches a SET or GET reply. The parser log is notified afterwards, and the pooled
 * buffer is released in finally.
 */
package app.radio;

import app.radio.RadioFirmwareVersion;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Keeps the receiver's @gnss.radio.info.firmware_ver reply in the parser's extras: the value is field 3 of a GET reply
 * and field 2 of a SET reply.
 */
public class FirmwareVersionHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry entry, NativeString header, NativeString body, Object data, ParserState state) {
        NativeString field = NativeStringPool.getInstance().obtain();
        try {
            // A body is treated as a SET reply only if it starts with "SET,"; any other body is
            // treated as a GET reply.
            boolean isSet = body.startsWith("SET,");
            RadioFirmwareVersion holder = (RadioFirmwareVersion) state.values.get("@gnss.radio.info.firmware_ver");
            if (holder == null) {
                holder = new RadioFirmwareVersion();
                state.values.put("@gnss.radio.info.firmware_ver", holder);
            } else {
                // Clearing first keeps an old version from surviving a reply that has no value
                // field.
                holder.reset();
            }
            // This cast requires the callbacks object to be the parser itself.
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(body, field, isSet ? 2 : 3, null)) {
                holder.value = field.getValue();
            }
            parser.notifyLog("@gnss.radio.info.firmware_ver");
        } catch (Exception ex) {
            // Exceptions are printed and swallowed, including a ClassCastException from a holder
            // of another type stored under the key.
            ex.printStackTrace();
        } finally {
            field.release("FirmwareVersionHandler.parseSentence()");
        }
    }
}
