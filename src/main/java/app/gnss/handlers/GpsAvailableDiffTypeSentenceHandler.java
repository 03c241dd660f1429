/*
 * Copies field index 3 of the sentence as text into a Username kept in the shared state store
 * under "@gps.base.available_diff_type", then logs that key. A stored Username is reset to empty
 * before extraction, so a sentence without the field clears the earlier value. If there is none, a
 * new one is created and stored.
 */
package app.gnss.handlers;

import app.settings3.Username;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsAvailableDiffTypeSentenceHandler implements SentenceParser {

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
			
			Username currentItem = (Username)state.store.get("@gps.base.available_diff_type");
			if (currentItem != null)
				currentItem.value = "";
			else {
				
				currentItem = new Username();
				state.store.put("@gps.base.available_diff_type", currentItem);
			}

			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, 3, null)) {

				currentItem.value = value.getValue();
			}

			parser.notifyLog("@gps.base.available_diff_type");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	value.release("AtGNSSBASEAVAILABLEDIFFTYPESentenceHandler.ProcessSentence()");
        }
	}
}
