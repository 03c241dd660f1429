/*
 * Lists the PDF files in the export folder and highlights one selected row. The constructor scans
 * the folder once and keeps names ending in .pdf in any letter case. getCount and getView read
 * that list, so a file added later shows up only in a new adapter. The selected row gets a colored
 * background and a preview icon whose click opens the PDF through ManualOpener; every other row
 * goes back to white, with no icon and no listener.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratania.cube.v5.R;

import app.activity.AppHelper;
import paths.PathKey;
import paths.PathManager;
import manual.ManualOpener;

import java.io.File;
import java.util.ArrayList;

public class ExportedPdfAdapter extends ArrayAdapter<RowViews> {
    private final int layoutResId;
    private final LayoutInflater inflater;

    /**
     * Holds file names only, not paths, in the order listFiles returns them.
     */
    ArrayList<String> pdfNames;

    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called; -1 means
     * no row is selected.
     */
    private int selectedPosition;

    /**
     * Returns selected position, just for reference
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Enables visually the cell from selected position
     */
    public void setSelectedPosition(int pos) {
        try {
            // Redraws the visible rows so the old highlight is removed.
            selectedPosition = pos;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ExportedPdfAdapter(Context context) {
        super(context, R.layout.cubesp_sfs_project_view_item);
        this.layoutResId = R.layout.cubesp_sfs_project_view_item;
        inflater = LayoutInflater.from(context);

        pdfNames = new ArrayList<>();

        String exportPath = PathManager.getInstance().getFolderPath(PathKey.Folder_Export);
        File root = new File(exportPath);
        // A missing export folder or a failed listing leaves the list empty.
        if (root.exists() && root.isDirectory()){
            pdfNames.clear();

            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files){
                    if (file.getName().toUpperCase().endsWith(".PDF"))
                        pdfNames.add(file.getName());
                }
            }
        }
    }

    @Override
    public int getCount() {
        return pdfNames.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final RowViews holder;

        try {
            // Row views are recycled: a new view stores a RowViews holder as its tag, and a reused
            // view gets its holder back from that tag.
            if (convertView == null) {
                synchronized ("lock") {
                    holder = new RowViews();
                    view = inflater.inflate(layoutResId, parent, false);
                    holder.titleView = (TextView) view.findViewById(R.id.tv_prj_name);
                    holder.iconView = (ImageView) view.findViewById(R.id.tv_prj_thumb);
                    // assign the view holder
                    view.setTag(holder);
                }
            } else {
                view = convertView;
                holder = (RowViews) view.getTag();
            }

            // clear the selection when it points past the end of the list
            if (selectedPosition >= pdfNames.size())
                selectedPosition = -1;

            // Every bound row sets both states, because a recycled view may still carry the
            // highlight and click listener of another row.
            if (selectedPosition == position) {
                view.setBackgroundColor(view.getResources().getColor(R.color.element_earth_yellow));
                holder.iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.sfs_preview));

                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The path joins the external storage root, the user agent prefix, Export
                        // and the row's file name; the position is the one captured when the row
                        // was bound.
                        String pdfDocToPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppHelper.getUserAgentPrefix()
                                + "Export"
                                +File.separator
                                +pdfNames.get(position);

                        ManualOpener.open(getContext(), pdfDocToPath);

                    }
                });
            } else {
                view.setBackgroundColor(Color.WHITE);
                holder.iconView.setImageDrawable(null);
                holder.iconView.setOnClickListener(null);
            }

            holder.titleView.setText(pdfNames.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
