/*
 * Lists the point layer's survey points as rows, newest first, and tracks one selected row that is
 * highlighted and shows a delete button. The point list is sorted by name in descending order
 * once, at construction. Selection changes go through applySelection, which can scroll the
 * activity's list view, refreshes the activity's point list and redraws the rows. Deleting asks
 * for confirmation, removes the selected point from the point layer, reloads it and clears the
 * selection. Each row shows a number, start and end record times, two accuracy values and a symbol
 * angle.
 */
package com.bratania.project.cubesp.drg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.activity.AppHelper;

import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointList;
import com.bratania.project.data.SurveyPoint;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/** 点位视图列表适配器 */
public class PositionAdapter extends ArrayAdapter<PositionViewHolder> {
	private final int itemLayoutId;
	private final LayoutInflater inflater;
	protected CubeSP_DRG_MainSurveyActivity surveyActivity;
	/**
	 * Reused by every getView call as output targets for DredgeUtils.parseRecordTimes, so their
	 * values are only valid for the row being bound.
	 */
	Date startDate = new Date(), endDate = new Date();

	/**
	 * Sorted snapshot taken in the constructor; every index used by this adapter (selection, row
	 * position, delete) refers to this list.
	 */
	PointList<SurveyPoint> positions;

	static {
		new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
	}

	public PositionAdapter(CubeSP_DRG_MainSurveyActivity activity) {
		super(activity, R.layout.cubesp_drg_position_view_item);
		surveyActivity = activity;
		itemLayoutId = R.layout.cubesp_drg_position_view_item;
		inflater = LayoutInflater.from(activity);
		// Point names are written as yyyyMMddHHmmss timestamps by StakePointSaver, so the
		// descending comparator puts the newest point at index 0.
		positions = PointLayer.getInstance().getPointList().sortPoints(positionComparator);
	}

	/**
	 * Starts at 0 because it is an int field, so the first row is selected until something else is
	 * chosen; -1 means no selection.
	 */
	private int selectedIndex;
	/**
	 * One listener is shared by all rows and always deletes the point at selectedIndex, not the
	 * row it was clicked on; this only matches because the button is visible on the selected row
	 * alone.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(AppHelper.getCurrentActivity()).setTitle(R.string.cubesp_drg_title_deleteposition)
					.setMessage(R.string.cupesp_drg_msg_deleteposition).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The index is checked again when OK is pressed, since the selection
							// can change while the dialog is open.
							if (selectedIndex >= 0 && selectedIndex < positions.size()) {
								PointLayer.getInstance().removePoint(positions.getPoint(selectedIndex).getRowId(), true);
								// Reloads the layer's points after the removal, then the selection
								// is cleared so no row keeps pointing at the deleted index.
								PointLayer.getInstance().reloadPoints(null, 0, 100);
								selectPosition(-1);
							}
						}
					}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setIcon(R.drawable.menu_icon_3_pressed).create().show();
		}
	};

	Comparator positionComparator = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			int result = 0;
			SurveyPoint p1 = (SurveyPoint) arg0;
			SurveyPoint p2 = (SurveyPoint) arg1;
			String time1 = p1.getPointName();
			String time2 = p2.getPointName();
			// Plain string comparison; with fixed-width yyyyMMddHHmmss names this equals time
			// order, e.g. 20240101120000 sorts after 20231231235959.
			result = time1.compareTo(time2);
			// Negated to give descending order, newest first.
			result *= -1;
			return result;
		}
	};

	/**
	 * Stores the index without any range check; out-of-range values are dealt with by
	 * getSelectedPosition and getView.
	 */
	private void applySelection(int pos, boolean scrollToCurrent) {
		try {
			selectedIndex = pos;
			if (surveyActivity != null) {
				if (scrollToCurrent) {
					// Posted to the list view's message queue so the scroll runs after the current
					// work; the runnable reads selectedIndex when it runs, not pos.
					surveyActivity.mListView.post(new Runnable() {
						@Override
						public void run() {
							surveyActivity.mListView.setSelection(selectedIndex);
						}
					});
				}

				surveyActivity.refreshPointList();
			}

			// Redraws the rows so the highlight and delete button move to the new selection.
			this.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns null whenever the index is -1 or past the end, e.g. after the list has shrunk.
	 */
	public SurveyPoint getSelectedPosition() {
		if (selectedIndex >= 0 && selectedIndex < positions.size())
			return positions.getPoint(selectedIndex);
		else
			return null;
	}

	/**
	 * Wraps around: with 3 points and index 2 the next is 0, and -1 also moves to 0.
	 */
	public void selectNext() {
		if (selectedIndex >= 0 && selectedIndex < positions.size() - 1)
			applySelection(selectedIndex + 1, true);
		else
			applySelection(0, true);
	}

	/**
	 * Wraps backward: index 0 or -1 with 3 points moves to 2; with an empty list the index becomes
	 * -1.
	 */
	public void selectPrevious() {
		if (selectedIndex <= 0 || selectedIndex > positions.size() - 1)
			applySelection(positions.size() - 1, true);
		else
			applySelection(selectedIndex - 1, true);
	}

	/**
	 * Unlike selectNext and selectPrevious, this does not scroll the list view.
	 */
	public void selectPosition(int index) {
		applySelection(index, false);
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	/**
	 * Inflates a row once and keeps its child views in a PositionViewHolder tag; recycled rows
	 * reuse that holder, so only values are rebound here. Any exception is printed and the view is
	 * returned as it is.
	 */
	@Override
	public synchronized View getView(int position, View view, ViewGroup viewGroup) {
		try {
			final PositionViewHolder holder;
			if (view == null) {// cache views
				synchronized ("lock") {
					holder = new PositionViewHolder();
					view = inflater.inflate(itemLayoutId, viewGroup, false);

					holder.positionIdView = (TextView) view.findViewById(R.id.tv_position_id);
					holder.sinceView = (TextView) view.findViewById(R.id.tv_position_SINCE);
					holder.forView = (TextView) view.findViewById(R.id.tv_position_FOR);
					holder.latView = (TextView) view.findViewById(R.id.tv_position_LAT);
					holder.lonView = (TextView) view.findViewById(R.id.tv_position_LON);
					holder.angleView = (TextView) view.findViewById(R.id.tv_position_ANGLE);
					holder.deleteButton = (Button) view.findViewById(R.id.btn_delpt);

					// Each row's delete button gets the same shared listener once, when the row is
					// inflated.
					holder.deleteButton.setOnClickListener(deleteListener);
					view.setTag(holder);
				}
			} else {// re-use views
				holder = (PositionViewHolder) view.getTag();
			}

			// Clears a selection left past the end of the list, e.g. index 4 after the list has
			// shrunk to 3 points.
			if (selectedIndex >= positions.size()) selectedIndex = -1;

			if (selectedIndex == position) {
				view.setBackgroundColor(view.getResources().getColor(R.color.wallet_holo_blue_light));
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				view.setBackgroundColor(Color.WHITE);
				holder.deleteButton.setVisibility(View.GONE);
			}

			// Rows are numbered backward from the list size: with 5 points, row 0 (newest) shows
			// 005 and row 4 shows 001.
			holder.positionIdView.setText(String.format("%03d", positions.size() - position));
			String format = "dd/MM/yyyy HH:mm:ss";
			// When the record times cannot be parsed both time cells are blanked, so a recycled
			// row does not keep an older row's text.
			if (DredgeUtils.parseRecordTimes(positions.getPoint(position), startDate, endDate)) {
				holder.sinceView.setText(DateFormat.format(format, startDate));
				// An end time of -1 marks a record that is still open and is shown as <Currently>.
				holder.forView.setText(endDate.getTime() == -1 ? "<Currently>" : DateFormat.format(format, endDate));
			} else {
				holder.sinceView.setText("");
				holder.forView.setText("");
			}
			// The latitude and longitude cells show the point's getAccuracyE and getAccuracyN
			// values with five decimals.
			holder.latView.setText(String.format("%3.5f", positions.getPoint(position).getAccuracyE()));
			holder.lonView.setText(String.format("%3.5f", positions.getPoint(position).getAccuracyN()));
			holder.angleView.setText(String.format("%3.5f", positions.getPoint(position).getSymbol().getAngle(false)));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

}
