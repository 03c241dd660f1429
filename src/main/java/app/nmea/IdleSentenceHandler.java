/*
 * Implements the sentence parser callback with an empty body, so a sentence dispatched here is
 * consumed without reading fields, changing ParserState or logging.
 */
package app.nmea;

import app.text.NativeString;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class IdleSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry caller, NativeString checksum, NativeString sentence, Object userData, ParserState parserState) { }

}
