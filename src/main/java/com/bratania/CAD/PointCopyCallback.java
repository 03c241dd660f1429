/*
 * Receives a point, converts each coordinate from meters with UnitUtils, writes the results into
 * the object given at construction, and hands that object to the panel to commit.
 */
package com.bratania.CAD;

import com.bratania.base.UnitUtils;

import app.files.Point2D;
import app.files.Point3D;
import survey.keypad.PointCallback;

class PointCopyCallback extends PointCallback {
    final DrawPanelViewCAD panel;
    final Point3D result;

    PointCopyCallback(DrawPanelViewCAD panel, Point3D result, Point2D distance) {
        this.panel = panel;
        this.result = result;
    }

    @Override
    public void setPoint(Point3D pt) {
        result.xCoord = UnitUtils.fromMeters(pt.xCoord);
        result.yCoord = UnitUtils.fromMeters(pt.yCoord);
        result.zCoord = UnitUtils.fromMeters(pt.zCoord);
        panel.commitPoint(result);
    }
}
