/*
 * Parses a sensor sentence into the SensorInfo kept in the parser state under "$sensor", creating
 * it on first use and resetting it on later ones. The raw text and a presence flag are recorded,
 * then fields 0 to 14 are each extracted and parsed as doubles, and notifyLog is called with the
 * key. One pooled scratch buffer holds every extracted field and is released however the method
 * ends.
 */
package nmea;

import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import sensor.SensorInfo;

public class SensorSentenceHandler implements NmeaParser.SentenceParser {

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
			SensorInfo sensorInfo = (SensorInfo)parserState.store.get( "$sensor" );

			if( sensorInfo == null ) {
				sensorInfo = new SensorInfo();
            parserState.store.put( "$sensor", sensorInfo );
         }
			else {
				// Resetting the reused object stops values from the previous sentence leaking into
				// fields this sentence omits.
				sensorInfo.reset();
         }

			sensorInfo.text    = sentence.getValue();
			// An empty sentence gives text "" and present false, yet the field reads below still
			// run.
			sensorInfo.present = sensorInfo.text.isEmpty() == false;

			// extract field
			NmeaParser parser = (NmeaParser)callbacks;
			// Fields 0 to 14 map to latitude to sigmaX, in the order GeoPose copies them. A missing field keeps what reset() or the
			// constructor left; parseDoubleOr is given 0.0 as its fallback.
			if( parser.extractField( sentence, tmp, 0, null ))
				sensorInfo.latitude = tmp.parseDoubleOr( 0.0 );

			// Each extraction overwrites the same tmp buffer, so every field must be parsed before
			// the next one is extracted.
			if( parser.extractField( sentence, tmp, 1, null ))
				sensorInfo.longitude = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 2, null ))
				sensorInfo.altitude = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 3, null ))
				sensorInfo.northSpeed = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 4, null ))
				sensorInfo.eastSpeed = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 5, null ))
				sensorInfo.upSpeed = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 6, null ))
				sensorInfo.courseRate = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 7, null ))
				sensorInfo.northError = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 8, null ))
				sensorInfo.eastError = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 9, null ))
				sensorInfo.upError = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 10, null ))
				sensorInfo.speedError = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 11, null ))
				sensorInfo.headingError = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 12, null ))
				sensorInfo.pitchError = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 13, null ))
				sensorInfo.rollError = tmp.parseDoubleOr( 0.0 );

			if( parser.extractField( sentence, tmp, 14, null ))
				sensorInfo.sigmaX = tmp.parseDoubleOr( 0.0 );

			// Reached only when nothing above threw; an exception skips the notification but the
			// buffer is still released.
			parser.notifyLog( "$sensor" );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		finally {
			// ALWAYS release scratch buffer!!!
			tmp.release("DollarSENSORSentenceHandler.ProcessSentence()");
		}
	}
}
// EOF
