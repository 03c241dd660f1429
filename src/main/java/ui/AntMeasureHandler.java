/*
 * Reads field 3 of the sentence body into the ZeroStringSetting under "@gnss.device.ant_measure",
 * adding the entry to parserState.settings when absent. It then calls notifyLog with the same key.
 * The setting is changed in place, so any holder of that object sees the new value.
 */
package ui;

import app.settings2.ZeroStringSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class AntMeasureHandler implements SentenceParser {

    public AntMeasureHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            ZeroStringSetting setting = (ZeroStringSetting) parserState.settings.get("@gnss.device.ant_measure");
            if (setting == null) {
                setting = new ZeroStringSetting();
                parserState.settings.put("@gnss.device.ant_measure", setting);
            }
            else {
                // Reset before parsing: a failed extraction of field 3 leaves "0", while a freshly
                // created setting keeps whatever its constructor gave it.
                setting.value = "0";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.ant_measure");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs on every path, so the borrowed string goes back to the pool even after an
            // exception.
            cData.release("AtGNSSDEVICEANTMEASURESentenceHandler.ProcessSentence()");
        }
    }
}
