/*
 * Appends the warning to the caller's builder, changing that builder, and logs the combined text
 * at warn level.
 */
package util.support;

import android.util.Log;

public final class WarningLogger {
    public final static void appendWarning (final StringBuilder sb, final String warning, final String tag) {    	
    	Log.w(tag, sb.append(warning).toString() );
    }
}
