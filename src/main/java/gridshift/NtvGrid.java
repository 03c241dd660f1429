package gridshift;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.datum.Grid;

/**
 * One NTv2 grid-shift file (.gsb), read and applied by proj4j's datum grids. transform shifts a
 * point from the file's source datum to its target datum.
 */
public class NtvGrid {
    private final List<Grid> grids = new ArrayList<>(1);

    /** Reads the grid file; throws when it is missing or not a grid file. */
    public void load(String path) throws IOException {
        grids.clear();
        Grid.mergeGridFile(path, grids);
        if (grids.isEmpty()) {
            throw new IOException("No grid in " + path);
        }
    }

    /** Shifts the point in place; false (point unchanged) when it lies outside the grid. */
    public boolean transform(GridTransformState state) {
        ProjCoordinate point = new ProjCoordinate(Math.toRadians(state.getLongitude()),
                Math.toRadians(state.getLatitude()));
        double x = point.x;
        double y = point.y;
        Grid.shift(grids, false, point);
        if (Double.isNaN(point.x) || Double.isNaN(point.y) || (point.x == x && point.y == y)) {
            return false;
        }
        state.setLatitude(Math.toDegrees(point.y));
        state.setLongitude(Math.toDegrees(point.x));
        return true;
    }
}
