/*
 * Turns WMS capabilities into a list of layer entries, each wrapping a layer in a LayerHandle with
 * a selection flag. buildLayerItems either lists every layer unselected or, in visible mode, walks
 * the top-level layer tree. There it keeps leaf layers that pass the visibility list and always
 * keeps group layers, which also record which of their children pass. getDisplayName then yields
 * the plain layer name or, for a group with passing children, a compact index code of those
 * children.
 */
package app.tiles;

import com.bratania.wmslib.VisibleLayerRec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wms.capabilities.JournalWriter;
import wms.capabilities.WmsCapabilities;
import text.StringFormat;

/**
 * A WMS layer entry with its selection state.
 */
public class LayerItem implements Serializable
{
    protected LayerHandle item;
    protected boolean selected;
    protected String name;
    protected String displayName;

    public LayerItem(LayerHandle item)
    {
        this.item = item;
        selected = false;
        name = "";
        displayName = "";
    }

    public static List<LayerItem> buildLayerItems(
            boolean visible, final WmsCapabilities wms, List<VisibleLayerRec> layers)
    {
        final int LAYER_ITEM_CAPACITY = 8;
        ArrayList<LayerItem> items = new ArrayList<>(LAYER_ITEM_CAPACITY);

        // Without visible mode every layer from the flat layer list is added unselected with an
        // empty name, so its display name is the layer's own name.
        if (!visible)
        {
            for (JournalWriter layer : wms.getLayerList())
            {
                items.add(new LayerItem(new LayerHandle(layer)));
            }
        } else
        {
            for (JournalWriter layer : wms.getLayerTree().getLayers())
            {
                // A layer without children is a leaf and is kept, selected, only when it passes
                // the visibility list.
                if (0 == layer.getChildren().size())
                {
                    // A missing or empty visibility list shows every layer.
                    if ((null == layers) ||
                        (layers.size() < 1) ||
                                VisibleLayerRec.containsLayer(layer.getName(), layers))
                    {
                        LayerItem item = new LayerItem(new LayerHandle(layer));
                        item.selected = true;
                        items.add(item);
                    }
                } else
                {
                    // A group layer is always kept and selected, even when no child passes; then
                    // name stays empty and the display name falls back to the group's own name.
                    LayerItem item = new LayerItem(new LayerHandle(layer));
                    item.selected = true;
                    items.add(item);

                    StringBuilder selectedNamesCsv = new StringBuilder();
                    StringBuilder selectedIndices = new StringBuilder();

                    List<JournalWriter> children = item.item.layer.getChildren();
                    // Each passing child adds its name to a comma list and its position in the
                    // child list as three uppercase hex digits, e.g. passing children at positions
                    // 1 and 10 give the display name m00100A.
                    for (int i = 0; i < children.size(); i++)
                    {
                        JournalWriter child = children.get(i);

                        // A missing or empty visibility list shows every layer.
                        if ((null == layers) ||
                            (layers.size() < 1) ||
                                VisibleLayerRec.containsLayer(child.getName(), layers))
                        {
                            if (0 < selectedNamesCsv.length())
                            {
                                selectedNamesCsv.append(",");
                            }
                            selectedNamesCsv.append(child.getName());
                            // Locale.ENGLISH keeps the hex digits ASCII whatever the device locale
                            // is.
                            selectedIndices.append(StringFormat.formatWithLocale(
                                    Locale.ENGLISH, "%03X", i));
                        }
                    }
                    item.name = selectedNamesCsv.toString();
                    item.displayName = "m" + selectedIndices.toString();
                }
            }
        }

        return items;
    }

    public LayerHandle getItem()
    {
        return item;
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Layer name, or the encoded selection of child layers for a group layer
     */
    public String getDisplayName()
    {
        // An empty name marks a non-group entry or a group with no passing children.
        if (name.isEmpty())
        {
            return item.layer.getName();
        } else
        {
            return displayName;
        }
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public String toString()
    {
        // Gives the layer title, not the name or index code returned by getDisplayName.
        return item.layer.getTitle();
    }
}
