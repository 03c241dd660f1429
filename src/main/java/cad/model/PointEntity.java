package cad.model;

import text.StringFormat;

import java.util.Locale;

/**
 * A point of the drawing (EntType 1): one vertex, no outline, no length or area.
 */
public class PointEntity extends Entity {

    public PointEntity(CadDocument doc) {
        super(doc);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getMode() {
        return 0;
    }

    /** Entity id 12 gives "PT12". */
    @Override
    public String getDefaultName() {
        return StringFormat.formatWithLocale(Locale.ENGLISH, "PT%d", entityId);
    }

    @Override
    public int getSegmentCount() {
        return 0;
    }

    @Override
    public int computeVertexCount() {
        return 1;
    }

    @Override
    public boolean setFillMode(int id) {
        return true;
    }

    @Override
    public double getLength() {
        return 0.0;
    }

    @Override
    public double getScale() {
        return 0.0;
    }
}
