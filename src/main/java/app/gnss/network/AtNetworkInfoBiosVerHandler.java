/*
 * Reads field 3 of the address text into the holder under "@gnss.network.info.bios_ver" in the
 * parser state and then triggers notifyLog for that key. The holder is created only when the key
 * is absent.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkBiosVersion;

public class AtNetworkInfoBiosVerHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkBiosVersion holder = (NetworkBiosVersion)state.values.get("@gnss.network.info.bios_ver");
            if (holder == null) {
                holder = new NetworkBiosVersion();
                state.values.put("@gnss.network.info.bios_ver", holder);
            }
            else {
                // Reset first so a failed extraction shows up as an empty string.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            // Called after the value is settled, including when it was left empty, so the logged
            // state matches this sentence.
            parser.notifyLog("@gnss.network.info.bios_ver");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKINFOBIOSVERSentenceHandler.ProcessSentence()");
        }
    }
}
