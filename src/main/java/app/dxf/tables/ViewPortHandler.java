/*
 * Fills a Viewport for each VPORT table entry from its name, view center, view target, height and
 * aspect ratio groups. Commit adds the entry to the drawing through addGroup.
 */
package app.dxf.tables;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.Viewport;

import java.util.Locale;

/**
 * Groups for the VPORT table
 */
public class ViewPortHandler extends BaseTableHandler {

    static final String TABLE_NAME = "VPORT";

    private Viewport table;

    @Override
    public void readGroup(int code, DxfValue value, DxfAttributes attr) {
        switch (code) {
            case 2:
                table.setName(value.getString());
                // A name equal to "*active" in any letter case marks the viewport active;
                // comparing with Locale.ROOT keeps the result independent of the default locale.
                if ("*active".equals(value.getString().toLowerCase(Locale.ROOT))) {
                    table.setActive();
                }
                break;

            case 12:
                table.getViewTarget().setX(
                        value.getDouble(2, attr));
                break;

            case 22:
                table.getViewTarget().setY(
                        value.getDouble(2, attr));
                break;

            case 40:
                table.setViewHeight(
                        value.getDouble(2, attr));
                break;

            case 41:
                table.setAspectRatio(
                        value.getDouble(1, attr));
                break;

            // Codes 10 and 20 set the view center, and 12 and 22 set the view target; their order
            // in the switch has no effect.
            case 20:
                table.getViewCenter().setY(
                        value.getDouble(2, attr));
                break;

            case 10:
                table.getViewCenter().setX(
                        value.getDouble(2, attr));
                break;

            default:
                break;

        }
    }

    @Override
    public void commit() {
        database.addGroup(table);
    }

    @Override
    public void reset() {
        table = new Viewport();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
