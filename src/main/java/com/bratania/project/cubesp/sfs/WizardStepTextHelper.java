/*
 * Sets the page item's key to the step code and resolves the text through the application context,
 * so no activity is needed.
 */
package com.bratania.project.cubesp.sfs;

import app.activity.AppHelper;
import com.bratania.custom.wizheader.PageItem;

public final class WizardStepTextHelper
{
    public static String setStepText(WizardStepBuilder.WizardStep step, PageItem item, int strText)
    {
        // TEXT
        item.setKey(step.getCode());
        return AppHelper.getAppContext().getString(strText);
    }
}
