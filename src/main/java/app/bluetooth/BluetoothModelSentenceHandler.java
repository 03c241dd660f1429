/*
 * Handles one NMEA sentence by copying its field at index 3 into a BluetoothModel kept in the
 * parser state's userData under "@gnss.bluetooth.model", then sends a log notification with that
 * same key. The model is created and stored on the first sentence. Later sentences reuse it and
 * clear its text first. A pooled NativeString carries the field and goes back to the pool in the
 * finally block, even when parsing throws.
 */
package app.bluetooth;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.bluetooth.BluetoothModel;

import app.text.NativeString;
import app.text.NativeStringPool;

public class BluetoothModelSentenceHandler implements NmeaParser.SentenceParser {

	@Override
	public void parseSentence(
			NmeaParserCallbacks nmeaCallbacks,
			NmeaParser.HandlerEntry nmeaHandler,
			NativeString nmeaBuffer2,
			NativeString nmeaBuffer,
			Object argument,
			ParserState state) {

		Object object = null;
		
		NativeString fieldBuffer = NativeStringPool.getInstance().obtain();
		
		try {

			object = state.userData.get("@gnss.bluetooth.model");
	    	BluetoothModel bluetooth = (object == null ? null : (BluetoothModel)object);
		    if(bluetooth == null) {
		    	bluetooth = new BluetoothModel();
		    	state.userData.put("@gnss.bluetooth.model", bluetooth);
		    } else {
		    	// Clearing before extraction means a sentence with no field 3 leaves the model's
		    	// text empty rather than stale.
		    	bluetooth.sentence.clear();
		    }
			
			NmeaParser parser = (NmeaParser)nmeaCallbacks;
		    
		    if(parser.extractField(nmeaBuffer, fieldBuffer, 3, null)) {
				bluetooth.sentence.assign(fieldBuffer);
		    }

			parser.notifyLog("@gnss.bluetooth.model");
		}
		catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			NativeStringPool.getInstance().recycle(fieldBuffer, "AtGNSSBLUETOOTHMODELSentenceHandler.ProcessSentence()");
		}
		
	}
}
