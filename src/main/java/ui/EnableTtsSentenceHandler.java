/*
 * Turns field index 3 into the boolean at "@gnss.device.enable_tts", with "YES" meaning on. It
 * also marks the FlagPairSetting at "@gnss.device.enable_wifi" as enabled, creating either setting
 * if absent. Afterwards it calls notifyLog for the TTS key first and then the Wi-Fi key.
 */
package ui;

import app.settings2.BooleanSetting;
import app.settings2.FlagPairSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class EnableTtsSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            BooleanSetting enableTtsSetting = (BooleanSetting) parserState.store.get("@gnss.device.enable_tts");
            if (null == enableTtsSetting) {
                enableTtsSetting = new BooleanSetting();
                parserState.store.put("@gnss.device.enable_tts", enableTtsSetting);
            } else enableTtsSetting.enabled = false;
            // enabled was reset to false beforehand. Only a field matching "YES" turns it on; any
            // other text, or a missing field, leaves it off.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                enableTtsSetting.enabled = s.contentEquals("YES");
            }
            // The Wi-Fi pair is not reset here. Only its enabled flag is forced to true, and its
            // selected flag keeps whatever it held before.
            FlagPairSetting enableWifiSetting = (FlagPairSetting) parserState.store.get("@gnss.device.enable_wifi");
            if (null == enableWifiSetting) {
                enableWifiSetting = new FlagPairSetting();
                parserState.store.put("@gnss.device.enable_wifi", enableWifiSetting);
            }
            enableWifiSetting.enabled = true;
            ((NmeaParser) callbacks).notifyLog("@gnss.device.enable_tts");
            ((NmeaParser) callbacks).notifyLog("@gnss.device.enable_wifi");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEENABLETTSSentenceHandler.ProcessSentence()");
        }
    }
}
