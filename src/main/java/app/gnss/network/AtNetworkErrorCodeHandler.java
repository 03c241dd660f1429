package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import values.NetworkErrorCodeValue;

public class AtNetworkErrorCodeHandler implements NmeaParser.SentenceHandler {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.SentenceContext context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkErrorCodeValue holder = (NetworkErrorCodeValue)state.values.get("@gnss.network.errorcode");
            if (holder == null) {
                holder = new NetworkErrorCodeValue();
                state.values.put("@gnss.network.errorcode", holder);
            }
            else {
                // Reset so a reply lacking field 3 leaves empty text instead of the previous code.
                holder.text = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.text = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.errorcode");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKERRORCODESentenceHandler.ProcessSentence()");
        }
    }
}
