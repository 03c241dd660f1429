package unnamed;

import android.graphics.Bitmap;
import android.location.Location;

/**
 * One segment of an AR line (a group of them is a WelrelioLine.Lines): its geographic ends, the
 * distances of the ends from the device and their screen positions, which ProjectionManager sets
 * on each refresh and ARView and HudView draw.
 */
public class ArTarget {
    public int id;
    public Location start;
    public Location end;
    public String name;
    public String color;
    public String lineType;
    public Bitmap bitmap;
    public boolean visible;
    public double startDistance;
    public double endDistance;
    public float startX;
    public float startY;
    public float endX;
    public float endY;

    public ArTarget(int id, Location start, Location end, String name, String color, String lineType, Bitmap bitmap) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.name = name;
        this.color = color;
        this.lineType = lineType;
        this.bitmap = bitmap;
    }
}
