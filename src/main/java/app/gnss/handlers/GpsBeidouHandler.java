/*
 * Turns the state field of a sentence into a boolean on the Verbose object cached under
 * "@gnss.gps.beidou", then logs that key. Sentences starting with "SET," carry the state in field
 * 2, and all others carry it in field 3. The pooled NativeString used for extraction is released
 * in finally.
 */
package app.gnss.handlers;

import app.settings3.Verbose;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsBeidouHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {
            Boolean queryType = sentence.startsWith("SET,") == false;

            Verbose settings = (Verbose) state.cache.get("@gnss.gps.beidou");

            if(settings == null)
            {
                settings = new Verbose();
                state.cache.put("@gnss.gps.beidou", settings);
            }
            else
            {
                // Defaulting to false before extraction means a sentence with too few fields
                // reports disabled, not the previous state.
                settings.value = false;
            }

            int offset = queryType ? 3 : 2;

            if( ((NmeaParser)parser).extractField(sentence, ins, offset, null) )
            {
                // The comparison is exact, so any text other than DISABLE, such as ENABLE or a
                // lower-case "disable", yields true.
                settings.value = !ins.contentEquals("DISABLE");
            }

            ((NmeaParser)parser).notifyLog("@gnss.gps.beidou");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSBEIDOUSentenceHandler.ProcessSentence()");
        }
    }
}
