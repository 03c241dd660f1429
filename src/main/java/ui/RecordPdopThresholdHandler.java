/*
 * Writes field 3 of the sentence body, as text, into the EmptyTitleSetting under
 * "@gnss.device.record.pdop_threshold", adding the setting if the map lacks it. The key is then
 * reported through notifyLog. The same setting object is updated on every later sentence.
 */
package ui;

import app.settings2.EmptyTitleSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RecordPdopThresholdHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            EmptyTitleSetting setting = (EmptyTitleSetting) parserState.settings.get("@gnss.device.record.pdop_threshold");
            if (setting == null) {
                setting = new EmptyTitleSetting();
                parserState.settings.put("@gnss.device.record.pdop_threshold", setting);
            }
            else {
                // Reset to "" so a failed extraction clears the threshold instead of keeping the
                // last value.
                setting.value = "";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                // No numeric parsing happens here; the threshold stays a string.
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.record.pdop_threshold");
        }
        catch (Exception e) {
            // Exceptions, including failed casts, are printed and swallowed, and notifyLog is
            // skipped.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICERECORDPDOPTHRESHOLDSentenceHandler.ProcessSentence()");
        }
    }
}
