/*
 * Copies the SSID text at field index 3 into the EmptyRegionSetting under
 * "@gnss.device.wifi.ssid", creating the setting when absent, then calls notifyLog with that key.
 */
package ui;

import app.settings2.EmptyRegionSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class WifiSsidSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            // An existing setting is emptied before extraction, so a sentence without field 3
            // reports no SSID rather than the old one.
            EmptyRegionSetting wifiSsidSetting = (EmptyRegionSetting) parserState.store.get("@gnss.device.wifi.ssid");
            if (null == wifiSsidSetting) {
                wifiSsidSetting = new EmptyRegionSetting();
                parserState.store.put("@gnss.device.wifi.ssid", wifiSsidSetting);
            } else wifiSsidSetting.value = "";
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                // The text is stored as received, with no trimming or decoding applied here.
                wifiSsidSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.wifi.ssid");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEWIFISSIDSentenceHandler.ProcessSentence()");
        }
    }
}
