package wms.capabilities;

import app.store2.StoreBase;

/** One Style of a WMS layer: the name sent in GetMap's STYLES, its title and legend. */
public class WmsLayerTitle extends StoreBase {

    protected String name = "";
    protected String title = "";
    protected LegendUrl legend;

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("Name")) {
            this.name = (String) value;
        } else if (tagName.equals("Title")) {
            this.title = (String) value;
        } else if (tagName.equals("LegendURL")) {
            this.legend = (LegendUrl) value;
        }
    }

    /** The style's name, as GetMap takes it. */
    public String getStyle() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
