/*
 * Extracts one field of the address text into the holder under "@gnss.network.mountpoint" in the
 * shared parser state and calls notifyLog for that key. Which field is read depends on whether the
 * address starts with "SET,".
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.Mountpoint;

public class AtNetworkMountpointHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = address.startsWith("SET,");
            Mountpoint holder = (Mountpoint)state.values.get("@gnss.network.mountpoint");
            if (holder == null) {
                holder = new Mountpoint();
                state.values.put("@gnss.network.mountpoint", holder);
            }
            else {
                // Cleared so a failed extraction leaves an empty string rather than the previous
                // value.
                holder.value = "";
            }
            // Addresses prefixed with "SET," read field 2; any other address reads field 3.
            int fieldIndex = isSet ? 2 : 3;
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, fieldIndex, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.mountpoint");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Releases the pooled string on every exit path.
            valueString.release("AtGNSSNETWORKMOUNTPOINTSentenceHandler.ProcessSentence()");
        }
    }
}
