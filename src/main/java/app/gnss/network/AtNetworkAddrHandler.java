/*
 * Extracts one field of an incoming sentence's address text into a holder kept in the shared
 * parser state under "@gnss.network.addr", then has the parser log that key. The holder is created
 * on first use and reused later, so anything holding it sees each new value in place.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkAddr;

public class AtNetworkAddrHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = address.startsWith("SET,");
            NetworkAddr holder = (NetworkAddr)state.values.get("@gnss.network.addr");
            if (holder == null) {
                holder = new NetworkAddr();
                state.values.put("@gnss.network.addr", holder);
            }
            else {
                // Cleared before extraction so a failed extraction leaves an empty string instead
                // of the previous value.
                holder.value = "";
            }
            // An address starting with "SET," reads field 2; any other address reads field 3.
            int fieldIndex = isSet ? 2 : 3;
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, fieldIndex, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.addr");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKADDRSentenceHandler.ProcessSentence()");
        }
    }
}
