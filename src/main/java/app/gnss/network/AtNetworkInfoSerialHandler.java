/*
 * Reads field 3 of the address text into the holder kept in the parser state under
 * "@gnss.network.info.serial" and then has the parser log that key. A pooled NativeString serves
 * as scratch space and goes back to the pool in finally.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkSerial;

public class AtNetworkInfoSerialHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkSerial holder = (NetworkSerial)state.values.get("@gnss.network.info.serial");
            if (holder == null) {
                holder = new NetworkSerial();
                state.values.put("@gnss.network.info.serial", holder);
            }
            else {
                // Cleared so a sentence whose field 3 cannot be read leaves "" instead of the
                // older value.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.info.serial");
        }
        catch (Exception ex) {
            // Printed and swallowed; notifyLog is skipped for that sentence.
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKINFOSERIALSentenceHandler.ProcessSentence()");
        }
    }
}
