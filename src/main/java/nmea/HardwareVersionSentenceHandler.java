/*
 * Records the hardware version from a sentence: the SensorHardware kept under a fixed key in the
 * parser state is created once and reused afterwards, field 3 becomes its value, and notifyLog is
 * called with the key. The scratch buffer comes from a shared pool and is returned in finally.
 */
package nmea;

import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.sensor.SensorHardware;

public class HardwareVersionSentenceHandler implements NmeaParser.SentenceParser {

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
			// A wrong type stored under this key makes the cast throw; the exception is only
			// printed.
			SensorHardware hardwareVersion = (SensorHardware)parserState.store.get( "@gnss.sensor.info.hardware_ver" );

			if( hardwareVersion == null ) {
				hardwareVersion = new SensorHardware();
            parserState.store.put( "@gnss.sensor.info.hardware_ver", hardwareVersion );
         }
			else {
				// Resetting to an empty string means a sentence without field 3 leaves no stale
				// hardware version behind.
				hardwareVersion.value = "";
         }

			// extract field
			NmeaParser parser = (NmeaParser)callbacks;
			if( parser.extractField( sentence, tmp, 3, null ))
				hardwareVersion.value = tmp.getValue();

			parser.notifyLog( "@gnss.sensor.info.hardware_ver" );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		finally {
			// ALWAYS release scratch buffer!!!
			tmp.release("AtGNSSSENSORINFOHARDWAREVERSentenceHandler.ProcessSentence()");
		}
	}
}
// EOF
