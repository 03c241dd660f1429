/*
 * Relays a floating message's OK button to the panel's current tool as the message-OK action.
 */
package com.bratania.CAD;

import cogo.CadTool;
import miveno.FloatListener;

class OkMessageCallback extends FloatListener {
    final DrawPanelViewCAD panel;

    OkMessageCallback(DrawPanelViewCAD panel){
        this.panel = panel;
    }
    @Override
    public void onOk() {
        panel.cogoTool.onAction(CadTool.Action.eMessageOK);
    }
}
