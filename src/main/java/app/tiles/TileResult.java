/*
 * Describes a tile's pixel size plus a payload whose type is given by kind: 1 for raw bytes, 2 for
 * a Bitmap, 3 for a Drawable. EMPTY and FAILED are shared empty byte results told apart by sizes
 * -1 and -2.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public final class TileResult
{
    public static final TileResult EMPTY = new TileResult(-1, -1, new byte[0]);
    public static final TileResult FAILED = new TileResult(-2, -2, new byte[0]);

    public int width;
    public int height;
    public Object payload;
    public int kind;

    public TileResult(int width, int height, byte[] data)
    {
        this.width = width;
        this.height = height;
        this.kind = 1;
        this.payload = data;
    }

    public TileResult(int width, int height, Bitmap image)
    {
        this.width = width;
        this.height = height;
        this.kind = 2;
        this.payload = image;
    }

    public TileResult(int width, int height, Drawable drawable)
    {
        this.width = width;
        this.height = height;
        this.kind = 3;
        this.payload = drawable;
    }
}
