/*
 * Turns a click into a line-type selection on the activity, reading the type from the clicked
 * view's Integer tag and ignoring a null view or a missing tag.
 */
package com.bratania.cube;

import android.view.View;

class CadLineTypeClickListener implements View.OnClickListener {
    final ChooseCADLineTypeActivity activity;

    CadLineTypeClickListener(ChooseCADLineTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            Integer lineType;
            lineType = (Integer) view.getTag();
            if (lineType != null) {
                activity.selectLineType(lineType);
            }
        }
    }
}
