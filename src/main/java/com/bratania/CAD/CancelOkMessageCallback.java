/*
 * Relays a floating message's Cancel and OK buttons to the panel's current tool as the matching
 * message-cancel and message-OK actions.
 */
package com.bratania.CAD;

import cogo.CadTool;
import miveno.FloatListener;

class CancelOkMessageCallback extends FloatListener {
    final DrawPanelViewCAD panel;

    CancelOkMessageCallback(DrawPanelViewCAD panel){
        this.panel = panel;
    }
    @Override
    public void onCancel() {
        panel.cogoTool.onAction(CadTool.Action.eMessageCancel);
    }
    @Override
    public void onOk() {
        panel.cogoTool.onAction(CadTool.Action.eMessageOK);
    }
}
