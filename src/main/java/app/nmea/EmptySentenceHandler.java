/*
 * Implements the sentence parser callback with an empty body, so sentences routed to it change
 * nothing in the parser state, the field buffer or the callbacks.
 */
package app.nmea;

import app.text.NativeString;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class EmptySentenceHandler implements NmeaParser.SentenceParser {

	@Override
	public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString id, NativeString csDataFields, Object sentence, ParserState state) {
	}

}
