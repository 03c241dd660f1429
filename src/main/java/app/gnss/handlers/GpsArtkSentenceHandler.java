/*
 * Copies field index 3 of the sentence into a Label kept in the shared state store under
 * "@gnss.gps.artk", then logs that key through the parser. A stored Label is reset to empty first,
 * so a sentence without the field clears the old reading. If there is none, a new one is created
 * and stored.
 */
package app.gnss.handlers;

import app.settings3.Label;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsArtkSentenceHandler implements SentenceParser {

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
			
			Label currentItem = (Label)state.store.get("@gnss.gps.artk");
			if (currentItem != null)
				currentItem.value = "";
			else {
				
				currentItem = new Label();
				state.store.put("@gnss.gps.artk", currentItem);
			}

			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, 3, null)) {

				currentItem.value = value.getValue();
			}

			parser.notifyLog("@gnss.gps.artk");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	// Runs in finally, so the pooled string is returned even after an exception.
        	value.release("AtGNSSGPSARTKSentenceHandler.ProcessSentence()");
        }
	}
}
