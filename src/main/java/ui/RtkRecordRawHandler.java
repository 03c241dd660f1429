/*
 * Writes field 3 of the sentence body into the EmptyUserSetting under
 * "@gnss.device.rtk.record_raw", adding the setting to the map if absent. It then calls notifyLog
 * with that key. A pooled NativeString holds the field and is released in the finally block.
 */
package ui;

import app.settings2.EmptyUserSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RtkRecordRawHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            EmptyUserSetting setting = (EmptyUserSetting) parserState.settings.get("@gnss.device.rtk.record_raw");
            if (setting == null) {
                setting = new EmptyUserSetting();
                parserState.settings.put("@gnss.device.rtk.record_raw", setting);
            }
            else {
                // Cleared to "" so a sentence lacking field 3 does not keep the earlier value.
                setting.value = "";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                // The field text is stored unchanged; no flag or number parsing is done.
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.rtk.record_raw");
        }
        catch (Exception e) {
            // Failed casts and other errors are printed here, and no notification follows.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICERTKRECORDRAWSentenceHandler.ProcessSentence()");
        }
    }
}
