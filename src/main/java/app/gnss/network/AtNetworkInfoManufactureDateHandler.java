/*
 * Copies field 3 of the address text, unparsed, into the holder under
 * "@gnss.network.info.manufacture_date" in the shared parser state, then notifies the parser's log
 * for that key. The holder is created on first use and updated in place afterwards.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkManufactureDate;

public class AtNetworkInfoManufactureDateHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkManufactureDate holder = (NetworkManufactureDate)state.values.get("@gnss.network.info.manufacture_date");
            if (holder == null) {
                holder = new NetworkManufactureDate();
                state.values.put("@gnss.network.info.manufacture_date", holder);
            }
            else {
                // Reset before extracting so an absent or unreadable field leaves an empty string.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.info.manufacture_date");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Returns the borrowed string to its pool on every path, including after a caught
            // exception.
            valueString.release("AtGNSSNETWORKINFOMANUFACTUREDATESentenceHandler.ProcessSentence()");
        }
    }
}
