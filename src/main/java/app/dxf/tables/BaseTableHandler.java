/*
 * Stores the Drawing given through setContext so that subclasses can commit their entries into it.
 */
package app.dxf.tables;

import app.dxf.tabledata.Drawing;

public abstract class BaseTableHandler implements TableHandler {

    protected Drawing database;

    @Override
    public void setContext(Drawing drawing) {
        database = drawing;
    }
}
