/*
 * Parses the remote address reply into a RemoteAddress held in the parser state's store under
 * "@gnss.ports.remote.addr". The object is created on the first sentence and reused for later
 * ones. The value comes from field index 2 for a sentence that begins with SET, and from index 3
 * otherwise. The log listener is then notified with that key, even when extraction fails.
 */
package app.gnss.remote;

import app.remote.RemoteAddress;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/******************************************************************************************
 * AT GNSS PORTS REMOTE ADDR sentence handler
 ******************************************************************************************/
public class RemoteAddrSentenceHandler implements NmeaParser.SentenceParser {

  @Override
  public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry h, NativeString nmeaFirstTwoFields, NativeString sentence, Object obj, ParserState state) {
    boolean isSetCommand = false;
    RemoteAddress val = null;
    final int fieldStartIndex = 3;
    NativeString text = NativeStringPool.getInstance().obtain();

    try {
      // Check whether this is a SET command
      isSetCommand = sentence.startsWith("SET,");

      // Parse the sentence
      val = (RemoteAddress) state.store.get("@gnss.ports.remote.addr");
      if (val == null) {
        val = new RemoteAddress();
        state.store.put("@gnss.ports.remote.addr", val);
      }
      else {
        // Reset before extraction, so an unreadable field leaves an empty address and not a stale
        // one.
        val.value = "";
      }

      int fi = (isSetCommand ? 2 : fieldStartIndex);
      if (((NmeaParser) callbacks).extractField(sentence, text, fi, null)) {
        val.value = text.getValue();
      }
      ((NmeaParser) callbacks).notifyLog("@gnss.ports.remote.addr");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      // In finally so the pooled string goes back whatever happens above.
      text.release("AtGNSSPORTSREMOTEADDRSentenceHandler.ProcessSentence()");
    }
  }
}
