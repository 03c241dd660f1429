/*
 * Wraps ContextCompat.getDrawable in a static call so views built in code can load a drawable by
 * its resource id.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Loads resources for views built in code. */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    public static Drawable getResourceDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
