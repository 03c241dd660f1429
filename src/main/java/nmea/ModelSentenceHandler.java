/*
 * Stores the sensor model named in a sentence. One SensorModel lives in the parser state under a
 * fixed key; it is created on the first sentence and reused on later ones, field 3 is copied into
 * its value, and notifyLog is called with the same key.
 */
package nmea;

import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.sensor.SensorModel;

public class ModelSentenceHandler implements NmeaParser.SentenceParser {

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
			SensorModel modelInfo = (SensorModel)parserState.store.get( "@gnss.sensor.info.model" );

			if( modelInfo == null ) {
				modelInfo = new SensorModel();
            parserState.store.put( "@gnss.sensor.info.model", modelInfo );
         }
			else {
				// Without this reset, a reused object would keep the previous model whenever field
				// 3 is missing.
				modelInfo.value = "";
         }

			// extract field
			NmeaParser parser = (NmeaParser)callbacks;
			// Only field 3 is read; the other fields of the sentence are ignored.
			if( parser.extractField( sentence, tmp, 3, null ))
				modelInfo.value = tmp.getValue();

			parser.notifyLog( "@gnss.sensor.info.model" );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		finally {
			// ALWAYS release scratch buffer!!!
			tmp.release("AtGNSSSENSORINFOMODELSentenceHandler.ProcessSentence()");
		}
	}
}
// EOF
