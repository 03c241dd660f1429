/*
 * Copies field 3 of the sentence body into the EmptyKeySetting under "@gnss.device.rtk.status",
 * creating and registering the entry when missing. It then reports the key through notifyLog. The
 * same setting object is updated in place on each sentence.
 */
package ui;

import app.settings2.EmptyKeySetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RtkStatusHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            EmptyKeySetting setting = (EmptyKeySetting) parserState.settings.get("@gnss.device.rtk.status");
            if (setting == null) {
                setting = new EmptyKeySetting();
                parserState.settings.put("@gnss.device.rtk.status", setting);
            }
            else {
                // Reset to "" first; a failed extraction leaves the status empty rather than
                // stale.
                setting.value = "";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.rtk.status");
        }
        catch (Exception e) {
            // Exceptions are printed and swallowed, so notifyLog does not run.
            e.printStackTrace();
        }
        finally {
            // Returns the borrowed buffer to the pool on every path.
            cData.release("AtGNSSDEVICERTKSTATUSSentenceHandler.ProcessSentence()");
        }
    }
}
