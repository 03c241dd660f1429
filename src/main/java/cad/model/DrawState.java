/*
 * A plain mutable holder of public fields with no behaviour; a new instance starts with null
 * references, entityId -1, visible and enabled true, textSize 10 and empty strings.
 */
package cad.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.files.Point3D;

public final class DrawState {

    public CadDocument owner = null;
    public CoordinateMapper tool = null;
    public Point3D anchor = null;
    public long entityId = -1;
    public Paint paint = null;
    public Canvas canvas = null;
    public boolean selected = false;
    public boolean highlighted = false;
    public boolean visible = true;
    public float textSize = 10;
    public String title = "";
    public String subtitle = "";
    public String note = "";
    public boolean enabled = true;

}
