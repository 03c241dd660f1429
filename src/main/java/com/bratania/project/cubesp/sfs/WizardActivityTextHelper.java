/*
 * Sets the page item's key to the step code and returns the text resource resolved through the
 * main activity.
 */
package com.bratania.project.cubesp.sfs;

import com.bratania.custom.wizheader.PageItem;

public final class WizardActivityTextHelper
{
    public static String setStepTextFromActivity(WizardStepBuilder.WizardStep step, PageItem item, CubeSP_SFS_MainActivity mainActivity, int strText)
    {
        // TEXT
        item.setKey(step.getCode());
        return mainActivity.getString(strText);
    }
}
