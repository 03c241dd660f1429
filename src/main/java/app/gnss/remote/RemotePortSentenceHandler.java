/*
 * Parses the remote port reply into a RemotePort stored under "@gnss.ports.remote.port" in the
 * parser state. The object is created the first time and updated in place afterwards. Replies that
 * start with SET, carry the value at field index 2, and all others carry it at index 3. Afterwards
 * the log listener is told about the key, whether a field was read or not.
 */
package app.gnss.remote;

import app.remote.RemotePort;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/******************************************************************************************
 * AT GNSS PORTS REMOTE PORT sentence handler
 ******************************************************************************************/
public class RemotePortSentenceHandler implements NmeaParser.SentenceParser {

  @Override
  public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry h, NativeString nmeaFirstTwoFields, NativeString sentence, Object obj, ParserState state) {
    boolean isSetCommand = false;
    RemotePort val = null;
    final int fieldStartIndex = 3;
    NativeString text = NativeStringPool.getInstance().obtain();

    try {
      // Check whether this is a SET command
      isSetCommand = sentence.startsWith("SET,");

      // Parse the sentence
      val = (RemotePort) state.store.get("@gnss.ports.remote.port");
      if (val == null) {
        val = new RemotePort();
        state.store.put("@gnss.ports.remote.port", val);
      }
      else {
        // A reused port is emptied first, so a sentence missing the field does not keep the old
        // value.
        val.value = "";
      }

      int fi = (isSetCommand ? 2 : fieldStartIndex);
      if (((NmeaParser) callbacks).extractField(sentence, text, fi, null)) {
        val.value = text.getValue();
      }
      ((NmeaParser) callbacks).notifyLog("@gnss.ports.remote.port");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      // Released in finally so the pool gets its string back even after an exception.
      text.release("AtGNSSPORTSREMOTEPORTSentenceHandler.ProcessSentence()");
    }
  }
}
