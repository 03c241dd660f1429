/*
 * Keeps field 3 of the address text as a string in the holder under "@gnss.network.local_ip" in
 * the shared parser state, then calls notifyLog for that key. No format check is done, so whatever
 * text the field holds is stored.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.LocalIp;

public class AtNetworkLocalIpHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            LocalIp holder = (LocalIp)state.values.get("@gnss.network.local_ip");
            if (holder == null) {
                holder = new LocalIp();
                state.values.put("@gnss.network.local_ip", holder);
            }
            else {
                // Reset first so a failed extraction leaves an empty value rather than stale text.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            // Also runs when nothing was extracted, so the cleared value is what gets logged.
            parser.notifyLog("@gnss.network.local_ip");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKLOCALIPSentenceHandler.ProcessSentence()");
        }
    }
    
}
