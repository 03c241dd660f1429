/*
 * Writes field 3 of the sentence body into the RoverRoleSetting kept under
 * "@gnss.device.available_sysmode", registering a new setting if none exists. The key is then
 * passed to notifyLog. The same setting object is mutated on later sentences rather than replaced.
 */
package ui;

import app.settings2.RoverRoleSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class AvailableSysmodeHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            RoverRoleSetting setting = (RoverRoleSetting) parserState.settings.get("@gnss.device.available_sysmode");
            if (setting == null) {
                setting = new RoverRoleSetting();
                parserState.settings.put("@gnss.device.available_sysmode", setting);
            }
            else {
                // Reset to "ROVER" so a sentence without a readable field 3 leaves that default,
                // not the last reported value.
                setting.value = "ROVER";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.available_sysmode");
        }
        catch (Exception e) {
            // A failed cast or extraction error is printed here and no notification is sent.
            e.printStackTrace();
        }
        finally {
            // Always returns the pooled buffer, whether or not parsing completed.
            cData.release("AtGNSSDEVICEAVAILABLESYSMODESentenceHandler.ProcessSentence()");
        }
    }
}
