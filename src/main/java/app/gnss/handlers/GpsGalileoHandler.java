/*
 * Reads an enable state from a sentence into the Logging object cached under "@gnss.gps.galileo"
 * and logs that key. A sentence beginning with "SET," has the state in field 2, and every other
 * sentence has it in field 3. The entry is cached before extraction, so it exists even if a later
 * step throws; the pooled string is released in finally.
 */
package app.gnss.handlers;

import app.settings3.Logging;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsGalileoHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {
            Boolean queryType = sentence.startsWith("SET,") == false;

            Logging settings = (Logging) state.cache.get("@gnss.gps.galileo");

            if(settings == null)
            {
                settings = new Logging();
                state.cache.put("@gnss.gps.galileo", settings);
            }
            else
            {
                // Starting from false means a missing state field is reported as disabled rather
                // than keeping the last value.
                settings.value = false;
            }

            int offset = queryType ? 3 : 2;

            if( ((NmeaParser)parser).extractField(sentence, ins, offset, null) )
            {
                // Only the exact text DISABLE gives false; every other extracted value counts as
                // enabled.
                settings.value = !ins.contentEquals("DISABLE");
            }

            ((NmeaParser)parser).notifyLog("@gnss.gps.galileo");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSGALILEOSentenceHandler.ProcessSentence()");
        }
    }
}
