/*
 * Updates the holder registered under "@gnss.network.gsmband" in the shared parser state with
 * field 3 of the address text, then calls notifyLog on that key.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.GsmBand;

public class AtNetworkGsmBandHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            // The stored object must be a GsmBand or null; anything else throws
            // ClassCastException, which the catch below prints.
            GsmBand holder = (GsmBand)state.values.get("@gnss.network.gsmband");
            if (holder == null) {
                holder = new GsmBand();
                state.values.put("@gnss.network.gsmband", holder);
            }
            else {
                // Ensures an unreadable field results in "" rather than the value from a previous
                // sentence.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            // Runs whether or not a value was extracted, so the log also sees empty results.
            parser.notifyLog("@gnss.network.gsmband");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKGSMBANDSentenceHandler.ProcessSentence()");
        }
    }
}
