/*
 * Copies field 3 of the sentence body into the EmptyHostSetting under
 * "@gnss.device.record.status", registering a new setting when none exists. The change is
 * announced through notifyLog. The setting is mutated in place, so any holder of the object sees
 * the update.
 */
package ui;

import app.settings2.EmptyHostSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RecordStatusHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            EmptyHostSetting setting = (EmptyHostSetting) parserState.settings.get("@gnss.device.record.status");
            if (setting == null) {
                setting = new EmptyHostSetting();
                parserState.settings.put("@gnss.device.record.status", setting);
            }
            else {
                // Reset to "" first; if extraction fails, the status remains empty.
                setting.value = "";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                // Stored as raw text, with no mapping to status codes.
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.record.status");
        }
        catch (Exception e) {
            // Errors are printed and dropped, and no notification is sent.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICERECORDSTATUSSentenceHandler.ProcessSentence()");
        }
    }
}
