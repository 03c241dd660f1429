/*
 * Implements a sentence parser whose parseSentence ignores every argument and does nothing, so any
 * sentence routed to it leaves parser state, counters and logs untouched.
 */
package app.nmea;

import app.text.NativeString;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class BlankSentenceHandler implements NmeaParser.SentenceParser {

    //SentenceCallback interface implementation
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry caller, NativeString checksum, NativeString sentence, Object userData, ParserState parserState) {
    }

}
