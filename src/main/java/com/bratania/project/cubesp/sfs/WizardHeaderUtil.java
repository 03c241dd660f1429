/*
 * Sets a header page's key to the wizard step's code and returns the string for the given
 * resource.
 */
package com.bratania.project.cubesp.sfs;

import android.app.Activity;

import com.bratania.custom.wizheader.PageItem;

public final class WizardHeaderUtil {

    public static String applyHeaderText(final WizardStepBuilder.WizardStep step, final PageItem pageItem, final Activity activity, final int resId) {
        pageItem.setKey(step.getCode());
        return activity.getString(resId);
    }
}
