/*
 * Reads a Wi-Fi mode value into the EmptyFormatSetting under "@gnss.device.wifi.mode" and calls
 * notifyLog with that key. The field index depends on whether the sentence text begins with
 * "SET,".
 */
package ui;

import app.settings2.EmptyFormatSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class WifiModeSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = false;
            // The check is made on the sentence text passed in, not on sentenceId. Only an exact
            // leading "SET," counts, so "SET" without the comma keeps index 3.
            if (sentence.startsWith("SET,")) isSet = true;
            EmptyFormatSetting wifiModeSetting = (EmptyFormatSetting) parserState.store.get("@gnss.device.wifi.mode");
            if (null == wifiModeSetting) {
                wifiModeSetting = new EmptyFormatSetting();
                parserState.store.put("@gnss.device.wifi.mode", wifiModeSetting);
            } else wifiModeSetting.value = "";
            // a sentence starting with "SET," carries the value in field 2
            int index = 3;
            if (isSet) index = 2;
            // For example, a sentence starting "SET," is read at index 2, and any other sentence
            // is read at index 3. A failed read leaves the value cleared.
            if (((NmeaParser) callbacks).extractField(sentence, s, index, null)) {
                wifiModeSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.wifi.mode");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEWIFIMODESentenceHandler.ProcessSentence()");
        }
    }
}
