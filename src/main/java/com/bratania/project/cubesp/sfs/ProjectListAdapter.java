/*
 * Adapter for the project browser list. It reads project names from the projects folder once,
 * drops temporary ones, and shows each with its last-modified time. One row is selected and drawn
 * highlighted with a preview icon; tapping that icon closes the open project, switches to the
 * selected one, reloads its points and starts the preview screen for result 100. The row count
 * comes from its own projects list, not from the items of the ArrayAdapter base.
 */
package com.bratania.project.cubesp.sfs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import paths.PathKey;
import paths.PathManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProjectListAdapter extends ArrayAdapter<ManualRowViews> {
    /**
     * Formats modification times as year, month and day, a hyphen, then 24-hour hours, minutes and
     * seconds, using English locale rules.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMdd-HHmmss", Locale.ENGLISH );

    ArrayList<String> projects;
    private final int itemLayout;
    private final LayoutInflater inflater;
    /**
     * Starts at 0, so the first project is highlighted until another one is chosen.
     */
    private int selectedPosition;

    public ProjectListAdapter(Context context) {
        super(context, R.layout.cubesp_sfs_project_view_item);
        itemLayout = R.layout.cubesp_sfs_project_view_item;
        inflater = LayoutInflater.from(context);
        // The list is read once here; the loop below walks a copy so that names ending in ~tmp can
        // be removed from projects without a ConcurrentModificationException.
        projects = ProjectManager.getInstance().listProjectNames(
                PathManager.getInstance().getFolderPath( PathKey.Folder_Projects ),
                5,
                1 );
        // take out the temporary stuff
        for ( String item : new ArrayList<String>(projects)) {
            if (item.endsWith("~tmp"))
                projects.remove(item);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        try {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override public int getCount() {
        return projects.size();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ManualRowViews views;

            // Views for a new row are looked up once and stored as its tag; a recycled row reuses
            // them.
            if (null == convertView) {
                synchronized("lock") {
                    // Step 1. create view objects
                    views = new ManualRowViews();

                    // Step 2. inflate
                    convertView = inflater.inflate(itemLayout, parent, false);
                    views.titleView = (TextView) convertView.findViewById(R.id.tv_prj_name);
                    views.subtitleView = (TextView) convertView.findViewById(R.id.tv_prj_lastuse);
                    views.iconView = (ImageView) convertView.findViewById(R.id.tv_prj_thumb);

                    // Step 3. remember for later use
                    convertView.setTag(views);
                }
            } else {
                // Step 4. reconstruct
                views = (ManualRowViews) convertView.getTag();
            }

            // Drops a selection that no longer fits the list: position 3 in a two-item list, or 0
            // in an empty one, becomes -1, so no row is highlighted.
            if (selectedPosition >= projects.size())
                selectedPosition = -1;

            // row selection
            if (selectedPosition == position) {
                convertView.setBackgroundColor(convertView.getResources().getColor(R.color.element_earth_yellow));
                views.titleView.setTextColor(Color.BLACK);
                views.iconView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.sfs_preview));
                // The listener reads selectedPosition when tapped, not when bound; getContext must
                // be an Activity for the cast below.
                views.iconView.setOnClickListener(new View.OnClickListener(){
                    @Override public void onClick(View v) {
                        ProjectManager.getInstance().closeProject();
                        ProjectManager.getInstance().switchProject(getContext(), projects.get(selectedPosition), null);
                        PointLayer.getInstance().reloadPoints(null, 0, 100);

                        Intent intent = new Intent(getContext(), CubeSP_SFS_ProjectPreview.class);
                        ((Activity)getContext()).startActivityForResult(intent, 100);
                    }});
            } else {
                // Unselected rows clear the icon and its listener so a recycled view does not keep
                // the preview action.
                convertView.setBackgroundColor(Color.WHITE);
                views.titleView.setTextColor(Color.GRAY);
                views.iconView.setImageDrawable(null);
                views.iconView.setOnClickListener(null);
            }

            // Step 5. assign values
            String path = PathManager.getInstance().getFilePath( PathKey.Folder_Projects, projects.get(position));
            long millis = ProjectManager.getInstance().getLastModified(path);
            views.titleView.setText(projects.get(position));
            views.subtitleView.setText(dateFormat.format(new Date( millis )));
        } catch (Exception ex) {
            // Errors are printed and the row is returned as far as it was filled.
            ex.printStackTrace();
        }
        return convertView;
    }
}
