/*
 * Copies field 3 of the sentence body into the EmptyNameSetting under "@gnss.device.record.mode",
 * creating and registering it when absent. It then notifies through notifyLog. A pooled
 * NativeString carries the field and is released in finally.
 */
package ui;

import app.settings2.EmptyNameSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RecordModeHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            EmptyNameSetting setting = (EmptyNameSetting) parserState.settings.get("@gnss.device.record.mode");
            if (setting == null) {
                setting = new EmptyNameSetting();
                parserState.settings.put("@gnss.device.record.mode", setting);
            }
            else {
                // Cleared to "" first, so an unreadable field 3 leaves the mode empty instead of
                // stale.
                setting.value = "";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                // The text is stored as received; no check against known modes is done here.
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.record.mode");
        }
        catch (Exception e) {
            // Errors are printed and dropped; no notification follows.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICERECORDMODESentenceHandler.ProcessSentence()");
        }
    }
}
