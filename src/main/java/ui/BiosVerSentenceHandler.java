/*
 * Reads the text at field index 3 of a device-info sentence into the EmptyUnitSetting stored under
 * "@gnss.device.info.bios_ver" in the parser's shared store, creating that setting on first use,
 * and then calls notifyLog with the same key.
 */
package ui;

import app.settings2.EmptyUnitSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class BiosVerSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        // The extracted field is written into a string taken from the pool. The finally block
        // releases it, so it goes back even when a cast or the extraction throws.
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            EmptyUnitSetting biosVerSetting = (EmptyUnitSetting) parserState.store.get("@gnss.device.info.bios_ver");
            if (null == biosVerSetting) {
                biosVerSetting = new EmptyUnitSetting();
                parserState.store.put("@gnss.device.info.bios_ver", biosVerSetting);
            } else biosVerSetting.value = "";
            // The value was cleared just above, so if extraction fails the setting ends up empty
            // rather than keeping the text from an earlier sentence.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                biosVerSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.info.bios_ver");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEINFOBIOSVERSentenceHandler.ProcessSentence()");
        }
    }
}
