/*
 * Parses the device power level from a sentence's fourth field into a percent part and a text
 * part. Both are held in a state in the shared parser store, and listeners of that key are
 * notified afterwards. Percent signs are stripped from both parts. A pooled native string holds
 * the field and is always released, and exceptions are printed and swallowed.
 */
package ui;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.settings2.PercentState;
import app.text.NativeString;
import app.text.NativeStringPool;

public class PowerLevelHandler implements NmeaParser.SentenceParser {
    public PowerLevelHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString rawSentence, NativeString sentence, Object userData, ParserState state) {
        NativeString temp = NativeStringPool.getInstance().obtain();
        try {
            // A new state is created and stored once, and an existing one is reset before parsing.
            PercentState percentState = (PercentState) state.store.get("@gnss.device.power_level");
            if (percentState == null) {
                percentState = new PercentState();
                state.store.put("@gnss.device.power_level", percentState);
            } else {
                percentState.reset();
            }

            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(sentence, temp, 3, null)) {
                // Two levels may be reported, separated by '|'
                if (temp.containsString("|")) {
                    // For example, "85%|12%" gives percent "85" and text "12", while "85%|" with a
                    // single part gives percent "85" and empty text.
                    String[] parts = temp.split("\\|");
                    if (parts.length >= 1) {
                        percentState.percent = parts[0] != null ? parts[0].replace("%", "") : "";

                        if (parts.length >= 2) {
                            percentState.text = parts[1].replace("%", "");
                        } else {
                            percentState.text = "";
                        }
                    } else {
                        // No parts at all leaves both values empty.
                        percentState.percent = "";
                        percentState.text = "";
                    }
                } else {
                    // Without a separator the whole field is the percent, so "70%" gives "70" with
                    // empty text.
                    percentState.percent = temp.getValue().replace("%", "");
                    percentState.text = "";
                }
            }
            // Notified even when the field was missing, in which case the reset state is what
            // listeners read.
            parser.notifyLog("@gnss.device.power_level");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            temp.release("AtGNSSDEVICEPOWERLEVELSentenceHandler.ProcessSentence()");
        }
    }
}
