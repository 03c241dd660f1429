/*
 * Copies field index 3 of the sentence as text into a Comment kept in the shared state store under
 * "@gps.rtkfixmode", then logs that key. A stored Comment is reset to empty first, so a sentence
 * without the field clears the previous value. If there is none, a new Comment is created and
 * stored.
 */
package app.gnss.handlers;

import app.settings3.Comment;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsRtkFixModeSentenceHandler implements SentenceParser {

	@Override
	public void parseSentence(
		NmeaParserCallbacks context, 
		HandlerEntry handler,
		NativeString id, 
		NativeString sentence, 
		Object parameter, 
		ParserState state) {

    	// Pooled scratch string, released in the finally block on every path.
    	NativeString value = NativeStringPool.getInstance().obtain();

        try {
			
			Comment currentItem = (Comment)state.store.get("@gps.rtkfixmode");
			if (currentItem != null)
				currentItem.value = "";
			else {
				
				currentItem = new Comment();
				state.store.put("@gps.rtkfixmode", currentItem);
			}

			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, 3, null)) {

				currentItem.value = value.getValue();
			}

			parser.notifyLog("@gps.rtkfixmode");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	value.release("AtGNSSGPSRTKFIXMODESentenceHandler.ProcessSentence()");
        }
	}
}
