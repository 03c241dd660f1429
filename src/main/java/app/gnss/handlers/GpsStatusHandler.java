/*
 * Stores field 3 of a sentence, as text, in the Password object cached under "@gps.status" and
 * then notifies the parser's log with that key. The entry is created on first use and overwritten
 * in place afterwards. The NativeString from the pool holds the field and is released in finally
 * on every path.
 */
package app.gnss.handlers;

import app.settings3.Password;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsStatusHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Password settings = (Password) state.cache.get("@gps.status");

            if(settings == null)
            {
                settings = new Password();
                state.cache.put("@gps.status", settings);
            }
            else
            {
                // Emptying first ensures a sentence without field 3 clears the previous status.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.status");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSSTATUSSentenceHandler.ProcessSentence()");
        }
    }
}
