/*
 * Shows a grid of action items: onCreateView inflates the layout, asks the subclass for its items
 * through getActionItems, wraps them in an ActionItemAdapter and hands item clicks to a
 * GridItemClickListener built on this fragment. ActionGridHandler passes a MenuItemType on to the
 * host activity's onWizardAction when its onAction runs.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.ButterKnife;

import menu.ActionItemAdapter;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.ClickDebouncer;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;

import java.util.ArrayList;

public abstract class ActionGridFragment extends BaseSfsFragment implements View.OnTouchListener {

    private GridView actionGrid = null;
    ActionItemAdapter actionAdapter = null;
    ClickDebouncer actionHandler = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.cubesp_sfs_layout_project_action_grid, container, false);
        ButterKnife.bind(this, root);

        actionGrid = (GridView) root.findViewById(R.id.sfs_grid_action);
        // Touches are observed, but onTouch returns false, so the grid still handles scrolling and
        // item clicks itself.
        actionGrid.setOnTouchListener(this);

        GeoBaseActivity host = activityHost.getBaseActivity();
        // Created before the grid gets its adapter, so it already exists when the first click can
        // arrive.
        actionHandler = new ActionGridHandler(host);

        final ArrayList<CoordSystemInfo> actionItems = getActionItems();

        try {
            actionAdapter = new ActionItemAdapter(this.getContext(), actionItems);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        actionAdapter.notifyDataSetChanged();
        actionGrid.setAdapter(actionAdapter);
        actionGrid.setOnItemClickListener(new GridItemClickListener(this));

        return root;
    }

    /**
     * Subclasses supply the items shown in the grid; this is called once per onCreateView.
     */
    protected abstract ArrayList<CoordSystemInfo> getActionItems();

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return false;
    }

    protected class ActionGridHandler extends ClickDebouncer {

        public ActionGridHandler(final GeoBaseActivity host) {
            super(host);
        }

        @Override
        public void onAction(final MenuItemType what, final int position) {
            // The host is cast to CubeSP_SFS_MainActivity, so this handler only works inside that
            // activity; with no host, the action is dropped.
            if (ActionGridFragment.this.host != null) {
                ((CubeSP_SFS_MainActivity) ActionGridFragment.this.host).onWizardAction(what);
            }
        }
    }
}
