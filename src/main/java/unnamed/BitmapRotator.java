package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotates photos (SketchActivity, PhotoAndSketchTakePhotoFragment after reading the EXIF
 * orientation).
 */
public final class BitmapRotator {
    private BitmapRotator() {
    }

    /**
     * A copy of bitmap turned clockwise by degrees; the same bitmap when there is nothing to turn.
     * The caller recycles the source when it gets a new bitmap back.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        if (bitmap == null || degrees % 360.0f == 0.0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
