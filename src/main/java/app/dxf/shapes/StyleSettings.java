/*
 * Holds a drawing style's public settings. The constructor's defaults are width and point size 1,
 * visible, enabled and flagged set to true, style 0, and three opaque preset colors built with
 * Color.rgb.
 */
package app.dxf.shapes;

import android.graphics.Color;
import app.dxf.enums.ScaleUnit;

/**
 * Drawing style settings.
 */
public class StyleSettings {
	
	public ScaleUnit scaleUnit;
	public int width;
	public String label;
	public String description;
	public int pointSize;

	public boolean  visible;
	public int   style;
	public int   colorFirst;
	public int   colorSecond;
	public int   colorThird; 
	public boolean enabled;
	public boolean flagged;
	
	
	public StyleSettings() {
		super();
		scaleUnit = new ScaleUnit();
		width = 1;
		label = "";
		description = "";
		pointSize = 1;
		
		visible = true;
		enabled = true;
		style = 0;
		colorFirst = Color.rgb(255,102, 51);
		colorSecond = Color.rgb(102,255, 102);
		colorThird = Color.rgb(102,204, 255);
		
		flagged = true;
	}

}
