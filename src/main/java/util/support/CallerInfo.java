/*
 * Builds short debug strings. The tag and location helpers read the file, line and method of their
 * caller from a fresh Throwable's stack trace. The resource helpers turn an id into its entry name
 * and fall back to fixed text when the id is -1 or the lookup fails.
 */
package util.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.util.FormatHelper;

@SuppressLint("LogConditional")
public class CallerInfo {
		
	//--------------------------------------------------------------------------------------------------------
	
    public static String getCallerTag () {
    	// Index 1 is the frame of whoever called this method, since index 0 is this method itself.
    	final StackTraceElement topmost = new Throwable().getStackTrace()[1];
    	final String file = topmost.getFileName();
    	final int line = topmost.getLineNumber(); 
    	final String meth = topmost.getMethodName();
    	final int size = SizeHint.add(meth, SizeHint.add(file, 18));
    	return BuilderConcat.concat(new StringBuilder(size).append(".(").append(file).append(":").append(line), ") ", meth, "()");
    }
    
    public static String getCallerLocation () {
    	final StackTraceElement topmost = new Throwable().getStackTrace()[1];
    	final String file = topmost.getFileName();
    	final int line = topmost.getLineNumber(); 
    	final int size = SizeHint.add(file, 15);
    	return new StringBuilder(size).append(".(").append(file).append(":").append(line).append(")").toString();
    }
    
	//--------------------------------------------------------------------------------------------------------
    
    public static String getResourceName ( final Context context, final int id ) {
    	// A -1 id returns "UNKNOWN" without any lookup. Any other id that fails the lookup falls
    	// back to a string built from "?" and the numeric id.
    	if ( id == -1 ) {
    		return "UNKNOWN";
    	}
    	try {
    		return context.getResources().getResourceEntryName(id);
    	} catch (final Exception e) {
    		return FormatHelper.concat(12, "?", id);
    	}
    }
    
	public static String getViewResourceName ( final View view ) {
    	try {
    		// Any exception from the lookup, including one for a view whose id has no entry,
    		// yields "UNKNOWN".
    		return view.getContext().getResources().getResourceEntryName(view.getId());
    	} catch (final Exception e) {
    		return "UNKNOWN";
    	}
    }
    
	public static String getLayoutResourceName ( final MotionLayout lay, final int id ) {
    	// Unlike the other helpers this one catches nothing, so a failing lookup for an id other
    	// than -1 throws to the caller.
    	return ( id == -1 ) ? "UNDEFINED" : lay.getContext().getResources().getResourceEntryName(id);
    }
}
