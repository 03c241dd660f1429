/*
 * Shows a two-column list of one survey point's attributes, with labels on the left and values on
 * the right. The point id, name and source screen come from the launching intent. When the source
 * is ViewDataActivity, the values come from PointRecords.loadDetail as 37 strings. When it is
 * PointLibraryActivity, nine values are read with a direct query on the Point table. The values
 * and labels lists are paired by index: the inner adapter is given the values and reads the labels
 * from the outer field.
 */
package com.bratania.project.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import angle.AngleConverter;
import app.files.SqliteHelper;
import app.project.MainController;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import db.PointRecords;
import text.StringFormat;

public class PointDetailActivity extends GeoBaseActivity{

	private ListView listView=null;
	private long pointId;
	private String pointName;
	private LinearLayout titleBar;
	private LayoutInflater inflater;
	/**
	 * values and labels must have matching order, because each row shows labels.get(i) next to
	 * values.get(i).
	 */
	private List<String> values;
	private List<String> labels;
	private String sourceScreen="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_detail);
		
		Intent intent=getIntent();
		pointName=intent.getStringExtra("str_point_name");
		// The id is -1 when the extra is missing; the check below then leaves the list with no
		// adapter.
		pointId=intent.getLongExtra("lng_point_id",-1);
		// This extra must be present whenever the id is positive, because equals is called on it;
		// only the two screen names checked below fill values.
		sourceScreen= intent.getStringExtra("From");
		
		inflater=LayoutInflater.from(this);
		listView=(ListView) findViewById(R.id.lv_test);
		titleBar = (LinearLayout) findViewById(R.id.title);
		
		findViewById(R.id.button_back).setOnClickListener(new BackButtonListener(this));
		
		// Header row: the view with id l_text gets the title text and r_text gets the value text,
		// matching the label and value columns.
		TextView tv_r_text = (TextView) titleBar.findViewById(R.id.l_text);
		TextView tv_l_text = (TextView) titleBar.findViewById(R.id.r_text);

		tv_r_text.setText(R.string.string_title);
		tv_l_text.setText(R.string.string_value);
		
		if(pointId>0)
		{
			if(sourceScreen.equals("ViewDataActivity"))
			{
				// The full record is added below as 37 strings, in the order the labels expect.
				PointRecords.Detail item = PointRecords.loadDetail(PointDetailActivity.this, MainController.getInstance().getDatabase(), pointId,pointName);
				
				ArrayList<String> contentList = new ArrayList<String>();
				contentList.add(item.name);
				contentList.add(item.code);
				contentList.add(item.latitude);
				contentList.add(item.longitude);
				contentList.add(item.height);
				contentList.add(item.northing);
				contentList.add(item.easting);
				contentList.add(item.elevation);
				contentList.add(item.solutionType);
				contentList.add(item.antennaHeight);
				contentList.add(item.measureType);
				contentList.add(item.hrms);
				contentList.add(item.vrms);
				contentList.add(item.pdop);
				contentList.add(item.hdop);
				contentList.add(item.vdop);
				contentList.add(item.satellites);
				contentList.add(item.age);
				contentList.add(item.baseId);
				contentList.add(item.baseLatitude);
				contentList.add(item.baseLongitude);
				contentList.add(item.baseHeight);
				contentList.add(item.baseNorthing);
				contentList.add(item.baseEasting);
				contentList.add(item.baseElevation);
				contentList.add(item.baseDistance);
				contentList.add(item.date);
				contentList.add(item.time);
				contentList.add(item.tiltAngle);
				contentList.add(item.tiltDirection);
				contentList.add(item.antennaType);
				contentList.add(item.instrument);
				contentList.add(item.serialNumber);
				contentList.add(item.stationId);
				contentList.add(item.correctTransformParam);
				contentList.add(item.networkTransformation);
				contentList.add(item.networkDelayed);
				
				//set values(right list)
				values = contentList;
			
				//set labels(left list)
				String[] labelArray =getResources().getStringArray(R.array.point_detail);
				// Copied into an ArrayList because Arrays.asList is fixed-size and three labels
				// are appended. These pair with the last three values (correctTransformParam,
				// networkTransformation, networkDelayed), so the array must match the preceding
				// values in order.
				List<String> items = new ArrayList<String>(Arrays.asList(labelArray));
				items.add(getString(R.string.correct_transform_param));
				items.add(getString(R.string.string_display_bar_network_transformation));
				items.add(getString(R.string.string_display_bar_network_delayed));
				
				labels = items;
			}
			else if(sourceScreen.equals("PointLibraryActivity"))
			{
				SqliteHelper database=MainController.getInstance().getDatabase();
				
				Cursor cursor = null;
				long ID = pointId;
				String POINTNAME = pointName;
				
				// values that can't be read stay empty
				String name = "";
				String pointCode = "";
				String latitude = "";
				String longitude = "";
				String height = "";
				String northing = "";
				String easting = "";
				String elevation = "";
				String solution = "";
				
				try
				{
					// Without a name, the row is chosen by id among rows whose DeleteSign is 0;
					// with a name, by id and name together. Only the first matching row is read.
					if (POINTNAME == null)
						cursor = database.query("Point", null, "ID = ? and DeleteSign = ?", new String[] {ID + "","0" } , null, null, null);
					else
						cursor = database.query("Point", null, "ID = ? and NAME = ?", new String[] {ID + "", POINTNAME }, null, null, null);
						
					if(cursor != null && cursor.moveToFirst())
					{
						CursorColumns columns = CursorCache.getPositionCursor(cursor);
						
						name = cursor.getString(columns.nameColumn);
						pointCode = cursor.getString(columns.codeColumn);
						latitude = AngleConverter.formatAngle(cursor.getDouble(columns.latitudeColumn), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6);
						longitude = AngleConverter.formatAngle(cursor.getDouble(columns.longitudeColumn), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6);
						// Lengths are converted to display units and printed with three decimals
						// in an English locale, so the separator is always a dot; for example, a
						// converted 12.3456 becomes "12.346".
						height = StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(cursor.getDouble(columns.altitudeColumn)));
						northing = StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(cursor.getDouble(columns.northColumn)));
						easting = StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(cursor.getDouble(columns.eastColumn)));
						elevation = StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(cursor.getDouble(columns.heightColumn)));
						solution = PointRecords.getSolutionText(PointDetailActivity.this, cursor.getInt(columns.coordinateTypeColumn));
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}finally
				{
					if (cursor != null)
						cursor.close();
				}
				
				ArrayList<String> contentList = new ArrayList<String>();
				contentList.add(name);
				contentList.add(pointCode);
				contentList.add(latitude);
				contentList.add(longitude);
				contentList.add(height);
				contentList.add(northing);
				contentList.add(easting);
				contentList.add(elevation);
				contentList.add(solution);
				
				//set values(right list)
				values = contentList;
				
				//set labels(left list)
				String[] labelArray =getResources().getStringArray(R.array.point_simple);
				labels = new ArrayList<String>(Arrays.asList(labelArray));
			}


		// Only values go to the adapter; the labels are read from the outer field by position.
		listView.setAdapter(new PointDetailAdapter(this, R.layout.doublelistitem, values));
		}
	}
	
	/**
	 * Adapter that produces one row per value, with labels.get(position) on the left and the value
	 * on the right.
	 */
	class PointDetailAdapter extends BaseAdapter{
		Context context=null;
		int layoutId=0;
		List<String> items=null;
		
		PointDetailAdapter(Context context,int layoutId,List<String> items){
			this.items=items;
			this.context=context;
			this.layoutId=layoutId;
			// Replaces the activity's inflater field, which getView uses; with this activity as
			// the context, both come from the same context.
			inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given; otherwise inflates layoutId.
			View rightView = convertView;
			if(rightView == null){
				rightView = inflater.inflate(layoutId, parent, false);
			}
			
			TextView lView = (TextView)rightView.findViewById(R.id.l_text);
			TextView rView = (TextView)rightView.findViewById(R.id.r_text);
			
			// If labels is shorter than items, labels.get throws and the error is printed. A
			// recycled row then keeps its old text.
			try {
				lView.setText(labels.get(position));
				rView.setText(items.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			return rightView;
		}
	}
}
