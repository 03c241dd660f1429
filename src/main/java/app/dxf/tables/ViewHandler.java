/*
 * Fills an EntityFrames object for each VIEW table entry. Coordinate triples are routed by code
 * into the base point (10/20/30), start (110/120/130), end (111/121/131) and center (112/122/132),
 * while scalar codes go to setters. Commit hands the entry to the drawing through addViewport, and
 * group codes not listed are ignored.
 */
package app.dxf.tables;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.EntityFrames;

/**
 * Groups for the VIEW table
 */
public class ViewHandler extends BaseTableHandler {
    static final String TABLE_NAME = "VIEW";

    private EntityFrames table;

    @Override
    public void readGroup(int code, DxfValue value, DxfAttributes attr) {
        switch (code) {
            case 2:
                table.setName(value.getString());
                break;

            case 10:
                // Each coordinate arrives as its own group, so a point is complete only after all
                // three of its codes are read; a missing one keeps whatever the new EntityFrames
                // held.
                table.getBasePoint().setX(value.getDouble(2, attr));
                break;

            case 20:
                table.getBasePoint().setY(value.getDouble(2, attr));
                break;

            case 30:
                table.getBasePoint().setZ(value.getDouble(2, attr));
                break;

            case 50:
                table.setRotation(value.getDouble(3, attr));
                break;

            case 40:
                table.setScaleX(value.getDouble(2, attr));
                break;

            case 41:
                table.setScaleY(value.getDouble(2, attr));
                break;

            case 42:
                table.setScaleZ(value.getDouble(2, attr));
                break;

            case 43:
                table.setOffsetX(value.getDouble(2, attr));
                break;

            case 44:
                table.setOffsetY(value.getDouble(2, attr));
                break;

            case 72:
                // The bitmap flag becomes true when the group value is zero and false otherwise.
                table.setBitmap(value.isZero());
                break;

            case 79:
                table.setProjection(value.getInt());
                break;

            case 110:
                table.getStart().setX(value.getDouble(2, attr));
                break;

            case 120:
                table.getStart().setY(value.getDouble(2, attr));
                break;

            case 130:
                table.getStart().setZ(value.getDouble(2, attr));
                break;

            case 111:
                // End and center coordinates are read with first argument 1, while base point and
                // start use 2.
                table.getEnd().setX(value.getDouble(1, attr));
                break;

            case 121:
                table.getEnd().setY(value.getDouble(1, attr));
                break;

            case 131:
                table.getEnd().setZ(value.getDouble(1, attr));
                break;

            case 112:
                table.getCenter().setX(value.getDouble(1, attr));
                break;

            case 122:
                table.getCenter().setY(value.getDouble(1, attr));
                break;

            case 132:
                table.getCenter().setZ(value.getDouble(1, attr));
                break;

            case 146:
                table.setFrontClip(value.getDouble(2, attr));
                break;

            case 281:
                table.setForceBackVisible(value.getInt());
                break;

            default:
                break;
        }
    }

    @Override
    public void commit() {
        // Runs once the entry's groups are read; the next reset replaces table, so this handler
        // does not change the committed object afterwards.
        database.addViewport(table);
    }

    @Override
    public void reset() {
        // Reset must precede the first readGroup, since table is null until then.
        table = new EntityFrames();
    }

    @Override
    public String getTableName() { return TABLE_NAME; }
}
