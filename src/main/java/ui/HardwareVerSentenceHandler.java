/*
 * Puts the text at field index 3 of a hardware-version sentence into the EmptyZoneSetting under
 * "@gnss.device.info.hardware_ver", creating the setting when the store lacks it, then calls
 * notifyLog with that key.
 */
package ui;

import app.settings2.EmptyZoneSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class HardwareVerSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            // The cast assumes nothing else stores a different type under this key. A mismatch
            // throws ClassCastException, which is caught below and stops this sentence before
            // notification.
            EmptyZoneSetting hardwareVerSetting = (EmptyZoneSetting) parserState.store.get("@gnss.device.info.hardware_ver");
            if (null == hardwareVerSetting) {
                hardwareVerSetting = new EmptyZoneSetting();
                parserState.store.put("@gnss.device.info.hardware_ver", hardwareVerSetting);
            } else hardwareVerSetting.value = "";
            // Because the value was cleared first, a sentence without field 3 reports an empty
            // hardware version.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                hardwareVerSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.info.hardware_ver");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffer is returned through the pool's recycle method with a caller label. This
            // runs whether or not the body threw.
            NativeStringPool.getInstance().recycle(s, "AtGNSSDEVICEINFOHARDWAREVERSentenceHandler.ProcessSentence()");
        }
    }
}
