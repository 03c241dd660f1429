/*
 * Reads one field of a reply body into an Active object kept in the parser state under the tag
 * @gnss.gps.qzss, then asks the parser to log that tag. A scratch string from the pool holds the
 * field and is released on every path, including after an exception.
 */
package app.gnss.handlers;

import app.settings3.Active;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsQzssHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence( NmeaParserCallbacks callbacks,
                               NmeaParser.HandlerEntry previous,
                               NativeString header,
                               NativeString body,
                               Object param,
                               ParserState state )
    {
        // get a new string from the pool to work with (must return it to pool!!)
        NativeString tmp = NativeStringPool.getInstance().obtain();

        try
        {
            String localTag = "@gnss.gps.qzss";
            boolean isQuery = body.startsWith("SET,");

            Active am = (Active) state.values.get(localTag);
            if (am == null)
            {
                am = new Active();
                state.values.put(localTag, am);
            }
            else am.value = false;

            // A body starting with SET, carries the state one field earlier, at field 2 instead of
            // 3.
            int inIdx = isQuery ? 2 : 3;

            // Any field other than DISABLE counts as on; if the field can't be extracted, a reused
            // object keeps the false set above.
            if (((NmeaParser)callbacks).extractField(body, tmp, inIdx, null))
                am.value = !tmp.contentEquals("DISABLE");

            ((NmeaParser)callbacks).notifyLog(localTag);
        }
        catch( Exception ex)
        {
            ex.printStackTrace( );
        }
        finally
        {
            // return tmp string to pool
            tmp.release("AtGNSSGPSQZSSSentenceHandler.ProcessSentence()");
        }
    }
}
