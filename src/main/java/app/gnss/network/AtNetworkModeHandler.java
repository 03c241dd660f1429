/*
 * Reads field 3 of the address text into the holder stored under "@gnss.network.mode" in the
 * parser state, then calls the parser's notifyLog with that key. The holder is created only when
 * absent.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkMode;

public class AtNetworkModeHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkMode holder = (NetworkMode)state.values.get("@gnss.network.mode");
            if (holder == null) {
                holder = new NetworkMode();
                // Registered before extraction, so the key exists in state even if the later cast
                // or extraction throws.
                state.values.put("@gnss.network.mode", holder);
            }
            else {
                // Blanked so a failed extraction yields "" rather than the previous value.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.mode");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKMODESentenceHandler.ProcessSentence()");
        }
    }
}
