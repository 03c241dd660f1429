/*
 * Copies one field of the sentence as text into a Port kept in the shared state store under
 * "@gps.base.diff_type", then logs that key. A stored Port is reset to empty before extraction; if
 * there is none, a new one is created and stored.
 */
package app.gnss.handlers;

import app.settings3.Port;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsBaseDiffTypeSentenceHandler implements SentenceParser {

	@Override
	public void parseSentence(
		NmeaParserCallbacks context, 
		HandlerEntry handler,
		NativeString id, 
		NativeString sentence, 
		Object parameter, 
		ParserState state) {

    	NativeString value = NativeStringPool.getInstance().obtain();

        try {

			// A sentence starting with "SET," has its value one field earlier. A sentence starting
			// "SET," reads index 2, and any other reads index 3.
			boolean reply = sentence.startsWith("SET,");
			
			Port currentItem = (Port)state.store.get("@gps.base.diff_type");
			if (currentItem != null)
				currentItem.value = "";
			else {
				
				currentItem = new Port();
				state.store.put("@gps.base.diff_type", currentItem);
			}

			final int INDEX = !reply ? 3 : 2;
			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, INDEX, null)) {

				currentItem.value = value.getValue();
			}

			parser.notifyLog("@gps.base.diff_type");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	// Runs in finally, so the pooled string is returned even after an exception.
        	value.release("AtGNSSGPSBASEDIFFTYPESentenceHandler.ProcessSentence()");
        }
	}
}
