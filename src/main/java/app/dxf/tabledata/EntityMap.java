/*
 * Groups entities into per-type lists keyed by typeName and stamps each added entity with the
 * current default layer; it also carries a block name, a default color and layer table fields. Set
 * the default layer before adding entities, since a later setDefaultLayer does not reach entities
 * already added.
 */
package app.dxf.tabledata;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EntityMap
{
    private String blockName = "";
    private Drawing defaultLayer;
    /**
     * Hashtable rejects null keys, so a null typeName or lookup key throws.
     */
    private Hashtable entitiesByType = new Hashtable();
    private int defaultColor = 7;

    public void addEntity(Entity entity)
    {
        // Overwrites any layer the entity had, with null if no default layer was set.
        entity.setLayer(this.defaultLayer);
        String typeName = entity.typeName();
        // The first entity of a type creates its list and later ones append, e.g. LINE, HATCH,
        // LINE leaves LINE with two entries in insertion order.
        if (this.entitiesByType.containsKey(typeName))
        {
            ((ArrayList) this.entitiesByType.get(typeName)).add(entity);
        } else
        {
            ArrayList arrayList = new ArrayList();
            arrayList.add(entity);
            this.entitiesByType.put(typeName, arrayList);
        }
    }

    public int getDefaultColor()
    {
        return this.defaultColor;
    }

    public List getEntitiesOfType(String type)
    {
        if (this.entitiesByType.containsKey(type)) {
            // Returns the stored list itself, so caller changes alter the map; an unknown type
            // gives null, not an empty list.
            return (ArrayList)this.entitiesByType.get(type);
        }
        return null;
    }

    public String getBlockName()
    {
        return this.blockName;
    }

    public boolean hasType(String s)
    {
        return this.entitiesByType.containsKey(s);
    }

    public void setDefaultColor(int colorIndex)
    {
        this.defaultColor = colorIndex;
    }

    public void setDefaultLayer(Drawing drawing)
    {
        this.defaultLayer = drawing;
    }

    public void setBlockName(String s)
    {
        this.blockName = s;
    }

    /** The LAYER table fields (LayerHandler): line type name, flags, extended type, reference handle. */
    private String lineType;
    private int flags;
    private int extendedType;
    private String reference;

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setExtendedType(int extendedType) {
        this.extendedType = extendedType;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
