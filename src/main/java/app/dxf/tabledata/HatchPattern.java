/*
 * Collects pattern lines and gives each pattern an id on first request.
 */
package app.dxf.tabledata;


import app.model2.HatchPatternLine;

import java.util.ArrayList;
import java.util.List;

public class HatchPattern
{
    private static int hatchIdCounter = 0;
    private String patternId = null;
    private List patternLines = new ArrayList();

    public void addPatternLine(HatchPatternLine hatchPatternLine)
    {
        this.patternLines.add(hatchPatternLine);
    }

    /**
     * The shared counter advances only on a first request, so ids follow request order, e.g. the
     * first two patterns asked get _0 and _1, and repeat calls return the same id.
     */
    public String getPatternId()
    {
        if (this.patternId == null) {
            this.patternId = "HATCH_PATTERN_ID_" + hatchIdCounter;
            hatchIdCounter++;
        }
        return this.patternId;
    }
}
