/*
 * Implements the sentence-parser interface with an empty body, so a sentence routed here leaves
 * the parser state and cache unchanged, sends no log notification and takes no pooled string.
 */
package app.gnss.handlers;

import app.text.NativeString;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class NoOpSentenceHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
    }
}
