package raster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Reads a raster image file (png, jpg, bmp, ...) that Android's decoders handle. */
public final class RasterReader {

    private final String path;

    private RasterReader(String path) {
        this.path = path;
    }

    public static RasterReader read(String path) {
        return new RasterReader(path);
    }

    /** The decoded image; null when the file cannot be decoded. */
    public Bitmap toBitmap() {
        return BitmapFactory.decodeFile(path);
    }
}
