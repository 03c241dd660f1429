/*
 * Turns the state field of a sentence into the boolean of the Sorted object cached under
 * "@gnss.gps.navic", then logs that key. The field index is 2 when the sentence starts with "SET,"
 * and 3 otherwise. The object is cached before extraction and reused on later calls. The pooled
 * NativeString is always released in finally.
 */
package app.gnss.handlers;

import app.settings3.Sorted;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsNavicHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {
            Boolean queryType = sentence.startsWith("SET,") == false;

            Sorted settings = (Sorted) state.cache.get("@gnss.gps.navic");

            if(settings == null)
            {
                settings = new Sorted();
                state.cache.put("@gnss.gps.navic", settings);
            }
            else
            {
                // Reset to false so a sentence lacking the field reads as disabled rather than
                // keeping the prior value.
                settings.value = false;
            }

            int offset = queryType ? 3 : 2;

            if( ((NmeaParser)parser).extractField(sentence, ins, offset, null) )
            {
                // Any extracted value except the exact text DISABLE, for example ENABLE, sets
                // true.
                settings.value = !ins.contentEquals("DISABLE");
            }

            ((NmeaParser)parser).notifyLog("@gnss.gps.navic");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSNAVICSentenceHandler.ProcessSentence()");
        }
    }
}
