/*
 * Stores field 3 of the address text in the holder under "@gnss.network.info.model" in the parser
 * state and then calls notifyLog with that key. Errors are printed rather than thrown to the
 * caller.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkModuleModel;

public class AtNetworkInfoModelHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkModuleModel holder = (NetworkModuleModel)state.values.get("@gnss.network.info.model");
            if (holder == null) {
                holder = new NetworkModuleModel();
                state.values.put("@gnss.network.info.model", holder);
            }
            else {
                // Emptied first, so a failed extraction does not leave the previous value in
                // place.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                // Reached only when extractField reports success; otherwise the blanked value
                // stands.
                holder.value = valueString.getValue();
            }
            // Runs whether or not extraction succeeded.
            parser.notifyLog("@gnss.network.info.model");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKINFOHARDWAREVERSentenceHandler.ProcessSentence()");
        }
    }
}
