/*
 * Shows a grid menu of survey calculation tools and opens the tool activity that matches the
 * tapped entry. onCreate builds a list of CoordSystemInfo entries, each holding a MenuItemType in
 * fitState, a string resource in mode and an icon in zone. It wraps the list in an
 * ActionItemAdapter and binds that adapter to the grid. onItemClick drops taps that arrive too
 * soon after the last accepted one, asks the adapter for the tapped entry's type, and switches on
 * that type's ordinal to choose which activity to start.
 */
package com.bratania.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.activity.License;
import menu.ActionItemAdapter;
import com.bratania.CAD.ListAddHelper;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;

import java.util.ArrayList;

public class ToolsSurveyCalculateActivity extends GeoBaseActivity implements AdapterView.OnItemClickListener {
	public static final int DEFAULT_VALUE = 0;

	private GridView gridView = null;
	private ActionItemAdapter menuAdapter = null;
	
	/**
	 * 上次按下的时间，防止按钮重复响应
	 */
	private long lastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_library);
		
		this.setTextOrButtonText(R.id.TextView_header, getString(R.string.string_tools_survey_calculate));//测量计算

		this.gridView = (GridView)findViewById(R.id.gridview);
		ArrayList<CoordSystemInfo> itemList = new ArrayList<CoordSystemInfo>();
		CoordSystemInfo info = null;
		
		itemList.clear();
		//测量计算：方位角/距离
		info = new CoordSystemInfo();
		info.fitState = MenuItemType.MENU_TYPE_TOOLS_AZIMUTH_DIST;
		info.mode = R.string.main_menu_tools_azimuth_dist;
		info.zone = R.drawable.x_orientation_distance;
		// The object returned by ListAddHelper.addItem becomes the next entry, and each block
		// below overwrites fitState, mode and zone on that returned object.
		info = ListAddHelper.addItem(itemList, info);
		//测量计算：偏角/距离
		info.fitState = MenuItemType.MENU_TYPE_TOOLS_ANGLE_OFFSET;
		info.mode = R.string.main_menu_tools_angle_offset;
		info.zone = R.drawable.x_deflection_distance;
		info = ListAddHelper.addItem(itemList, info);

		//测量计算：空间距离
		info.fitState = MenuItemType.MENU_TYPE_TOOLS_DISTANCE;
		info.mode = R.string.main_menu_tools_distance;
		info.zone = R.drawable.x_space_distance;
		info = ListAddHelper.addItem(itemList, info);
		
		//测量计算：交会角
		info.fitState = MenuItemType.MENU_TYPE_TOOLS_INTERSECT_ANGLE;
		info.mode = R.string.main_menu_tools_interstect_angle;
		info.zone = R.drawable.x_two_line_intersect_angle;
		info = ListAddHelper.addItem(itemList, info);
		
		//测量计算：四点坐标计算
		info.fitState = MenuItemType.MENU_TYPE_TOOLS_COORD_CALCULATE_4PT;
		info.mode = R.string.main_menu_tools_coord_calculate_4pt;
		info.zone = R.drawable.x_four_known_point;
		info = ListAddHelper.addItem(itemList, info);

		//测量计算：两点两条直线计算
		info.fitState = MenuItemType.MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2LINE;
		info.mode = R.string.main_menu_tools_coord_calculate_2pt_2ine;
		info.zone = R.drawable.x_twopoint_twoline;
		info = ListAddHelper.addItem(itemList, info);

		//测量计算：两点两个角度计算
		info.fitState = MenuItemType.MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2ANGLE;
		info.mode = R.string.main_menu_tools_coord_calculate_2pt_2angle;
		info.zone = R.drawable.x_twopoint_twoangle;
		info = ListAddHelper.addItem(itemList, info);

		//测量计算：两点及直线角度计算
		info.fitState = MenuItemType.MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_LINE_ANGLE;
		info.mode = R.string.main_menu_tools_coord_calculate_2pt_line_angle;
		info.zone = R.drawable.x_twopoint_line_angle;
		info = ListAddHelper.addItem(itemList, info);

		//测量计算：单点与直线夹角计算
		info.fitState = MenuItemType.MENU_TYPE_TOOLS_COORD_CALCULATE_PT_LINE_ANGLE;
		info.mode = R.string.main_menu_tools_coord_calculate_pt_line_angle;
		info.zone = R.drawable.x_onepoint_line_angle;
		info = ListAddHelper.addItem(itemList, info);
		
		//测量计算：添加随机点
		info.fitState = MenuItemType.MENU_TYPE_TOOLS_ADDRANDOMPOINTS;
		info.mode = R.string.main_menu_tools_addrndpoints;
		info.zone = R.drawable.x_addrndpoints;
		// The last fixed entry is added straight to the list instead of through ListAddHelper.
		itemList.add(info);
		
		//测量计算：点位平均
		if (License.isVersionAtLeast(5)) {
			CoordSystemInfo averageInfo = new CoordSystemInfo();
			averageInfo.fitState = MenuItemType.MENU_TYPE_TOOLS_POINTAVERAGING;
			averageInfo.mode = R.string.title_cogopointaveraging;
			averageInfo.zone = R.drawable.x_point_averaging;
			itemList.add(averageInfo);
		}
				
		// 适配器创建失败时不绑定列表
		boolean adapterCreated;
		// If the adapter constructor throws, menuAdapter stays null and the grid gets neither an
		// adapter nor this click listener, so the grid never calls onItemClick with a null
		// adapter.
		try {
			this.menuAdapter = new ActionItemAdapter(this, itemList);
			adapterCreated = true;
		} catch (Exception e) {
			adapterCreated = false;
		}
		if (adapterCreated) {
			this.gridView.setAdapter(this.menuAdapter);
			this.gridView.setOnItemClickListener(this);
		}
		
		View closeBtn = findViewById(R.id.button_jiaozhun_close1);
		SurveyCloseListener surveyClose = new SurveyCloseListener(this);
		closeBtn.setOnClickListener(surveyClose);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		// Taps that come less than 1200 ms after the last accepted tap are dropped. lastClickTime
		// moves only when a tap is accepted. For example, taps at 10000, 10500 and 11300 ms give
		// durations of 10000 (accepted), 500 (dropped, reference stays 10000) and 1300 (accepted).
		// A zero or negative duration, such as after a clock change, is accepted.
		long clickTime = System.currentTimeMillis();
		long duration = clickTime - this.lastClickTime;
		boolean ignoreClick;
		if ((0 < duration) && (duration < 1200)) {
			ignoreClick = true;
		} else {
			this.lastClickTime = clickTime;
			ignoreClick = false;
		}

		if (ignoreClick) {
			return;
		}

		// A position the adapter cannot map to a type returns null, and the tap is ignored.
		MenuItemType infoType = this.menuAdapter.getItemType(position);
		
		if (null == infoType) {
			return;
		}

		// 按菜单项类型的序号选择要打开的界面
		switch (infoType.ordinal()) {
		case 91: //测量计算：方位角/距离
			intent = new Intent(this, ToolsAzimuthAngleActivity.class);
			break;
		case 92:	//测量计算：偏角/距离
			intent = new Intent(this, ToolsOffSetAngleActivity.class);
			break;
		case 93:
			// 工具>>测量计算>>空间距离
			intent = new Intent(this, ToolsSpaceDistanceActivity.class);
			break;
		case 94:
			// 工具>>测量计算>>交会角
			intent = new Intent(this, ToolsIncludedAngleActivity.class);
			break;
		case 95:
			// 工具>>测量计算>>面积计算
			intent = new Intent(this, ToolsAreaCalculateActivity.class);
			break;
		case 121: //四点坐标计算
			intent = new Intent(this, ToolsFourKnownPointCalculateActivity.class);
			break;
		case 122:	//两点计算
			intent = new Intent(this, ToolsTwoPointCalculateActivity.class);
			break;
		case 123: //隐蔽点测量
			intent = new Intent(this, HiddenPointForwardIntersectionActivity.class);
		    break;
		case 124:
			intent = new Intent(this, PolarPointCalculateActivity.class);
		    break;
		case 125: //单点与直线夹角计算
			intent = new Intent(this, ToolsOnePointLineAngleCalculateActivity.class);
		    break;
		case 127:
			intent = new Intent(this, ToolsAddRandomPointsActivity.class);
			break;
		case 128:
			//点位平均
			intent = new Intent(this, ToolsAveragedPoint.class);
			// The tool is opened with a "Mode" extra of 0.
			intent.putExtra("Mode", 0);
			break;
		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}
}
