/*
 * Stores the device serial number from a sentence's fourth field in the shared parser store and
 * notifies listeners of it. It then derives an L-band flag from that serial under a second key.
 * The flag is recomputed on every serial sentence, but only the serial key is notified. A pooled
 * native string holds the field and is always released, and exceptions are printed and swallowed.
 */
package ui;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.settings2.BlankTextCell;
import app.settings3.Visible;
import app.text.NativeString;
import app.text.NativeStringPool;

public class SerialHandler implements NmeaParser.SentenceParser {

    public SerialHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString rawSentence, NativeString sentence, Object userData, ParserState state) {
        NativeString temp = NativeStringPool.getInstance().obtain();
        try {
            // A new cell is created and stored once. A reused one is reset to empty, so a missing
            // field never leaves an older serial behind.
            BlankTextCell textCell = (BlankTextCell) state.store.get("@gnss.device.info.serial");
            if (textCell == null) {
                textCell = new BlankTextCell();
                state.store.put("@gnss.device.info.serial", textCell);
            } else {
                textCell.text = "";
            }

            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(sentence, temp, 3, null)) {
                textCell.text = temp.getValue();
            }
            parser.notifyLog("@gnss.device.info.serial");

            // The flag entry is created once and reset to false on reuse, so it is true only when
            // the current serial qualifies.
            Visible lbandState = (Visible) state.store.get("@gnss.gps.lband");
            if (lbandState == null) {
                lbandState = new Visible();
                state.store.put("@gnss.gps.lband", lbandState);
            } else {
                lbandState.value = false;
            }

            // The L-band flag is read from the fourth character of a full-length serial number
            if (textCell.text.length() >= 11) {
                // An 11-character serial whose fourth character is 'A' sets the flag true. A
                // 10-character serial leaves it false whatever its characters.
                lbandState.value = textCell.text.charAt(3) == 'A';
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block returns the pooled string on every path.
            temp.release("AtGNSSDEVICEINFOSERIALSentenceHandler.ProcessSentence()");
        }
    }
}
