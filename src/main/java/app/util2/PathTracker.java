/*
 * Tracks a position in a nested structure as a slash-separated path that enter extends and exit
 * cuts back.
 */
package app.util2;

import android.util.Log;

public final class PathTracker
{
        private String path = "";

        public String getLeafName()
        {
            String retval = "";
            // The text after the last slash is returned, so /a/b gives b and an empty path gives
            // an empty string.
            int pos = path.lastIndexOf('/');

            if (pos >= 0)
            {
                retval = path.substring(pos + 1);
            }
            else
            {
                retval = path;
            }

            return retval;
        }

        public void enter(String path2)
        {
            path += "/" + path2;
        }

        public boolean isAt(String xml)
        {
            return (path.equals(xml));
        }

        public void exit(String name)
        {
            // Cuts at the last /name and drops deeper segments too, so /a/b/c with exit(b) leaves
            // /a; a name not on the path is only logged.
            int pos = path.lastIndexOf("/" + name);

            if (pos >= 0)
            {
                path = path.substring(0, pos);
            }
            else
            {
                Log.d("f", "Path is " + path + " and trying to exit from " + name);
            }
        }

        public boolean isUnder(String test)
        {
            if (!test.startsWith("/"))
                test = "/" + test;

            return (path.startsWith(test));
        }
}
