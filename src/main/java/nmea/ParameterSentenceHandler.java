/*
 * Saves a sensor parameter from a sentence into the SensorParameter held in the parser state under
 * a fixed key. The object is created on first use and cleared on later ones, field 3 becomes its
 * value, and notifyLog is called with the key. Its pooled scratch buffer is released on every exit
 * path.
 */
package nmea;

import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.sensor.SensorParameter;

public class ParameterSentenceHandler implements NmeaParser.SentenceParser {

	@Override
	public void parseSentence(
         final NmeaParserCallbacks callbacks,
			final NmeaParser.HandlerEntry rmcParser,
         final NativeString sentenceType,
         final NativeString sentence,
			final Object        rmcParseData,
			final ParserState   parserState
	) {

		// get a temporary scratch buffer
		NativeString tmp = NativeStringPool.getInstance().obtain();

		try {
			// A different type stored under this key makes the cast throw, which is printed and
			// skips the notification.
			SensorParameter sensorParameter = (SensorParameter)parserState.store.get( "@gnss.sensor.parameter" );

			if( sensorParameter == null ) {
				sensorParameter = new SensorParameter();
            parserState.store.put( "@gnss.sensor.parameter", sensorParameter );
         }
			else {
				// Clearing the reused value keeps an old parameter from outliving a sentence that
				// lacks field 3.
				sensorParameter.value = "";
         }

			// extract field
			NmeaParser parser = (NmeaParser)callbacks;
			if( parser.extractField( sentence, tmp, 3, null ))
				sensorParameter.value = tmp.getValue();

			parser.notifyLog( "@gnss.sensor.parameter" );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		finally {
			// ALWAYS release scratch buffer!!!
			tmp.release("AtGNSSSENSORPARAMETERSentenceHandler.ProcessSentence()");
		}
	}
}
// EOF
