/*
 * Records whether field 3 of a sentence is exactly OK, as the boolean of the Visible object cached
 * under "@gnss.gps.lband", then logs that key. Unlike the sibling enable handlers, it does not
 * check for a "SET," prefix and always reads field 3. The pooled NativeString is released in
 * finally.
 */
package app.gnss.handlers;

import app.settings3.Visible;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsLbandHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Visible settings = (Visible) state.cache.get("@gnss.gps.lband");

            if(settings == null)
            {
                settings = new Visible();
                state.cache.put("@gnss.gps.lband", settings);
            }
            else
            {
                // False by default, so a missing field reports not-OK rather than the last state.
                settings.value = false;
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                // Only the exact, case-sensitive text OK gives true; "ok", "ERROR" or any other
                // text gives false.
                settings.value = ins.contentEquals("OK");
            }

            ((NmeaParser)parser).notifyLog("@gnss.gps.lband");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSLBANDSentenceHandler.ProcessSentence()");
        }
    }
}
