/*
 * Stores field index 3 of a firmware-version sentence in the EmptySuffixSetting under
 * "@gnss.device.info.firmware_ver" in the shared parser store. It then calls notifyLog with that
 * key, even when the field could not be extracted.
 */
package ui;

import app.settings2.EmptySuffixSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class FirmwareVerSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            // The setting object is reused across sentences. It is created and put into the store
            // only when the lookup returns null; otherwise its value is cleared.
            EmptySuffixSetting firmwareVerSetting = (EmptySuffixSetting) parserState.store.get("@gnss.device.info.firmware_ver");
            if (null == firmwareVerSetting) {
                firmwareVerSetting = new EmptySuffixSetting();
                parserState.store.put("@gnss.device.info.firmware_ver", firmwareVerSetting);
            } else firmwareVerSetting.value = "";
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                // getValue() gives a String copy of the buffer's text. Storing it means the
                // setting does not depend on the pooled buffer after it is released.
                firmwareVerSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.info.firmware_ver");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEINFOFIRMWAREVERSentenceHandler.ProcessSentence()");
        }
    }
}
