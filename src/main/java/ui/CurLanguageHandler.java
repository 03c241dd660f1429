/*
 * Reads field 3 of the sentence body into the EmptyTokenSetting held under
 * "@gnss.device.cur_language", adding the setting to the map if absent. The change is then
 * reported through notifyLog. A pooled NativeString holds the field and is released in finally.
 */
package ui;

import app.settings2.EmptyTokenSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class CurLanguageHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            EmptyTokenSetting setting = (EmptyTokenSetting) parserState.settings.get("@gnss.device.cur_language");
            if (setting == null) {
                setting = new EmptyTokenSetting();
                parserState.settings.put("@gnss.device.cur_language", setting);
            }
            else {
                // Cleared to "" so a sentence lacking field 3 does not leave the previous language
                // in place.
                setting.value = "";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.cur_language");
        }
        catch (Exception e) {
            // Exceptions are printed and swallowed; notifyLog is skipped for them.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICECURLANGUAGESentenceHandler.ProcessSentence()");
        }
    }
}
