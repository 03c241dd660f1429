/*
 * Helper over an XmlSerializer that writes elements without a namespace, adding a newline text
 * node after each header, start tag and end tag so the output has one tag per line. Element values
 * have line breaks replaced by the literal marker {LF}. Numbers are formatted with the English
 * locale so the output does not depend on the device locale.
 */
package xml;

import app.files.CodedEnum;
import text.StringFormat;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class XmlWriter {

   private static final String NEWLINE = String.valueOf('\n');
   public final XmlSerializer serializer;


   public XmlWriter(XmlSerializer serializer) {
      this.serializer = serializer;
   }

   /**
    * Replacing "\r\n" first turns one Windows line break into one marker rather than two. Example:
    * "a\r\nb\nc\r" gives "a{LF}b{LF}c".
    */
   protected String escapeText(String text) {
      return text.replaceAll("\r\n", "{LF}").replaceAll("\n", "{LF}").replaceAll("\r", "");
   }

   /**
    * Fixed 15 decimal places with a point decimal separator; e.g. 1.5 gives "1.500000000000000".
    */
   public void writeDouble(String tag, double value) throws IOException {
      this.writeElement(tag, StringFormat.formatWithLocale(Locale.ENGLISH, "%.15f", new Object[]{Double.valueOf(value)}));
   }

   /**
    * Writes the enum's numeric code through writeInt.
    */
   public void writeCode(String tag, CodedEnum code) throws IOException {
      writeInt(tag, code.getCode());
   }

   public void writeInt(String tag, int value) throws IOException {
      String text = String.valueOf(value);
      this.writeElement(tag, text);
   }

   /**
    * A null value writes an empty element with no text node.
    */
   public void writeElement(String tag, String value) throws IOException {
      XmlSerializer out = this.serializer;
      out.startTag((String)null, tag);
      if(value != null) {
         value = this.escapeText(value);
         out = this.serializer;
         out.text(value);
      }

      this.serializer.endTag((String)null, tag);
      XmlSerializer target = this.serializer;
      String newline = NEWLINE;
      target.text(newline);
   }

   public void writeEnd(String tag) throws IOException {
      this.serializer.endTag((String)null, tag);
      XmlSerializer out = this.serializer;
      out.text(NEWLINE);
   }

   /**
    * Declares the document standalone with the given encoding, followed by a newline.
    */
   public void writeHeader(String encoding) throws IOException {
      XmlSerializer out = this.serializer;
      Boolean standalone = Boolean.valueOf(true);
      out.startDocument(encoding, standalone);
      out = this.serializer;
      out.text(NEWLINE);
   }

   public void writeStart(String tag) throws IOException {
      this.serializer.startTag((String)null, tag);
      XmlSerializer out = this.serializer;
      String newline = NEWLINE;
      out.text(newline);
   }
}
