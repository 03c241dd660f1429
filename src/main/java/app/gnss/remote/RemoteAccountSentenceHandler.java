/*
 * Parses the remote account reply sentence into a RemoteAccount kept in the parser state's store
 * under "@gnss.ports.remote.account". The object is created on first use and reused for later
 * sentences. A sentence starting with SET, reads field index 2 and any other reads index 3. Once
 * the value is stored, the log listener is notified with the same key, whether or not a field was
 * found.
 */
package app.gnss.remote;

import app.remote.RemoteAccount;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/******************************************************************************************
 * AT GNSS PORTS REMOTE ACCOUNT sentence handler
 ******************************************************************************************/
public class RemoteAccountSentenceHandler implements NmeaParser.SentenceParser {

  @Override
  public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry h, NativeString nmeaFirstTwoFields, NativeString sentence, Object obj, ParserState state) {
    boolean isSetCommand = false;
    RemoteAccount val = null;
    final int fieldStartIndex = 3;
    NativeString text = NativeStringPool.getInstance().obtain();

    try {
      // Check whether this is a SET command
      isSetCommand = sentence.startsWith("SET,");

      // Parse the sentence
      val = (RemoteAccount) state.store.get("@gnss.ports.remote.account");
      if (val == null) {
        val = new RemoteAccount();
        state.store.put("@gnss.ports.remote.account", val);
      }
      else {
        // Clearing the old value first means a sentence with no readable field leaves an empty
        // account, not the previous one.
        val.value = "";
      }

      int fi = (isSetCommand ? 2 : fieldStartIndex);
      if (((NmeaParser) callbacks).extractField(sentence, text, fi, null)) {
        val.value = text.getValue();
      }
      ((NmeaParser) callbacks).notifyLog("@gnss.ports.remote.account");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      // Releasing in finally returns the pooled string even when parsing throws.
      text.release("AtGNSSPORTSREMOTEACCOUNTSentenceHandler.ProcessSentence()");
    }
  }
}
