package activity;

import android.graphics.Bitmap;

/** The bitmap a drawing screen renders its canvas into (GeoBaseActivity.getCanvasBitmap); empty until drawn. */
public class ImageEx {
    public Bitmap bitmap;

    public ImageEx() {
    }
}
