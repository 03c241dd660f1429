/*
 * Binds the grid of a MainNavigationActivityBase: the constructor fetches R.id.grid as a required
 * GridView into mGridView, and unbind does nothing, leaving that field and the stored target as
 * they are.
 */
package com.bratania.cube;

import android.view.View;
import android.widget.GridView;

import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class MainNavigationActivityBase_ViewBinding implements Unbinder {
    private MainNavigationActivityBase target;

    public MainNavigationActivityBase_ViewBinding(MainNavigationActivityBase target, View source) {
        this.target = target;
        target.mGridView = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.grid, "field 'mGridView'"), R.id.grid, "field 'mGridView'", GridView.class);
    }

    @Override
    public void unbind() {
    }
}
