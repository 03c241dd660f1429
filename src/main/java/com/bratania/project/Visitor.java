/*
 * Supplies rows for a list of file entries, filling in each row's name, point count and
 * last-modified time, showing one shared placeholder image and highlighting one selected position.
 * setItems and setSelectedPosition replace the data or the selection and tell the view to redraw.
 * The placeholder bitmap is loaded once in the constructor and recycled when the adapter is
 * finalized.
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
import app.activity.FileUtils.FileEntry;
import com.bratania.cube.v5.R;
import text.StringFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Visitor extends BaseAdapter
{
	private final Context context;
	private final LayoutInflater inflater;
	private List<FileEntry> items;
	/**
	 * Backs placeholderDrawable, which every row shares, and is recycled only in finalize.
	 */
	private Bitmap placeholderBitmap;
	private final BitmapDrawable placeholderDrawable;
	private final int selectedColor;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedPosition = -1;
	/**
	 * Shared by all instances; dates are written in US locale as year-month-day with 24-hour time.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	@Override
	protected void finalize() throws Throwable
	{
		if(placeholderBitmap != null)
		{
			placeholderBitmap.recycle();
			placeholderBitmap = null;
		}
		super.finalize();
	}

	public Visitor(Context context, List<FileEntry> items)
	{
		this.context = context;
		// The items argument is stored as given. setItems replaces it later.
		this.items = items;
		this.selectedColor = context.getResources().getColor(R.color.colorBrataniaBlueSelection);
		this.inflater = LayoutInflater.from(context);
		this.placeholderBitmap = AppHelper.loadBitmap(context, R.drawable.puzzle_part);
		this.placeholderDrawable = new BitmapDrawable(context.getResources(), placeholderBitmap);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItems(List<FileEntry> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		this.notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		// A selection outside the list reads as -1. For example, with selection 5 and only 3 items
		// it returns -1, but 5 is still stored and will highlight again if the list grows.
		return (selectedPosition < 0 || selectedPosition >= getCount()) ? -1 : selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.project_datafilemanage_v5_item, parent, false);
			}

			FileEntry fe = items.get(position);

			// 缩略图
			ImageView imageView = convertView.findViewById(R.id.gridview_item_btn);
			if (imageView != null) {
				imageView.setImageDrawable(placeholderDrawable);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			// 文件名
			TextView fileNameView = convertView.findViewById(R.id.tv_name);
			if (fileNameView != null) {
				fileNameView.setText(fe != null ? fe.fileName : "");
			}

			// 点数
			TextView pointCountView = convertView.findViewById(R.id.tv_point_count);
			if (pointCountView != null) {
				int cnt = fe != null ? fe.pointCount : 0;
				pointCountView.setText(StringFormat.format(context.getString(R.string.xpoints), cnt));
			}

			// 修改时间
			TextView modifiedView = convertView.findViewById(R.id.tv_dtmodified);
			if (modifiedView != null) {
				modifiedView.setText(fe != null ? dateFormat.format(new Date(fe.lastModified)) : "-");
			}

			// Both branches set the background so a reused row never keeps an old highlight.
			if (selectedPosition == position) {
				convertView.setBackgroundColor(selectedColor);
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
}
