/*
 * Reads field index 3 as a single string into the EmptyCommentSetting under
 * "@gnss.device.wifi.list" and calls notifyLog with that key. No splitting is done; the scan-list
 * handler splits its entries on "|".
 */
package ui;

import app.settings2.EmptyCommentSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class WifiListSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            // The shared store either supplies the existing setting, which is then cleared, or
            // receives a new one.
            EmptyCommentSetting wifiListSetting = (EmptyCommentSetting) parserState.store.get("@gnss.device.wifi.list");
            if (null == wifiListSetting) {
                wifiListSetting = new EmptyCommentSetting();
                parserState.store.put("@gnss.device.wifi.list", wifiListSetting);
            } else wifiListSetting.value = "";
            // Both branches leave a defined value: the field text on success, an empty string on
            // failure. notifyLog then runs in either case.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                wifiListSetting.value = s.getValue();
            } else {
                wifiListSetting.value = "";
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.wifi.list");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEWIFILISTSentenceHandler.ProcessSentence()");
        }
    }
}
