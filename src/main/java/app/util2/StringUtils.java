/*
 * Joins strings with a separator and surrounds each one with a wrap string.
 */
package app.util2;

import android.os.Build;

public class StringUtils
{
    private final static StringBuilder cachedBuilder = new StringBuilder();

    public static String joinWrapped(String sep, String wrap, String[] tokens)
    {
        // wrap must not be null. With an empty wrap on API 26 and up a fresh builder is used;
        // otherwise the shared builder is reused under its own lock, so concurrent callers take
        // turns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && wrap.isEmpty())
        {
            // nothing to wrap, so a plain join will do
            StringBuilder b = new StringBuilder();
            int last = tokens.length;
            if (last > 0)
            {
                b.append(tokens[0]);
                int i = 1;
                while (i < last)
                {
                    b.append(sep).append(tokens[i]);
                    i++;
                }
            }
            return b.toString();
        }

        StringBuilder sb = StringUtils.cachedBuilder;
        synchronized (sb)
        {
            sb.setLength(0);

            for (String token : tokens)
            {
                if (cachedBuilder.length() > 0) cachedBuilder.append(sep);
                // For example, sep ",", wrap "'" and tokens {a, b} give 'a','b'.
                cachedBuilder.append(wrap).append(token).append(wrap);
            }

            return cachedBuilder.toString();
        }
    }

}
