/*
 * Copies field index 3 of the sentence as text into a Mode kept in the shared state store under
 * "@gps.rtkqualitylevel", then logs that key. A stored Mode is reset to "NORMAL", not to empty, so
 * "NORMAL" stands when the field is missing. If there is none, a new Mode is created and stored.
 */
package app.gnss.handlers;

import app.settings3.Mode;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsRtkQualityLevelSentenceHandler implements SentenceParser {

	@Override
	public void parseSentence(
		NmeaParserCallbacks context, 
		HandlerEntry handler,
		NativeString id, 
		NativeString sentence, 
		Object parameter, 
		ParserState state) {

    	// Pooled scratch string; the finally block releases it even when a step throws.
    	NativeString value = NativeStringPool.getInstance().obtain();

        try {
			
			Mode currentItem = (Mode)state.store.get("@gps.rtkqualitylevel");
			if (currentItem != null)
				currentItem.value = "NORMAL";
			else {
				
				currentItem = new Mode();
				state.store.put("@gps.rtkqualitylevel", currentItem);
			}

			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, 3, null)) {

				currentItem.value = value.getValue();
			}

			parser.notifyLog("@gps.rtkqualitylevel");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	value.release("AtGNSSGPSRTKQUALITYLEVELSentenceHandler.ProcessSentence()");
        }
	}
}
