/*
 * Tag parser that registers one wildcard handler to collect every element into two PrefixedMaps.
 * values maps a lower-cased, slash-joined tag path to its text; attributes maps keys of the form
 * "path(attribute)" to attribute values. A per-path entry in flags records whether the element had
 * attributes (3, or else 1) and whether its text was already taken (bit 4). As a result, only the
 * first text of an element is stored, and an element that stored none gets an empty value when its
 * flag is removed. Registered templates rename repeated tag names with a running counter through
 * mapTagName, so repeated elements get distinct paths.
 */
package xml;

import app.config.PrefixedMap;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.HashMap;
import java.util.Locale;

public class HeaderParser extends TagParser {

   protected final TagHandler wildcardHandler;
   protected final HashMap templates;
   protected final HashMap flags;
   protected final PrefixedMap values;
   protected final PrefixedMap attributes;


   public HeaderParser() {
      TagHandler handler = new TagHandler() {
         @Override
         public int handle(ParseState state) {
            // Phases 0, 1 and 2, as returned by AntennaCodes.ordinal, select the attribute, text
            // and flag-removal branches below.
            int phase = AntennaCodes.ordinal(state.event);
            if(phase != 0) {
               if(phase != 1) {
                  if(phase == 2) {
                     Integer flag = (Integer)HeaderParser.this.flags.remove(state.tag.toLowerCase());
                     // Removing the flag also resets the element, so a later element with the same
                     // path starts fresh. An empty value is written only if bit 4 was never set,
                     // that is, no text was stored.
                     if(flag != null && (flag.intValue() & 4) == 0) {
                        String tag = state.tag.toLowerCase();
                        HeaderParser.this.values.put(tag, "");
                     }
                  }
               } else {
                  Integer flag = (Integer)HeaderParser.this.flags.get(state.tag.toLowerCase());
                  // Setting bit 4 right after storing makes later text for the same open element
                  // skip the put, so the first text wins.
                  if(flag != null && (flag.intValue() & 4) == 0) {
                     HeaderParser.this.flags.put(state.tag.toLowerCase(), Integer.valueOf(flag.intValue() | 4));
                     String tag = state.tag.toLowerCase();
                     HeaderParser.this.values.put(tag, state.text);
                  }
               }
            } else {
               int mode;
               // Both modes lack bit 4, so the element's first text will still be stored.
               if(!state.attributes.isEmpty()) {
                  mode = 3;
                  String tag = state.tag.toLowerCase();
                  for(String name : state.attributes.keySet()) {
                     String value = state.attributes.get(name);
                     String key = HeaderParser.qualify(tag, name.toLowerCase());
                     HeaderParser.this.attributes.put(key, value);
                  }
               } else {
                  mode = 1;
               }

               HeaderParser.this.flags.put(state.tag.toLowerCase(), Integer.valueOf(mode));
            }

            // Always returns 1, so this handler never stops the parse.
            return 1;
         }

         @Override
         public String getKey() {
            return "*";
         }
      };
      this.wildcardHandler = handler;
      HashMap templateMap = new HashMap(8);
      this.templates = templateMap;
      HashMap flagMap = new HashMap(32);
      this.flags = flagMap;
      PrefixedMap valueMap = new PrefixedMap(128, true);
      this.values = valueMap;
      PrefixedMap attributeMap = new PrefixedMap(32, false);
      this.attributes = attributeMap;
   }

   /**
    * Example: qualify("header/unit", "id") gives "header/unit(id)".
    */
   public static String qualify(String tag, String attribute) {
      return StringFormat.formatWithLocale(Locale.ENGLISH, "%s(%s)", new Object[]{tag, attribute});
   }

   @Override
   protected void init() {
      TagHandler handler = this.wildcardHandler;
      this.register(handler);
   }

   /**
    * Example: template "item" with format "item%d" turns successive start tags into "item0",
    * "item1" and so on. The counter grows only when countUse is true, which TagParser passes on
    * start tags.
    */
   @Override
   protected String mapTagName(String name, boolean countUse) {
      HeaderParser.TagInfo info = (HeaderParser.TagInfo)this.templates.get(name);
      if(info != null) {
         Locale locale = Locale.ENGLISH;
         String format = info.format;
         Object[] args = new Object[]{Integer.valueOf(info.uses)};
         name = StringFormat.formatWithLocale(locale, format, args);
         if(countUse) {
            ++info.uses;
         }
      }

      return name;
   }

   public void registerTemplate(String name, String format) {
      HeaderParser.TagInfo info = new HeaderParser.TagInfo(format);
      this.templates.put(name, info);
   }

   public PrefixedMap getAttributes() {
      return this.attributes;
   }

   public PrefixedMap getValues() {
      return this.values;
   }

   /**
    * The uses counter is never reset here, so numbering continues across later parses with the
    * same parser.
    */
   private static final class TagInfo {

      public String format;
      public int uses;

      public TagInfo(String format) {
         this.format = format;
         this.uses = 0;
      }
   }
}
