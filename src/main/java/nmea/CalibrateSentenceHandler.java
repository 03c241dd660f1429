/*
 * Handles a calibration sentence by extracting field 1 into a pooled scratch buffer and passing
 * it, with the whole sentence, to the parser's listener through onField.
 */
package nmea;

import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class CalibrateSentenceHandler implements NmeaParser.SentenceParser {

	@Override
	public void parseSentence(
         final NmeaParserCallbacks callbacks,
			final NmeaParser.HandlerEntry rmcParser,
         final NativeString sentenceType,
         final NativeString sentence,
			final Object        rmcParseData,
			final ParserState   parserState
	) {
		NmeaParser                   parser = (NmeaParser)callbacks;
		NmeaParserCallbacks.SentenceHandler sh     = parser.getListener();
		// Returning here, before a buffer is obtained, leaves nothing to release when no listener
		// is set.
		if (null==sh) return;

		// get a temporary scratch buffer
		NativeString tmp = NativeStringPool.getInstance().obtain();

		try {
		   if(parser.extractField(sentence, tmp, 1, null))
		      sh.onField(sentence, tmp);
		}
		catch( Exception e ) {
			// Exceptions are printed and swallowed so they never propagate out of parseSentence,
			// and the finally block still returns the buffer to the pool.
			e.printStackTrace();
		}
		finally {
			// ALWAYS release scratch buffer!!!
			tmp.release("AtGNSSSENSORCALIBRATEXXXXSentenceHandler.ProcessSentence()");
		}
	}
}
// EOF
