/*
 * Records in the parser state whether a reply body contains OK,ENABLE or ENABLE,OK, keeping the
 * result in a Compressed object stored under the tag @gnss.gps.observe, and then asks the parser
 * to log that tag.
 */
package app.gnss.handlers;

import app.settings3.Compressed;
import app.text.NativeString;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsObserveHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence( NmeaParserCallbacks callbacks,
                               NmeaParser.HandlerEntry previous,
                               NativeString header,
                               NativeString body,
                               Object param,
                               ParserState state )
    {
        String localTag = "@gnss.gps.observe";

        Compressed am = (Compressed)state.values.get(localTag);
        if (am == null)
        {
            am = new Compressed();
            state.values.put(localTag, am);
        }
        else am.value = false;
        // Either word order counts as enabled; any other body sets the value to false.
        if (body.contains("OK,ENABLE") || body.contains("ENABLE,OK")) am.value = true;
        else am.value = false;

        ((NmeaParser)callbacks).notifyLog(localTag);
    }
}
