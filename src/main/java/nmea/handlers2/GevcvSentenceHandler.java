/*
 * Accepts @GEVCV sentences without reading any field or touching parser state, and only notifies
 * the parser with the "@gevcv" key so the sentence is still logged.
 */
package nmea.handlers2;

import app.text.NativeString;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/*
    Handler for @GEVCV sentences.
 */
public class GevcvSentenceHandler implements SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks nmea, HandlerEntry nmeaIn, NativeString tagBuffer, NativeString sentence, Object stream, ParserState state) {
        ((NmeaParser) nmea).notifyLog("@gevcv");
    }
}
