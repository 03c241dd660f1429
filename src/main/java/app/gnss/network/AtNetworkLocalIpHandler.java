package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import values.NetworkLocalIpValue;

public class AtNetworkLocalIpHandler implements NmeaParser.SentenceHandler {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.SentenceContext context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkLocalIpValue holder = (NetworkLocalIpValue)state.values.get("@gnss.network.local_ip");
            if (holder == null) {
                holder = new NetworkLocalIpValue();
                state.values.put("@gnss.network.local_ip", holder);
            }
            else {
                // Cleared so that a reply lacking field 3 yields empty text instead of the
                // previous address.
                holder.text = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.text = valueString.getValue();
            }
            // Listeners are notified even when extraction fails, and then read empty text.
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
