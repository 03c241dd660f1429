package cad.model;

import com.bratania.PointSymbols.PointSymbol;

/**
 * A drawing layer: its name (also its key), visibility and lock, AutoCAD colour index and line type,
 * and the point symbol drawn for points on it.
 */
public class Layer {
    /** Name of the default layer, which every set holds. */
    public static final String DEFAULT_NAME = "0";

    public long id;
    public String name = "";
    public boolean visible = true;
    public boolean frozen;
    /** AutoCAD colour index; 256 means "by layer" and is stored as 7. */
    public int color = 256;
    /** Line-type index; -1 for none. */
    public int lineWeight = -1;
    /** Colour index of the point symbols. */
    public int plotColor = 256;
    public PointSymbol symbol;

    public boolean isDefault() {
        return DEFAULT_NAME.equals(name);
    }

    /** A copy with its own symbol. */
    public Layer copy() {
        Layer c = new Layer();
        c.id = id;
        c.name = name;
        c.visible = visible;
        c.frozen = frozen;
        c.color = color;
        c.lineWeight = lineWeight;
        c.plotColor = plotColor;
        c.symbol = symbol == null ? null : symbol.copyAs(0);
        return c;
    }
}
