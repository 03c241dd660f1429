/*
 * Records the firmware version from a sentence. The SensorFirmware kept in the parser state under
 * a fixed key is reused or created on first use, its value is taken from field 3, and notifyLog is
 * then called with that same key so the update is reported.
 */
package nmea;

import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.sensor.SensorFirmware;

public class FirmwareVersionSentenceHandler implements NmeaParser.SentenceParser {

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
			// If another type is stored under this key, the cast throws, and the catch below only
			// prints it.
			SensorFirmware firmwareVersion = (SensorFirmware)parserState.store.get( "@gnss.sensor.info.firmware_ver" );

			if( firmwareVersion == null ) {
				firmwareVersion = new SensorFirmware();
            parserState.store.put( "@gnss.sensor.info.firmware_ver", firmwareVersion );
         }
			else {
				// Clearing the reused object stops an earlier version from surviving when field 3
				// cannot be extracted.
				firmwareVersion.value = "";
         }

			// extract field
			NmeaParser parser = (NmeaParser)callbacks;
			if( parser.extractField( sentence, tmp, 3, null ))
				firmwareVersion.value = tmp.getValue();

			parser.notifyLog( "@gnss.sensor.info.firmware_ver" );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		finally {
			// ALWAYS release scratch buffer!!!
			tmp.release("AtGNSSSENSORINFOFIRMWAREVERSentenceHandler.ProcessSentence()");
		}
	}
}
// EOF
