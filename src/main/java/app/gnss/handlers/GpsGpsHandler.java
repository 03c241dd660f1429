/*
 * Records whether a sentence reports a state other than DISABLE, as the boolean of the Persistent
 * object cached under "@gnss.gps.gps", then logs that key. Non-"SET," sentences hold the state in
 * field 3, and "SET," sentences hold it in field 2. The pooled NativeString obtained at the start
 * is always released in finally.
 */
package app.gnss.handlers;

import app.settings3.Persistent;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsGpsHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data1, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {
            Boolean queryType = sentence.startsWith("SET,") == false;

            Persistent settings = (Persistent) state.cache.get("@gnss.gps.gps");

            if(settings == null)
            {
                settings = new Persistent();
                state.cache.put("@gnss.gps.gps", settings);
            }
            else
            {
                // Clearing to false first ensures the stored state comes only from this sentence.
                settings.value = false;
            }

            int offset = queryType ? 3 : 2;

            if( ((NmeaParser)parser).extractField(sentence, ins, offset, null) )
            {
                // Exact, case-sensitive match: DISABLE gives false, and any other extracted text
                // gives true.
                settings.value = !ins.contentEquals("DISABLE");
            }

            ((NmeaParser)parser).notifyLog("@gnss.gps.gps");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSGPSSentenceHandler.ProcessSentence()");
        }
    }
}
