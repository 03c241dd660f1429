/*
 * HATCH entity that appends boundary paths in call order and holds an origin point returned by
 * reference for in-place filling.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;
import app.model2.HatchBoundary;

import java.util.ArrayList;
import java.util.List;

public class Hatch extends Entity
{
    private List boundaryPaths;
    private CircleGeometry origin = new CircleGeometry();

    public Hatch()
    {
        this.boundaryPaths = new ArrayList();
    }

    /**
     * Appends without checks, so duplicates and null are kept.
     */
    public void addBoundaryPath(HatchBoundary hatchBoundary)
    {
        this.boundaryPaths.add(hatchBoundary);
    }

    public CircleGeometry getOrigin()
    {
        return this.origin;
    }

    @Override
    public String typeName()
    {
        return "HATCH";
    }
}
