package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import values.NetworkBiosVerValue;

public class AtNetworkInfoBiosVerHandler implements NmeaParser.SentenceHandler {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.SentenceContext context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkBiosVerValue holder = (NetworkBiosVerValue)state.values.get("@gnss.network.info.bios_ver");
            if (holder == null) {
                holder = new NetworkBiosVerValue();
                state.values.put("@gnss.network.info.bios_ver", holder);
            }
            else {
                // Cleared so a reply without field 3 leaves empty text, not the previous version.
                holder.text = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.text = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.info.bios_ver");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Returns the pooled string on every path, including after a caught exception.
            valueString.release("AtGNSSNETWORKINFOBIOSVERSentenceHandler.ProcessSentence()");
        }
    }
}
