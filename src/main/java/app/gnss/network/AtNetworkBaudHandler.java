/*
 * Copies field 3 of the address text into the holder kept under "@gnss.network.baud" in the shared
 * parser state and notifies the parser's log for that key. The holder is reused across calls, so
 * its value is replaced in place.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkBaud;

public class AtNetworkBaudHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkBaud holder = (NetworkBaud)state.values.get("@gnss.network.baud");
            if (holder == null) {
                holder = new NetworkBaud();
                state.values.put("@gnss.network.baud", holder);
            }
            else {
                // Cleared first, so a failed extraction leaves "" instead of stale text.
                holder.value = "";
            }
            // Throws ClassCastException, which is caught below, if callbacks is not an NmeaParser;
            // by then the holder is already registered in state.
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.baud");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKBAUDSentenceHandler.ProcessSentence()");
        }
    }
}
