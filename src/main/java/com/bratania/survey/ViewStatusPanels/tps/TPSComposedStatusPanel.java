/*
 * Android view for the instrument's compound status bar; both constructors hand their arguments
 * straight to BaseComposedStatusPanel, and initPanel runs the base setup first.
 */
package com.bratania.survey.ViewStatusPanels.tps;

import android.content.Context;
import android.util.AttributeSet;

import com.bratania.survey.ViewStatusPanels.base.BaseComposedStatusPanel;

/** 
 * Compound status bar for the instrument
 */
public class TPSComposedStatusPanel extends BaseComposedStatusPanel {

    /**
     * Android calls this two-argument form when it inflates the view from an XML layout.
     */
    public TPSComposedStatusPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TPSComposedStatusPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initPanel() {
        super.initPanel();
        TpsStatusType panelType = TpsStatusType.ctEmpty;
    }
}
