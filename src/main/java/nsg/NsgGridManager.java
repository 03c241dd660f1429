package nsg;

import android.content.Context;

import app.files.GeodeticPoint;
import app.files.Point3D;

/**
 * STAND-IN: the NSG national grid transformations (coordinate system types 197 to 199, chosen by
 * grid name and code from the coordinate system UUID). Their grid files and reader are not part of
 * this program and no served library reads them, so this stand-in keeps the selection but holds
 * no grid: every conversion reports failure and leaves its output as it was.
 */
public class NsgGridManager {

    public static class GridSelection {
        public String gridName = "";
        public String gridCode = "";
    }

    private GridSelection selection = new GridSelection();

    public GridSelection getSelection() {
        return selection;
    }

    public void setSelection(GridSelection selection) {
        this.selection = selection;
    }

    /** Grid (northing, easting, height) to geodetic radians. */
    public boolean toGeodetic(Context context, Point3D grid, GeodeticPoint geodetic) {
        return false;
    }

    /** Geodetic radians to grid (northing, easting, height). */
    public boolean toGrid(Context context, GeodeticPoint geodetic, Point3D grid) {
        return false;
    }
}
