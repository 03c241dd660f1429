/*
 * Keeps an ordered list of survey points in the points field, shows it as a six-column list, and
 * computes the area and perimeter of the polygon they form. Points reach the shared
 * SurveyPointStore's B list from the project's PointLayer in onCreate and from comma-separated
 * files in loadPointsFromFile. The picker and editor screens are launched through
 * startTrackedActivity with request codes 1 to 4, each with its own handler object. Row moves,
 * deletes and the calculation all work on points, and onDestroy empties both store lists.
 */
package com.bratania.tools;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.geo.coordconvert.xyhCoord;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import com.bratania.project.ProjectManager;
import com.bratania.survey.teltanex.EditLinePointActivity;

import app.activity.AppHelper;
import app.map.overlay.MeasureTool;
import project.store.PointRecord;
import app.settings.UnitsConfig;
import text.StringFormat;
import angle.LengthUnit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ToolsAreaCalculateActivity extends CommonListActivity  {
	/**
	 * Working polygon in list order; row positions, Up/Down moves and the area calculation all
	 * index into it.
	 */
	ArrayList<PointRecord> points = new ArrayList<PointRecord>();
	
	/**
	 * Reads the whole file as text, splits it into lines and turns each line with at least four
	 * comma-separated fields (label, northing, easting, height, optional code) into a PointRecord
	 * added to the store's B list. On success it opens the point picker and returns true; an empty
	 * name, a missing file or an I/O error returns false. Example: "P1,100.0,200.0,5.0,TREE" gives
	 * label P1, northing 100, easting 200, height 5 and code TREE.
	 */
	public boolean loadPointsFromFile(String filename)
	{
		if (filename.isEmpty()) return false;
		
		// clear all points
		points.clear();
		
		File file = new File(filename);
		// By here points is already empty, so a missing file still leaves the list cleared.
		if (!file.exists()) return false;
		
		try {
			FileInputStream fi = new FileInputStream(filename);

			byte[] buffer = new byte[1024];
	        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	        int sz;
	        while ((sz = fi.read(buffer)) != -1) {
	            outStream.write(buffer, 0, sz);
	        }
	        fi.close();
	        outStream.close();
	        
	        // Bytes are decoded with the platform default charset.
	        String fileText = new String(outStream.toByteArray());	        
	        // Both CRLF and bare LF line ends split lines.
	        String[] lines = fileText.split("\r?\n");
	        for (int i=0;i<lines.length;++i) {
	        	String[] items = lines[i].split(",");
	        	if (items == null) continue;
	        	// A blank line splits to one empty field and is skipped here, as is any line that
	        	// lacks a height field.
	        	if (items.length<4) continue;
	        	
	        	PointRecord point = new PointRecord();
	        	point.label = items[0];
	        	point.northing = UnitUtils.parseDouble(items[1]);
	        	point.easting = UnitUtils.parseDouble(items[2]);
	        	point.height = UnitUtils.parseDouble(items[3]);
	        	// A fifth field, when present, becomes the code; any further fields are ignored.
	        	if (items.length>4)
	        		point.code = items[4];
	        	SurveyPointStore.getInstance().addPointB(point);	        	
	        }
	        
	        // Opens the picker with request code 1, the same as the Select button.
	        Intent intent=new Intent();
			intent.setClass(this,ToolsAreaCalculateAddPointActivity.class);
			startTrackedActivity(intent,1, new AreaImportPointsHandler(
							this));	
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
		return false;
	}
	
	//对话返回后触发该函数
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Dispatches on the clicked view id; Edit, Up and Down need a selected row and show a toast
	 * when getSelectedPosition returns -1.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch (v.getId()) {
		case R.id.btn_Close:
			finish();
			break;
		case R.id.btn_Select:
			intent=new Intent();
			intent.setClass(this,ToolsAreaCalculateAddPointActivity.class);
			startTrackedActivity(intent,1, new AreaImportPointsHandler(
							this));				
			break;
		case R.id.btn_Edit: {
			int idx = getSelectedPosition();
			if (idx == -1) {
				showToastResource(R.string.toast_select_point_first, 17, false);
				return;
			}
			
			intent=new Intent();
			intent.setClass(this,EditLinePointActivity.class);	
			// Sends the selected point's label and coordinates to the editor with ExistFlag true;
			// its result goes to the handler registered for request code 2.
			intent.putExtra("HeadTitle", this.getString(R.string.title_library_coordinate_point));
			intent.putExtra("ExistFlag", true);		
			PointRecord point = points.get(idx);
			intent.putExtra("str_line_name", point.label);
			intent.putExtra("dbl_point_north", point.northing);
			intent.putExtra("dbl_point_east", point.easting);
			intent.putExtra("dbl_point_orthoelev", point.height);
			startTrackedActivity(intent,2, new AreaEditPointResultHandler(
							this));				
			break;
		}
		case R.id.btn_Delete:
			onButtonDelete();
			break;
		case R.id.btn_Calculate: {
			// A polygon needs at least three vertices; with fewer, a toast is shown and nothing is
			// computed.
			if (points.size()<3) {
				showToastResource(R.string.toast_calculate_area_point_must_more_than_three, 17, false);
				return;
			}
			
			// Each point becomes one vertex in list order, with northing as x, easting as y and
			// height as h.
			MeasureTool measureTool = new MeasureTool();
			for (int i=0;i<points.size();++i) {
				xyhCoord coord = new xyhCoord();
				coord.setDx(points.get(i).northing);
				coord.setDy(points.get(i).easting);
				coord.setDh(points.get(i).height);
				measureTool.addPoint(coord);
			}

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.button_result);
			// Perimeter passes through toDisplayLength once, while the area passes through it
			// twice.
			double perimeter = UnitUtils.toDisplayLength(measureTool.getPerimeter());
			double area = UnitUtils.toDisplayLength(UnitUtils.toDisplayLength(measureTool.getArea()));
			String textviewArea = this.getResources().getString(
					R.string.textview_area);
			String textviewPerimeter = this.getResources().getString(
					R.string.textview_perimeter);
			String beike = "";
			String strArea = "";
			String strPerimeter = "";
			LengthUnit lengthUnit = UnitsConfig.getInstance().getLength();
			// Unit suffixes follow only the length setting: Meter gives m and m^2, every other
			// unit gives ft and ft^2.
			if (lengthUnit == LengthUnit.Meter) {
				strArea = "m^2";
				strPerimeter = "m";
			} else {
				strArea = "ft^2";
				strPerimeter = "ft";
			}
			String msg = "";
			// The Chinese UI adds a line with the raw area times 0.0015, labelled with beike; for
			// example, a raw area of 2000 shows 3.000. Unlike the first area line, this value
			// skips toDisplayLength.
			if (AppHelper.isChineseLanguage()) {
				double mu = measureTool.getArea() * 0.0015;
				beike = "亩";

				// Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
				msg = StringFormat
						.formatWithLocale(Locale.ENGLISH, "\r\n%s%.3f  %s\r\n" +
										"%s%.3f  %s\r\n" +
										"%s%.3f  %s\r\n",
								textviewArea, area, strArea, textviewArea, mu,
								beike, textviewPerimeter, perimeter, strPerimeter);
			} else

				msg = StringFormat
						.formatWithLocale(Locale.ENGLISH, "\r\n%s%.3f %s\r\n" +
										"%s%.3f %s\r\n",
								textviewArea, area, strArea, textviewPerimeter,
								perimeter, strPerimeter);
			dialog.setMessage(msg);
			dialog.setPositiveButton(R.string.button_ok,
					new DismissDialogListener(this));
			dialog.create().show();
		}
		break;
		// Browses from the project path for csv, dat or txt files; the result goes to the request
		// code 3 handler.
		case R.id.btn_Import:
			 intent = new Intent(this, BrowseForFileActivity.class);
			// set RootPath
			ArrayList<String> fileFormatList = new ArrayList<String>();
			fileFormatList.add("*.csv");
			fileFormatList.add("*.dat");
			fileFormatList.add("*.txt");
			intent.putExtra("RootPath", ProjectManager.getInstance().getProjectPath());
			intent.putStringArrayListExtra("FileFormatList", fileFormatList);
			startTrackedActivity(intent, 3, new AreaRootPathHandler(this));					
			break;
		// Opens the editor with ExistFlag false and no coordinates, for a new point under request
		// code 4.
		case R.id.btn_Add:
			intent=new Intent();
			intent.setClass(this,EditLinePointActivity.class);	
			intent.putExtra("HeadTitle", this.getString(R.string.title_library_coordinate_point));
			intent.putExtra("ExistFlag", false);			
			startTrackedActivity(intent,4, new AreaAddPointResultHandler(
							this));		
			break;
		case R.id.btn_Up: {
			int pos = getSelectedPosition();
			if (pos==-1) {
				showToastResource(R.string.toast_select_point_first, 17, false);
				return;
			}
			// swap pos = pos - 1
			if (pos>=0 && pos<points.size()) {
				if (points.size()>1) {
					PointRecord p1 = points.get(pos);
					// Moving the first row up wraps to the last one: with 3 points, pos 0 swaps
					// with index 2, and the selection follows the moved point.
					int i2 = pos-1;
					if (i2 < 0)
						i2 =points.size()-1;
					PointRecord p2 = points.get(i2);
					points.set(pos, p2);
					points.set(i2, p1);
					setSelectedPosition(i2);
				
					// update
					refresh();
				}
			}
		}
			break;
		case R.id.btn_Down: {
			int pos = getSelectedPosition();
			if (pos==-1) {
				showToastResource(R.string.toast_select_point_first, 17, false);
				return;
			}
			// swap pos = pos+1
			if (pos>=0 && pos<points.size()) {
				if (points.size()>1) {
					PointRecord p1 = points.get(pos);
					int i2 = pos+1;
					// Moving the last row down wraps to the first one: with 3 points, pos 2 swaps
					// with index 0.
					if (i2>=points.size()) i2 = 0;
					PointRecord p2 = points.get(i2);
					points.set(pos, p2);
					points.set(i2, p1);
					setSelectedPosition(i2);
				
					// update
					refresh();
				}
			}
		}
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		itemLayoutId = R.layout.data_surveyarea;
		listLayoutId = R.layout.activity_tools_area_calcilate;
		
		super.onCreate(savedInstanceState);
		bindClickListener(R.id.btn_Close);
		bindClickListener(R.id.btn_Select);
		bindClickListener(R.id.btn_Edit);
		bindClickListener(R.id.btn_Delete);
		bindClickListener(R.id.btn_Calculate);
		bindClickListener(R.id.btn_Up);
		bindClickListener(R.id.btn_Down);
		bindClickListener(R.id.btn_Add);
		bindClickListener(R.id.btn_Import);
		
		// Copies every point of the project's point layer into the store's B list while that list
		// is locked under the tag initialUI. The finally block unlocks with the same tag even if a
		// copy throws.
		SyncPointList pointList = PointLayer.getInstance().getPointList();
		try {
			pointList.lock("initialUI");
			for (int i=0;i<pointList.size();++i) {
				SurveyPoint surveyPoint = pointList.getPoint(i);
				PointRecord point = new PointRecord();
				point.label = surveyPoint.getPointName();
				point.northing = surveyPoint.getCoordNorthing();
				point.easting = surveyPoint.getCoordEasting();
				point.height = surveyPoint.getCoordElevation();
				point.code = surveyPoint.getComment();
				SurveyPointStore.getInstance().addPointB(point);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pointList.unlock("initialUI");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both store lists are reached through getInstance and outlive this screen, so they are
		// emptied when it is destroyed.
		SurveyPointStore.getInstance().clearPointsB();
		SurveyPointStore.getInstance().clearPointsA();
	}

	@Override
	protected void deleteAll() {
		points.clear();
		
		refresh();
	}

	@Override
	protected void deleteRow(int position) {
		// Rows after position shift down by one, so their displayed index numbers change.
		points.remove(position);
		
		refresh();
	}

	/**
	 * Builds six strings in the column order of findRowTextViews: index, label, then northing,
	 * easting and height at three decimals in display units, then code. An out-of-range position
	 * gives its index and five empty strings.
	 */
	@Override
	protected ArrayList<String> getRowValues(int position) {
		ArrayList<String> values = new ArrayList<String>();
		if (position>=0 && position<getRowCount()) {
			PointRecord point = points.get(position);
			values.add(position+"");
			values.add(point.label);
			values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(point.northing)));
			values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength( point.easting)));
			values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength( point.height)));
			values.add(point.code);
		} else {
			values.add(position+"");
			values.add("");
			values.add("");
			values.add("");
			values.add("");
			values.add("");
		}
		return values;
	}

	/** Public for the result handlers of this screen (AreaAddPointResultHandler, ...). */
	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public int getSelectedPosition() {
		return super.getSelectedPosition();
	}

	@Override
	protected int getRowCount() {
		return points.size();
	}

	@Override
	protected ArrayList<TextView> findRowTextViews(View row) {
		// The order here must match the value order in getRowValues, one TextView per value.
		ArrayList<TextView> views = new ArrayList<TextView>();
		views.add((TextView) row.findViewById(R.id.seq_no));
		views.add((TextView) row.findViewById(R.id.point_name_temp));
		views.add((TextView) row.findViewById(R.id.coor_x));
		views.add((TextView) row.findViewById(R.id.coor_y));
		views.add((TextView) row.findViewById(R.id.coor_h));
		views.add((TextView) row.findViewById(R.id.code));
		return views;
	}

}
