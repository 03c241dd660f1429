/*
 * Stores field 3 of a sentence as the text value of the Region object cached under
 * "@gps.info.model", then logs that key. The first call creates and caches the object, and later
 * calls reuse it. The cast to NmeaParser happens inside the try block, so any failure is caught
 * and printed, and finally still releases the pooled string.
 */
package app.gnss.handlers;

import app.settings3.Region;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsInfoModelHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Region settings = (Region) state.cache.get("@gps.info.model");

            if(settings == null)
            {
                settings = new Region();
                state.cache.put("@gps.info.model", settings);
            }
            else
            {
                // Resetting to empty keeps a previous model string from outliving a sentence
                // without field 3.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.info.model");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSINFOMODELSentenceHandler.ProcessSentence()");
        }
    }
}
