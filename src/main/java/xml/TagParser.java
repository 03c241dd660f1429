/*
 * Reads an XML file with the platform pull parser and passes each start tag, text and end tag to a
 * registered TagHandler chosen by the current element path. parseFile calls the subclass's init to
 * register handlers, keeps a stack of tag names (possibly renamed by mapTagName), fills one shared
 * ParseState for each event and calls dispatch. parseFile returns 1 after a complete parse, 2 for
 * a missing file or a directory, 3 for an unreadable file and 4 when opening or parsing throws. A
 * handler result other than 1 or 5 ends the loop and is returned.
 */
package xml;

import android.util.Xml;

import app.config.PrefixedMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public abstract class TagParser {

   private final Map handlers;
   protected final StringBuilder buffer;


   public TagParser() {
      HashMap handlerMap = new HashMap(64);
      this.handlers = handlerMap;
      StringBuilder builder = new StringBuilder(256);
      this.buffer = builder;
   }

   protected abstract void init();

   /**
    * Called with countUse true on each start tag; the returned name is what is pushed onto the
    * path.
    */
   protected String mapTagName(String name, boolean countUse) {
      return name;
   }

   /**
    * Tries the full lower-cased path first, then shorter paths. Example: for [root, item, name]
    * the keys tried are "root/item/name" (again at depth 0), then "root/item"; the loop stops
    * before "root" alone. If none matches, "root/item*" follows, then "*", for which state.key is
    * reset to the full path. Returns 5 when nothing matches.
    */
   protected int dispatch(TagHandler.ParseState state) {
      List path = state.path;
      TagHandler handler = this.lookup(state.tag = this.joinPath(path, 0));
      String key;
      if(handler != null) {
         state.key = state.tag;
      } else {
         state.key = state.tag;
         int depth = 0;

         while(true) {
            if(handler != null) {
               break;
            }

            List currentPath = state.path;
            if(depth >= currentPath.size() - 1) {
               break;
            }

            key = this.joinPath(state.path, depth);
            state.key = key;
            handler = this.lookup(key);
            ++depth;
         }
      }

      if(handler == null) {
         StringBuilder builder = new StringBuilder();
         String prefix = state.key;
         key = builder.append(prefix).append("*").toString();
         handler = this.lookup(key);
         if(handler == null) {
            Map handlerMap = this.handlers;
            handler = (TagHandler)handlerMap.get("*");
            if(handler != null) {
               state.key = state.tag;
            }
         }
      }

      int result;
      if(handler == null) {
         result = 5;
      } else {
         result = handler.handle(state);
      }

      return result;
   }

   /** parseFile under the name most callers use. */
   public int parse(String fileName) {
      return parseFile(fileName);
   }

   /**
    * init runs on every call, so the handler map is refilled each time; same keys simply replace
    * earlier entries.
    */
   public int parseFile(String fileName) {
      this.init();
      File file = new File(fileName);
      // Stays 3 only when the file exists but cannot be read.
      int result = 3;
      if(file.exists() && !file.isDirectory()) {
         if(file.canRead()) {
            XmlPullParser parser = Xml.newPullParser();
            InputStream stream = null;

            try {
               stream = new FileInputStream(file);
               result = 1;
            } catch (Exception e) {
               e.printStackTrace();
               result = 4;
            }

            if(result == 1) {
               try {
                  parser.setInput(stream, "UTF-8");
                  ArrayList tagPath = new ArrayList(64);
                  TagHandler.ParseState state = new TagHandler.ParseState();
                  state.parser = parser;
                  state.path = tagPath;
                  state.tag = "";
                  state.key = "";
                  state.text = "";
                  state.attributes = new PrefixedMap(8, false);
                  state.pending = new PrefixedMap(8, false);

                  // parser events: 0 start document, 1 end document, 2 start tag, 3 end tag, 4 text
                  for(int eventType = parser.getEventType(); result == 1 && eventType != 1; eventType = parser.next()) {
                     if(eventType == 0) {
                        tagPath.clear();
                     } else if(eventType == 2) {
                        tagPath.add(this.mapTagName(parser.getName(), true));
                        state.text = "";
                        state.event = 1;
                        PrefixedMap attributes = state.attributes;
                        attributes.clear();

                        for(int index = 0; index < parser.getAttributeCount(); ++index) {
                           PrefixedMap target = state.attributes;
                           String name = parser.getAttributeName(index).toLowerCase();
                           String value = parser.getAttributeValue(index);
                           target.put(name, value);
                        }

                        // A result of 5 (no handler) becomes 1, so elements without a handler are
                        // skipped instead of stopping the parse.
                        result = this.dispatch(state);
                        if(result == 5) {
                           result = 1;
                        }
                     } else if(eventType == 3) {
                        state.text = "";
                        state.event = 3;
                        result = this.dispatch(state);
                        if(result == 5) {
                           result = 1;
                        }

                        // Cleared and popped only after dispatch, so the end-tag handler still
                        // sees the closing element's path and attributes.
                        PrefixedMap attributes = state.attributes;
                        attributes.clear();
                        tagPath.remove(tagPath.size() - 1);
                     } else if(eventType == 4) {
                        String text = parser.getText();
                        state.text = text;
                        // Text containing a newline, such as whitespace between elements, becomes
                        // empty; single-line text is trimmed, e.g. "  42 " becomes "42".
                        if(text.contains("\n")) {
                           state.text = "";
                        } else {
                           state.text = state.text.trim();
                        }

                        state.event = 2;
                        result = this.dispatch(state);
                        if(result == 5) {
                           result = 1;
                        }
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  result = 4;
               }

               // Runs after both normal end and exception, so the stream is closed in either case.
               try {
                  stream.close();
               } catch (Exception ignored) {
                  ;
               }
            }
         }
      } else {
         result = 2;
      }

      return result;
   }

   /**
    * Drops the last skip elements and lower-cases the result; e.g. [A, B, C] with skip 1 gives
    * "a/b". It reuses the buffer field, so one instance must run one parse at a time.
    */
   protected String joinPath(List path, int skip) {
      this.buffer.setLength(0);

      for(int index = 0; index < path.size() - skip; ++index) {
         if(this.buffer.length() > 0) {
            this.buffer.append('/');
         }

         StringBuilder builder = this.buffer;
         String part = (String)path.get(index);
         builder.append(part);
      }

      return this.buffer.toString().toLowerCase();
   }

   /**
    * A handler with the same key replaces the earlier one. Keys must be lower case to match the
    * lower-cased paths.
    */
   protected void register(TagHandler handler) {
      Map handlerMap = this.handlers;
      String key = handler.getKey();
      handlerMap.put(key, handler);
   }

   protected TagHandler lookup(String key) {
      Map handlerMap = this.handlers;
      return (TagHandler)handlerMap.get(key);
   }
}
