/*
 * A sentence parser whose parseSentence returns at once, reading no fields and leaving ParserState
 * and the passed buffers exactly as they were.
 */
package app.nmea;

import app.text.NativeString;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class IgnoredSentenceHandler implements NmeaParser.SentenceParser {

	@Override
	public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString id, NativeString csDataFields, Object sentence, ParserState state) {
	}

}
