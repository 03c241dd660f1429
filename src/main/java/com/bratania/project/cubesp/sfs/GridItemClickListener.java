/*
 * Handles taps on the owner's action grid. It ignores a tap when there is no handler or the
 * handler reports a repeated click, highlights the tapped cell, passes the item's fitState and
 * position to the handler, then redraws the grid.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.AdapterView;

import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.v5.R;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final ActionGridFragment owner;

    GridItemClickListener(ActionGridFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner.actionHandler == null)
            return;
        if (owner.actionHandler.isRepeatedClick())
            return;
        view.setBackgroundColor(owner.getResources().getColor(R.color.highlight));

        if (owner.actionHandler != null) {
            // The range check keeps getItem within the adapter.
            if (position >= 0 && position < owner.actionAdapter.getCount()) {
                CoordSystemInfo cn = (CoordSystemInfo) owner.actionAdapter.getItem(position);
                owner.actionHandler.onAction(cn.fitState, position);
            }
        }

        owner.actionAdapter.notifyDataSetChanged();
    }
}
