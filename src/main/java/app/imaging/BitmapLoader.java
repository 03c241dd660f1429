package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Loads the app's own images. */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /** The drawable resource resId as a bitmap, or null when it is not an image. */
    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
