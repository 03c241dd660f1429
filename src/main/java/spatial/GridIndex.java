/*
 * Spatial index that splits the data source's extents into a 35 by 35 grid of buckets of
 * suppliers. rebuild sizes the cells from the extents, then passes the index to the data source's
 * enumPoints. insert and remove map a coordinate to a clamped cell through toCell and getCell.
 * query visits the buckets overlapping a box until the filter refuses. findNearest walks cells in
 * a square spiral out from a point's cell and hands each supplier to a visitor. Buckets are
 * created on first insert and kept in both a list and a key map.
 */
package spatial;

import android.graphics.Point;
import android.util.Log;

import com.bratania.cube.config.BoundingBox;
import com.bratania.project.data.ProjectDataSource;

import app.files.Point2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridIndex implements SpatialIndex {

    /**
     * Scratch cells reused by insert and remove; they are written only inside those synchronized
     * methods.
     */
    protected final Point insertPoint                    = new Point();
    protected final Point removePoint                    = new Point();
    private final ProjectDataSource dataSource;
    private final BoundingBox boundingBox;
    /**
     * Cell sizes in data units, replaced by each rebuild.
     */
    private       double      cellWidth                  = 1.0;
    private       double      cellHeight                 = 1.0;
    /**
     * Holds the same buckets as globalTiles: getCell adds to both, and clear and rebuild empty
     * both.
     */
    private final List<Bucket>         listOfBuckets;
    private final HashMap<Integer,Bucket> globalTiles = new HashMap<Integer,Bucket>();
    
    public GridIndex(ProjectDataSource dataSource) {
        super();
        
        this.dataSource = dataSource;
        
        boundingBox    = new BoundingBox(1);
        listOfBuckets  = new ArrayList<Bucket>();
        
        // The grid is built at once, so the data source must already report its extents.
        rebuild();
    }
    
    // Cells are keyed by row * 35 + column
    public Bucket getCell(int x, int y, boolean create) {
        Bucket tile = null;
        
        // Negative indices return null, which lets findNearest probe cells left of or below the
        // grid without checks of its own. Example: getCell(2, 5) uses key 75.
        if(x >= 0 && y >= 0){
            int code = x * 35 + y;
            tile = globalTiles.get(code);

            if (tile == null && create){
                tile = new Bucket();
                listOfBuckets.add(tile);
                globalTiles.put(code, tile);
            }
        }
        
        return tile;
    }
    
    /**
     * Fills pt, or a new Point when pt is null, with each index clamped to 0..34. Example: minX
     * 10, cellWidth 2 and x 17 give (17-10)/2 = 3.5, truncated to column 3.
     */
    public Point toCell(double x, double y, Point pt) {
        if(pt == null){
            pt = new Point();
        }
        
        pt.x = 0;
        pt.y = 0;

        // NaN coordinates fall in cell (0, 0).
        if( Double.isNaN(x) || Double.isNaN(y) ) {
            // Nothing to do
            return pt;
            
        } else {
            pt.y = (int)Math.min(34, Math.max(0, (y - boundingBox.minY)) / cellHeight);
            pt.x = (int)Math.min(34, Math.max(0, (x - boundingBox.minX)) / cellWidth);
            return pt;
        }
    }

    /**
     * Fills the two caller-supplied points with the clamped lower and upper cells of r. The upper
     * cell is never below the lower one, so the range covers at least one cell.
     */
    public Point [] cellRange(BoundingBox r, Point[] pts) {
        pts[0].y = (int)Math.min(34, Math.max(0, (r.minY - boundingBox.minY) / cellHeight));
        pts[0].x = (int)Math.min(34, Math.max(0, (r.minX - boundingBox.minX) / cellWidth));

        pts[1].y = (int)Math.min(34, Math.max(pts[0].y, (r.maxY - boundingBox.minY) / cellHeight));
        pts[1].x = (int)Math.min(34, Math.max(pts[0].x, (r.maxX - boundingBox.minX) / cellWidth));
        
        return pts;
    }
    
    public void clear(){
        listOfBuckets.clear();
        globalTiles.clear();
    }
    
    /**
     * Visits the suppliers of every existing cell in the clamped range, row by row. The first
     * false from the filter ends the whole query.
     */
    @Override
    public synchronized void query(BoundingBox b, Object value, Filter2 filter) {
        Filter2.Query q = new Filter2.Query(value);
        boolean stop = false;
        Point [] pts = cellRange(b, new Point[]{new Point(), new Point()});
        
        for(int y = pts[0].y; !stop && y <= pts[1].y; y++){
            for(int x = pts[0].x; !stop && x <= pts[1].x; x++){
                // Row first, matching how insert stores buckets.
                Bucket t = getCell(y, x, false);
                
                if(t != null){
                    for(Supplier e : t.items) {
                        q.supplier = e;
                        stop      = !filter.accept(q);
                        
                        if(stop) break;
                    }
                }
            }
        }
    }
    
    /**
     * Spiral search for the k nearest hits. Each cell's suppliers go to the visitor through one
     * shared VisitState, whose flags the visitor sets. Returns state.found. With canBreak set, the
     * search can also end on a time limit.
     */
    public synchronized boolean findNearest(Point2D pt, Object value, Visitor visitor, int k, boolean canBreak) {
        boolean             found;
        int                 index = 0;
        long                endTime; 
        
        int                 steps = 0;
        // number of cells that produced a hit
        int                 numFound = 0;
        // absolute offset of the last cell that produced a hit
        Point               best = null;
        
        Visitor.VisitState  state = new Visitor.VisitState(null);
        Point               ptBox = toCell(pt.xCoord, pt.yCoord, new Point());
        int                 n;
        int                 layer;
        int                 offsetX;
        int                 offsetY;
        Bucket              tile;
        // Number of buckets when the search starts; the search ends after visiting that many
        // existing cells.
        int                 dim = globalTiles.size();
        // Spiral search outward starting at the cell of the location
        // Start time of the search
        endTime = System.currentTimeMillis();
        
        for (found = false; !state.stop; ) {
            
            // The time limit applies only when the data source reports empty; elapsed milliseconds
            // are compared with its count.
            if(canBreak && dataSource.isEmpty()
                    && (System.currentTimeMillis() - endTime) > dataSource.getCount()) {
                state.stop = true;
                break;
            }
            else {
            steps++;
            // Maps a step to a spiral position: layer is the ring index and n its side length.
            // Traced: step 1 gives (0,0), and steps 2 to 9 give (1,0), (1,1), (0,1), (-1,1),
            // (-1,0), (-1,-1), (0,-1), (1,-1), the ring of layer 1.
            layer = (int)Math.ceil(0.5 * (Math.sqrt(steps) - 1.0));
    
            n = 2 * layer + 1;
            // n = 1,3,5
    
            // start at the bottom
            int s = n * n - 2 * layer;
            
            if (steps >= s) { // bottom row
                offsetX = layer - (n * n - steps);
                offsetY = -layer;
            } else if (steps >= s - 2 * layer) { // left column
                offsetX = -layer;
                offsetY = s - steps - layer;
            } else if (steps >= s - 4 * layer) { // top row
                offsetX = s - steps - 3 * layer;
                offsetY = layer;
            } else { // right column
                offsetX = layer;
                offsetY = layer - (s - steps - 4 * layer);
            }
    
            // The spiral ends on the first offset more than 35 columns right whose row offset is
            // above -35.
            state.stop = offsetY > -35 && offsetX > 35;
            
            if (state.stop) break;
    
            // no point in searching for more if more than two layers from existing point
            if (best != null && (k == 1 || (k > 0 && numFound >= k))) {
                // Example: a last hit at offset (1, -2), stored as (1, 2), stops the search at the
                // first cell with |x| > 3 and |y| > 4.
                state.stop = Math.abs(offsetX) > best.x + 2 && Math.abs(offsetY) > best.y + 2;
                if(state.stop) break;
            }
    
                // Only the upper bound is checked here; getCell rejects negative cells.
                tile = (offsetX + ptBox.x < 35 && offsetY + ptBox.y < 35)
                        ? getCell(offsetY + ptBox.y, offsetX + ptBox.x, false) : null;
                
                if (tile != null) {
                    // Flags are reset per cell, so accepted reflects only this cell's suppliers;
                    // found is left as the visitor set it.
                    state.accepted = false;
                    state.stop     = false;
                for(Supplier ptSearch : tile.items) {
                    state.supplier = ptSearch;
                    visitor.visit(state);
                    if(state.stop){
                        break;
                    }
                }
    
                    found = state.found;
                    // A cell counts as a hit when the visitor accepted something in it, or when
                    // found is true and no hit is stored yet. best keeps the absolute offsets of
                    // the latest hit.
                    if (state.accepted || (best == null && found)) {
                        numFound++;
    
                        if (best == null) { // none yet set
                            best = new Point(offsetX, offsetY);
                        } else {
                            best.x = offsetX;
                            best.y = offsetY;
                        }
                        best.x = Math.abs(best.x);
                        best.y = Math.abs(best.y);
                    }
                    
                    // index counts only existing cells, so empty grid positions do not bring the
                    // end closer.
                    if (++index >= dim) {
                        // Visited all tiles
                        state.stop = true;
                        break;
                    }
                }
            }
        }
        
        // Only logs; the result is unaffected.
        if(steps > 4901) {
            if (state.found) {
                Log.d("PtSearch", "Terminated because of too many search steps but one pt found!");
            } else {
                Log.d("PtSearch", "Terminated because of too many search steps and no pt found!");
            }
        }

        return state.found;
    }

    /**
     * Recomputes the extents and cell sizes, then refills the grid from the data source; suppliers
     * inserted earlier are dropped.
     */
    public void rebuild() {
        listOfBuckets.clear();
        globalTiles.clear();
        
        dataSource.getRealExtents(boundingBox);
        boundingBox.normalize();
        
        // A point extent becomes a fixed 200 by 200 box centred on the origin.
        if( boundingBox.isPoint() ) {
            boundingBox.minX = -100.0;
            boundingBox.minY = -100.0;
            boundingBox.maxX = 100.0;
            boundingBox.maxY = 100.0;
        } else {
            boundingBox.normalize();
            
            double width = boundingBox.getXSpan();
            double height = boundingBox.getYSpan();
            
            // Spans under 0.01 are widened by 0.005001 on each side, giving at least 0.010002.
            if(width < 0.01 ) {
                boundingBox.minX -= 0.005001;
                boundingBox.maxX += 0.005001;
            }
            
            if(height < 0.01 ) {
                boundingBox.minY -= 0.005001;
                boundingBox.maxY += 0.005001;
            }
        }

        // Each side is split into 35 cells of at least 0.5 units. Example: span 200 gives
        // ceil(200.5)/35 = 201/35, about 5.74, while span 10 gives 11/35, about 0.31, raised to
        // 0.5.
        cellWidth = Math.max(Math.ceil((boundingBox.getXSpan() + 0.5)) / 35, 0.5);
        cellHeight = Math.max(Math.ceil((boundingBox.getYSpan() + 0.5)) / 35, 0.5);
        
        // Passes this index to the data source so it can enumerate its points.
        dataSource.enumPoints(this);
    }

    /**
     * Adds supplier to the cell of (x, y), creating the bucket if needed. Duplicates are not
     * checked, so the same supplier can be added twice.
     */
    public synchronized void insert(double x, double y, Supplier supplier) {
        toCell(x, y, insertPoint);
        Bucket lp = getCell(insertPoint.y, insertPoint.x, true);
        
        if( lp != null ) {
            synchronized (lp){
                lp.items.add(supplier);
                lp.items.size();
            }
        }
    }

    /**
     * Removes one occurrence of supplier from the cell of (x, y) without creating the cell.
     * Returns false when the cell is absent or does not hold it, so the coordinates must map to
     * the cell used at insert.
     */
    public synchronized boolean remove(double x, double y, Supplier supplier) {
        toCell(x, y, removePoint);
        Bucket lp = getCell(removePoint.y, removePoint.x, false);
        
        if (lp != null) {
            synchronized (lp) {
                return lp.items.remove(supplier);
            }
        }
        return false;
    }
}
