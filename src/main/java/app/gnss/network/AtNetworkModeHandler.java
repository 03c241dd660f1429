package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import values.NetworkModeValue;

public class AtNetworkModeHandler implements NmeaParser.SentenceHandler {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.SentenceContext context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkModeValue holder = (NetworkModeValue)state.values.get("@gnss.network.mode");
            if (holder == null) {
                holder = new NetworkModeValue();
                state.values.put("@gnss.network.mode", holder);
            }
            else {
                // Reset so a reply missing field 3 does not keep the earlier mode.
                holder.text = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.text = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.mode");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Returns the pooled string even after a caught exception.
            valueString.release("AtGNSSNETWORKMODESentenceHandler.ProcessSentence()");
        }
    }
}
