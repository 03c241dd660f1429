package nmea.handlers2;

import app.text.NativeString;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.Handler2;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/*
    Handler for @GEVCV sentences.
 */
public class GevcvSentenceHandler implements SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks nmea, Handler2 nmeaIn, NativeString tagBuffer, NativeString sentence, Object stream, ParserState state) {
        ((NmeaParser) nmea).notifyLog("@gevcv");
    }
}
