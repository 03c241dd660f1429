/*
 * Holds the grid maps loaded from one directory and picks one for a point. openDirectory sets the
 * directory and may call reload, which rebuilds the list from files whose extensions are in the
 * instance list and then sorts it with NameOrderComparator. findGrid searches that sorted list and
 * remembers its pick in lastGrid, which reload clears. Both are synchronized because they share
 * the list and that cache.
 */
package app.grid;

import app.files.FileUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridSet {

    private File directory;
    private ArrayList<String> extensions;
    private ArrayList<GridMap> grids;
    static List<String> allExtensions = new ArrayList<>();
    /**
     * Cache shared by all modes: a grid picked for one mode is tried first on the next call,
     * whatever mode that call asks for.
     */
    private GridMap lastGrid;

    static {
        allExtensions.add(".gk3");
        allExtensions.add(".gk2");
        allExtensions.add(".gk1");
        allExtensions.add(".gr2");
        allExtensions.add(".gr1");
    }

    public GridSet() {
        directory= new File("");
        extensions = new ArrayList<>(8);
        extensions.add(".gr1");
        extensions.add(".gr2");
        extensions.add(".gk1");
        extensions.add(".gk2");
        extensions.add(".gk3");
        grids = new ArrayList<>(64);
        lastGrid = null;
    }

    /**
     * Returns the last used grid if it still fits the point, otherwise the grid with the
     * smallest non-negative value. If none fits, the previous grid is kept.
     */
    public synchronized GridMap findGrid(int mode, double lon, double lat) {
        if (lastGrid != null
                && lastGrid.evaluateGaussian(mode, lon, lat) >= 0.0) {
            return lastGrid;
        } else {
            // Starting bound, so only a value below 1e9 can win. The strict comparison keeps the
            // first of equal values in sorted order. For example, values -1, 3 and 2 pick the grid
            // that gave 2.
            double deviance = 1e9;
            for (GridMap grid : grids) {
                double newDeviance = grid.evaluateGaussian(mode, lon, lat);
                if (newDeviance >= 0 && newDeviance < deviance) {
                    deviance = newDeviance;
                    lastGrid = grid;
                }
            }
        }
        return lastGrid;
    }

    public synchronized boolean reload()
    {
        try {
            // Cleared first so findGrid cannot hand back a grid that is no longer in the list.
            lastGrid=null;
            grids.clear();
            List<File>gridFiles=FileUtils.listFilesByExtensions(directory, extensions, false);
            for (File grf : gridFiles) {
                try {
                    GridMap gs = new GridMap();
                    // A file that fails to load or throws is skipped, and the others still load;
                    // reload still returns true.
                    if(gs.loadFile(2, grf.getPath()))
                        grids.add(gs);
                }
                catch(Exception e2) { e2.printStackTrace(); }
            }
            NameOrderComparator comp = new NameOrderComparator(this);
            Collections.sort(grids, comp);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized boolean openDirectory(String path,boolean reload)
    {
        // Without reload the previously loaded grids remain until reload runs.
        directory=new File(path);
        if(reload)
            return(reload());
        else
            return true;
    }
}
