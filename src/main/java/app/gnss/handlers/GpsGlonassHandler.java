/*
 * Maps the state field of a sentence onto the boolean of the Debug object cached under
 * "@gnss.gps.glonass", then notifies the log with that key. The "SET," prefix moves the field from
 * position 3 to position 2. The parser is cast to NmeaParser inside the try block, so a callbacks
 * object of another type ends in a caught and printed ClassCastException.
 */
package app.gnss.handlers;

import app.settings3.Debug;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsGlonassHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {
            Boolean queryType = sentence.startsWith("SET,") == false;

            Debug settings = (Debug) state.cache.get("@gnss.gps.glonass");

            if(settings == null)
            {
                settings = new Debug();
                state.cache.put("@gnss.gps.glonass", settings);
            }
            else
            {
                // A reused entry is forced to false, so a sentence lacking the field reads as
                // disabled.
                settings.value = false;
            }

            int offset = queryType ? 3 : 2;

            if( ((NmeaParser)parser).extractField(sentence, ins, offset, null) )
            {
                // For example, "ENABLE" stores true and "DISABLE" stores false; the match is exact
                // and case-sensitive.
                settings.value = !ins.contentEquals("DISABLE");
            }

            ((NmeaParser)parser).notifyLog("@gnss.gps.glonass");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSGLONASSSentenceHandler.ProcessSentence()");
        }
    }
}
