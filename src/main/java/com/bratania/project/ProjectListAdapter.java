/*
 * Binds project entries to rows of a project grid or list. getView inflates the grid or list item
 * layout, fills in name, modified time and point count, and shows a shared folder icon. The row
 * background reflects the selected position, with alternating stripes in list mode. Rows whose
 * name is empty are disabled, show no icon and stay transparent.
 */
package com.bratania.project;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.AppHelper;
import com.bratania.cube.v5.R;
import text.StringFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the project list (grid and list modes) in Project Manage v5.
 */
public class ProjectListAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * The list passed in is kept as is, so changes to it show once the adapter is notified.
	 */
	private final List<ProjectManager.ProjectEntry> items;
	private boolean listMode = false;
	/**
	 * -1 means no row is selected, because no position equals -1.
	 */
	private int selectedPosition = -1;
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private Bitmap folderIcon;
	/**
	 * One drawable wraps the bitmap and is reused for every row.
	 */
	private final BitmapDrawable folderDrawable;

	public ProjectListAdapter(Context context, List<ProjectManager.ProjectEntry> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.folderIcon = AppHelper.loadBitmap(context, R.drawable.gray_folder);
		this.folderDrawable = new BitmapDrawable(context.getResources(), folderIcon);
	}

	public void setListMode(boolean listMode) { this.listMode = listMode; }
	public void setSelectedPosition(int position) { this.selectedPosition = position; }

	/**
	 * Recycles the shared bitmap when the adapter is finalized.
	 */
	@Override protected void finalize() throws Throwable {
		if (folderIcon != null) {
			folderIcon.recycle();
			folderIcon = null;
		}
		super.finalize();
	}

	@Override public int getCount() { return items.size(); }
	/**
	 * Positions outside the list return null instead of throwing.
	 */
	@Override public Object getItem(int position) { return (position >= 0 && position < items.size()) ? items.get(position) : null; }
	@Override public long getItemId(int position) { return position; }
	/**
	 * A row is enabled only when its entry has a non-empty name.
	 */
	@Override public boolean isEnabled(int position) { return !items.get(position).name.isEmpty() ? true : false; }

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is, and a new one is inflated from the grid or list layout
		// according to listMode.
		if (convertView == null)
			convertView = inflater.inflate(!listMode ? R.layout.project_manage_v5_gridmode_item : R.layout.project_manage_v5_listmode_item, parent, false);
		ProjectManager.ProjectEntry item = items.get(position);

		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		if (tv != null) tv.setText(item.name);

		tv = (TextView) convertView.findViewById(R.id.tv_dtmodified);
		// lastModified is read as milliseconds since the epoch and shown as "yyyy-MM-dd HH:mm:ss".
		if (tv != null) tv.setText(DATE_FORMAT.format(new Date(item.lastModified)));

		tv = (TextView) convertView.findViewById(R.id.tv_point_count);
		if (tv != null) {
			// List mode uses the one-line point count text and grid mode the two-line one.
			if (listMode)
				tv.setText(StringFormat.format(context.getString(R.string.xpoints), item.pointCount));
			else
				tv.setText(StringFormat.format(context.getString(R.string.xpoints_2lines), item.pointCount));
		}

		// Set folder icon
		if (!item.name.isEmpty() == true) {
			// Rows with an empty name show no icon.
			if (folderIcon != null) {
				ImageView iv = (ImageView) convertView.findViewById(R.id.gridview_item_btn);
				if (iv != null) {
					iv.setImageDrawable(folderDrawable);
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}
		} else {
			ImageView iv = (ImageView) convertView.findViewById(R.id.gridview_item_btn);
			if (iv != null) iv.setImageDrawable(null);
		}

		// The row's position is stored as its tag.
		convertView.setTag(position);

		if (!item.name.isEmpty() == true) {
			// A selected row is yellow. In list mode even positions get FFFF00 and odd ones
			// EEEE00, so position 3 shows the darker yellow.
			if (selectedPosition == position) {
				if (listMode) {
					if ((position & 1) == 0)
						convertView.setBackgroundColor(Color.argb(0xFF, 0xFF, 0xFF, 0));
					else
						convertView.setBackgroundColor(Color.argb(0xFF, 0xEE, 0xEE, 0));
				} else {
					convertView.setBackgroundColor(0xFFFFFF00);
				}
			} else {
				// Unselected rows are transparent, except odd positions in list mode, which get a
				// near-white background with alpha 240.
				if (!listMode) {
					// Grid mode: no zebra striping
					convertView.setBackgroundColor(Color.TRANSPARENT);
				} else if ((position & 1) == 0) {
					convertView.setBackgroundColor(Color.TRANSPARENT);
				} else {
					convertView.setBackgroundColor(Color.argb(240, 250, 250, 250));
				}
			}
			convertView.setEnabled(true);
		} else {
			// Rows with an empty name are disabled and have a transparent background.
			convertView.setBackgroundColor(Color.TRANSPARENT);
			convertView.setEnabled(false);
		}

		return convertView;
	}
}
