/*
 * Splits field index 3 on "|" into the StringArraySetting under "@gnss.device.wifi.scanlist". It
 * calls notifyLog with that key only when at least one "|" was found.
 */
package ui;

import app.settings2.StringArraySetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class WifiScanListSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            boolean hasData = false;
            // On reuse, values is set to null. A sentence without usable data therefore leaves the
            // array null rather than holding an older scan.
            StringArraySetting scanListSetting = (StringArraySetting) parserState.store.get("@gnss.device.wifi.scanlist");
            if (null == scanListSetting) {
                scanListSetting = new StringArraySetting();
                parserState.store.put("@gnss.device.wifi.scanlist", scanListSetting);
            } else scanListSetting.values = null;
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                // A field with no "|", even a single entry, is treated as no data. values stays
                // null and no notification is sent.
                if (s.contains("|")) {
                    // split takes a regex, so the bar is escaped; an unescaped "|" would match the
                    // empty string and split between characters. For example, "netA|netB|" gives
                    // two elements, because split drops trailing empty strings.
                    String[] sell = s.getValue().split("\\|");
                    scanListSetting.values = sell;
                    hasData = true;
                }
            }
            if (hasData) {
                ((NmeaParser) callbacks).notifyLog("@gnss.device.wifi.scanlist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEWIFISCANLISTSentenceHandler.ProcessSentence()");
        }
    }
}
