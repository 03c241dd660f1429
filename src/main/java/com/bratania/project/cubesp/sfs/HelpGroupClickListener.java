/*
 * Group-click handler for the help list that returns false, so the list handles the tap itself.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ExpandableListView;

class HelpGroupClickListener implements ExpandableListView.OnGroupClickListener
{
    HelpGroupClickListener(CubeSP_SFS_HelpOnLine outer) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }
}
