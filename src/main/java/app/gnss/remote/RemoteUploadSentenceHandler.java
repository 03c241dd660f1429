/*
 * Parses the remote upload reply into a RemoteUpload stored under "@gnss.ports.remote.upload" in
 * the parser state, creating it once and reusing it after that. The field is read as an integer,
 * from index 2 when the sentence starts with SET, and from index 3 otherwise. The log listener is
 * then notified with the key, even if no field was extracted.
 */
package app.gnss.remote;

import app.remote.RemoteUpload;
import app.text.NativeString;
import app.text.NativeStringPool;
import util.NumberParser;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/******************************************************************************************
 * AT GNSS PORTS REMOTE UPLOAD sentence handler
 ******************************************************************************************/
public class RemoteUploadSentenceHandler implements NmeaParser.SentenceParser {
  @Override
  public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry h, NativeString nmeaFirstTwoFields, NativeString sentence, Object obj, ParserState state) {
    boolean isSetCommand = false;
    RemoteUpload val = null;
    final int fieldStartIndex = 3;
    NativeString text = NativeStringPool.getInstance().obtain();

    try {
      // Check whether this is a SET command
      isSetCommand = sentence.startsWith("SET,");

      // Parse the sentence
      val = (RemoteUpload) state.store.get("@gnss.ports.remote.upload");
      if (val == null) {
        val = new RemoteUpload();
        state.store.put("@gnss.ports.remote.upload", val);
      }
      else {
        // Reset to 0 first, so a sentence without the field reports 0 and not the previous value.
        val.value = 0;
      }

      int fi = (isSetCommand ? 2 : fieldStartIndex);
      if (((NmeaParser) callbacks).extractField(sentence, text, fi, null)) {
        // 0 is passed as the parser's default for text that does not give a number.
        val.value = NumberParser.parseInt(text.getValue(), 0);
      }
      ((NmeaParser) callbacks).notifyLog("@gnss.ports.remote.upload");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      // Done in finally so the pooled string is returned even when parsing throws.
      text.release("AtGNSSPORTSREMOTEUPLOADSentenceHandler.ProcessSentence()");
    }
  }
}
