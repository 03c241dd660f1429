/*
 * Relays a keypad point entry to the panel's current tool: a point becomes a message-OK action
 * that carries it, and cancelling becomes a message-cancel action.
 */
package com.bratania.CAD;

import cogo.CadTool;
import app.files.Point3D;
import survey.keypad.PointCallback;

class PointMessageCallback extends PointCallback {
    final DrawPanelViewCAD panel;

    PointMessageCallback(DrawPanelViewCAD panel){
        this.panel = panel;
    }

    @Override
    public void onCancel() {
        panel.cogoTool.onAction(CadTool.Action.eMessageCancel);
    }

    @Override
    public void setPoint(Point3D pt) {
        panel.cogoTool.onAction(CadTool.Action.eMessageOK, pt);
    }
}
