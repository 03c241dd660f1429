package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import values.NetworkModelValue;

public class AtNetworkInfoModelHandler implements NmeaParser.SentenceHandler {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.SentenceContext context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkModelValue holder = (NetworkModelValue)state.values.get("@gnss.network.info.model");
            if (holder == null) {
                holder = new NetworkModelValue();
                state.values.put("@gnss.network.info.model", holder);
            }
            else {
                // Emptied so that a reply without field 3 yields empty text instead of the old
                // model.
                holder.text = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.text = valueString.getValue();
            }
            // Notifies listeners whether or not the field was found; a missing field shows as
            // empty text.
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
