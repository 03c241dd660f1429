/*
 * Callback contract for TagParser. handle receives the shared ParseState for each event and
 * returns a status. getKey gives the key the parser registers it under: a lower-cased path, a
 * prefix ending in "*", or "*" alone.
 */
package xml;

import app.config.PrefixedMap;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public interface TagHandler {

   int handle(ParseState state);

   String getKey();

   /**
    * One instance is reused for the whole parse, so a handler must copy any field it needs to keep
    * beyond the current call.
    */
   class ParseState {
      public XmlPullParser parser;
      public List<String> path;
      public String tag;
      public String key;
      public String text;
      public PrefixedMap attributes;
      // 1 = start tag, 2 = text, 3 = end tag
      public int event;
      public PrefixedMap pending;
   }
}
