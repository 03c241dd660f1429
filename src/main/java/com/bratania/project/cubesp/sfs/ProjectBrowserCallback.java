/*
 * Works directly on the fragment's package-visible adapter, grid and current project name, so
 * these must exist before the long operation runs.
 */
package com.bratania.project.cubesp.sfs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.MenuItemType;

/**
 * Progress steps for the project browser. run loads the projects, and onComplete attaches the adapter
 * and listeners to the grid and then fills the list.
 */
class ProjectBrowserCallback extends LongOpDialog.ProgressCallback {
    final CubeSP_SFS_ProjectBrowserFragment f;

    ProjectBrowserCallback(CubeSP_SFS_ProjectBrowserFragment fragment) {
        this.f = fragment;
    }

    @Override public void onStart() {}

    @Override public void onError() {}

    @Override public void onComplete() {
        // finish initialization
        f.projectThumbAdapter.notifyDataSetChanged();
        // The grid gets its adapter only once run has loaded the projects.
        f.mGridView.setAdapter(f.projectThumbAdapter);
        f.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A negative position clears the current name and hides the selector; an item
                // whose type is null leaves name and selection unchanged, but the grid is redrawn
                // in every case.
                if (position < 0) {
                    f.currentProjectName = "";
                    f.mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                } else {
                    MenuItemType result = f.projectThumbAdapter.getItemType(position);
                    if (result != null) {
                        f.currentProjectName = f.projectThumbAdapter.getItemName(result, position);
                        f.projectThumbAdapter.setSelectedPosition(position);
                    }
                }
                f.projectThumbAdapter.notifyDataSetChanged();
            }
        }
        );
        f.mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        // initialize data
        CubeSP_SFS_ProjectBrowserFragment.setUpListView(f);
    }

    @Override public void run() {
        f.loadProjects();
    }
}
