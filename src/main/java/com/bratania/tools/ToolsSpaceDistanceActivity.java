/*
 * Collects two points from text boxes, GPS, a point library or a CAD pick, then computes the plane
 * and 3D distance, coordinate deltas, bearing and slope between them. Pickers are started with
 * request codes 1 to 4. onActivityResult writes the returned east, north and height into the start
 * boxes for codes 1 and 3, or into the end boxes for codes 2 and 4. OnBtnCalculateClick reads the
 * six boxes, applies a scale that depends on LicenseState.currentState(), and hands the filled
 * SpaceDistanceResult to ToolsSpaceDistanceResultActivity as JSON under the "params" extra. The
 * EditText fields are set by ButterKnife.bind in onCreate, so every handler needs onCreate to have
 * run first.
 */
package com.bratania.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.calibration.fragment.EditTextUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.CorrectBundleHelper;
import com.bratania.survey.SelectPtOnCADViewActivity;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.LicenseState;
import app.files.GeoMath;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import mathutil.PowerMath;
import text.StringFormat;

import java.util.Locale;

//功能:三维距离测量工具
@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class ToolsSpaceDistanceActivity extends GeoBaseActivity
{
    // Start point boxes: Coord1 is east, Coord2 north and Coord3 height, in the order
    // OnBtnCalculateClick reads them; the edP2 fields hold the end point in the same order.
    @BindView(R.id.editText_P1_Coord1) EditText edP1Coord1;
    @BindView(R.id.editText_P1_Coord2) EditText edP1Coord2;
    @BindView(R.id.editText_P1_Coord3) EditText edP1Coord3;
    @BindView(R.id.editText_P2_Coord1) EditText edP2Coord1;
    @BindView(R.id.editText_P2_Coord2) EditText edP2Coord2;
    @BindView(R.id.editText_P2_Coord3) EditText edP2Coord3;

	// Copies the current GPS solution into one point's boxes: 1 selects the start boxes and any
	// other value selects the end boxes. The solution is locked and read inside try, so endTrace
	// in finally runs even if reading throws. The coordinate is copied before validity is known,
	// but it is used only when isSolutionValid was true; otherwise a toast is shown and the boxes
	// stay unchanged.
	private void fillCoordsFromGps(int targetCoordGroup)
	{
        final SessionHandle sh = SolutionManager.getSharedInstance();
		boolean bExecSuccess = false;
		CoordHolder ch = null;
		try
		{
			SolutionManager sol = ((SolutionManager) sh).lockWithTrace("OnClickGetGPSPoint()");
			bExecSuccess = sol.isSolutionValid();
			ch = sol.copyXyzCoordinate(null);//把当前的解拷到CoordHolder
		}
		finally
		{
			((SolutionManager) sh).profiler.endTrace("OnClickGetGPSPoint()");
		}
		if( !bExecSuccess )
		{
			showToastResource( R.string.toast_communication_not_connected_checked, Gravity.CENTER, false );
			return;
		}
		//把前面的GPS点放到编辑框里去
		String strValue1 = UnitUtils.formatLength(ch.getX());
		String strValue2 = UnitUtils.formatLength(ch.getY());
		String strValue3 = UnitUtils.formatLength(ch.getH());
		if( targetCoordGroup == 1 )
		{
			edP1Coord1.setText(strValue1);
			edP1Coord2.setText(strValue2);
			edP1Coord3.setText(strValue3);
		}
		else
		{
			edP2Coord1.setText(strValue1);
			edP2Coord2.setText(strValue2);
			edP2Coord3.setText(strValue3);
		}

	}

	//点按钮 -- 从GPS获取终点坐标
	@SuppressWarnings("unused")
	@OnClick
	void OnBtnEndFromGPSClicked()
	{
		fillCoordsFromGps(2);
	}

	//点按钮 -- 从点库获取终点坐标
	@SuppressWarnings("unused")
	@OnClick
	void OnBtnEndFromLib()
	{
		// 打开“选点库”界面
		if(AppHelper.isModeAlt() ) //NewPointListActivity
		{
			// Both branches ask the library for the same selection mode and use request code 2,
			// which onActivityResult maps to the end-point boxes.
			PointSelectMode flag = PointSelectMode.SelectPtRetENZAndLLH;

			//建立对点库的引用
			MainController mgr = MainController.getInstance();
			// The active MainController is registered under a fresh UUID name, and only that name
			// travels in the Intent, under the key GlobalObjRefOfActivePrj.
			GlobalObjRefsMgr refsmgr = GlobalObjRefsMgr.requireInstance();
			String refname = refsmgr.addWithUuid(mgr);        // 把引用信息在"全局变量引用管理器"中注册
			try
			{
				Intent intent = new Intent(this, NewPointListActivity.class);
				intent.putExtra("GlobalObjRefOfActivePrj", refname);
				intent.putExtra("PointLibraryFlag", flag.getCode());
				intent.putExtra("HideSelFromCAD", false);
				intent.putExtra("ExtraParam", "");
				startActivityForResult(intent, 2);
			}
			catch (Exception ex)
			{
				// A failure to start the activity is logged together with the registered name, and
				// no message is shown to the user.
				ExceptionLogger.logError(ex, refname);
			}
		}
		else
		{
			// Outside the alternate mode, the older library screen is opened; the same flag is
			// handed to CorrectBundleHelper with the key PointLibraryFlag.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			PointSelectMode flag = PointSelectMode.SelectPtRetENZAndLLH;
			CorrectBundleHelper.putIndexAndExtras(flag, bundle, "PointLibraryFlag", intent, bundle);
			intent.setClass(this, Old_PointLibraryActivity.class);
			startActivityForResult(intent, 2);       // 系统自动调用该对象的"onActivityResult"函数
		}
	}

	//点按钮 -- 退出
	@SuppressWarnings("unused")
	@OnClick
	void  OnBtnExitClick()
	{
		finish();  //退出
	}

	//点按钮 -- 从CAD数据中获取起点坐标
	@SuppressWarnings("unused")
	@OnClick
	void OnBtnPickFromCAD1Clicked()
	{
		// The request codes passed here, 3 for the start point and 4 for the end point, are the
		// ones onActivityResult routes to the start and end boxes.
		SelectPtOnCADViewActivity.startWithOptions(this, 3, null, null);
	}

	//点按钮 -- 从CAD数据中获取终点坐标
	@SuppressWarnings("unused")
	@OnClick
	void OnBtnPickFromCAD2Clicked()
	{
		SelectPtOnCADViewActivity.startWithOptions(this, 4, null, null);
	}

	//点按钮 -- 从GPS获取起点坐标
	@SuppressWarnings("unused")
	@OnClick
	void  OnBtnStartFromGPSClicked()
	{
		fillCoordsFromGps(1);
	}
	
	//点按钮 -- 从点库获取起点坐标
	@SuppressWarnings("unused")
	@OnClick
	void OnBtnStartFromLibClicked()
	{
		//打开“选点库”界面
		if(AppHelper.isModeAlt() ) //NewPointListActivity
		{
			// Same as OnBtnEndFromLib except for request code 1, which fills the start-point
			// boxes.
			PointSelectMode flag = PointSelectMode.SelectPtRetENZAndLLH;
			//建立对点库的引用
			MainController mgr = MainController.getInstance();
			GlobalObjRefsMgr refsmgr = GlobalObjRefsMgr.requireInstance();
			String refname = refsmgr.addWithUuid(mgr);        // 把引用信息在"全局变量引用管理器"中注册
			try
			{
				Intent intent = new Intent(this, NewPointListActivity.class);
				intent.putExtra("GlobalObjRefOfActivePrj", refname);
				intent.putExtra("PointLibraryFlag", flag.getCode());
				intent.putExtra("HideSelFromCAD", false);
				intent.putExtra("ExtraParam", "");
				startActivityForResult(intent, 1);
			}
			catch (Exception ex)
			{
				ExceptionLogger.logError(ex, refname);
			}
		}
		else
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			PointSelectMode flag = PointSelectMode.SelectPtRetENZAndLLH;
			CorrectBundleHelper.putIndexAndExtras(flag, bundle, "PointLibraryFlag", intent, bundle);
			intent.setClass(this, Old_PointLibraryActivity.class);
			startActivityForResult(intent, 1);         // 系统自动调用该对象的"onActivityResult"函数
		}
	}

	// Handles results from both library screens and the CAD picker the same way: all four request
	// codes read the same three extras. Any other code, a result other than RESULT_OK, or a null
	// Intent leaves the boxes unchanged.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)//启动CAD或者选点后,会调用该函数,第一个为请求号,第二个为返回请求,data带结果数据
	{
		/*************************************************************************
		 功能：接收从对话框返回的数据
		 *************************************************************************/
		super.onActivityResult(requestCode, resultCode, data);

		if( data == null )
			return;

		//判断requestCode和RESULT_OK,判断返回的结果
		if( (requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 4) && resultCode == RESULT_OK )
		{
			// 取出选点库中的坐标信息
			double dX = data.getDoubleExtra("dbl_point_east", 0);
			// A missing extra reads as 0, so a result without a height puts the formatted value of
			// 0 into the height box.
			double dY = data.getDoubleExtra("dbl_point_north", 0);
			double dZ = data.getDoubleExtra("dbl_point_orthoelev", 0);

			String strValue1 = UnitUtils.formatLength(dX);
			String strValue2 = UnitUtils.formatLength(dY);
			String strValue3 = UnitUtils.formatLength(dZ);

			// 显示在编辑框中
			if( requestCode == 1 || requestCode == 3 )
			{
				edP1Coord1.setText(  strValue1 );
				edP1Coord2.setText(  strValue2 );
				edP1Coord3.setText(  strValue3 );
			}
			else
			{
				edP2Coord1.setText( strValue1 );
				edP2Coord2.setText( strValue2 );
				edP2Coord3.setText( strValue3 );
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Binding must come after setContentView, because the layout has to be inflated before the
		// EditText fields and click handlers can be found in the decor view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_spacedistance);
		ButterKnife.bind(this, getWindow().getDecorView());
	}

	// Reads both points and builds the result. East and north of both points are required, while a
	// blank height counts as 0. Deltas run from start to end: with start east 100 and end east
	// 130, deltaE is 30.
	@SuppressWarnings("unused")
	@OnClick
	void OnBtnCalculateClick()
	{
		//获取编辑框中的字符文本
		String szE1 = EditTextUtils.readTrimmed(edP1Coord1);
		String szN1 = EditTextUtils.readTrimmed(edP1Coord2);

		String szZ1 = EditTextUtils.readTrimmed(edP1Coord3);
		String szE2 = EditTextUtils.readTrimmed(edP2Coord1);
		String szN2 = EditTextUtils.readTrimmed(edP2Coord2);
		String szZ2 = EditTextUtils.readTrimmed(edP2Coord3);

		if(szE1.equals("") || szN1.equals("") || szE2.equals("") || szN2.equals("")) //检查是否输入了东北坐标,高程不输入也没事,作为0处理即可
		{
			showToastResource( R.string.toast_point_not_setting, Gravity.NO_GRAVITY, false );
			return;
		}

		if(szZ1.equals(""))
			szZ1 = "0";

		if(szZ2.equals(""))
			szZ2 = "0";

		//填充结果对象
		ToolsSpaceDistanceResultActivity.SpaceDistanceResult result = new ToolsSpaceDistanceResultActivity.SpaceDistanceResult();
		result.p1East = UnitUtils.parseUnitInput(szE1);
		result.p1North = UnitUtils.parseUnitInput(szN1);
		result.p1Height = UnitUtils.parseUnitInput(szZ1);
		result.p2East = UnitUtils.parseUnitInput(szE2);
		result.p2North = UnitUtils.parseUnitInput(szN2);

		// The end height is kept in a local because SpaceDistanceResult has no field for it; only
		// deltaZ carries it forward.
		double zEnd = UnitUtils.parseUnitInput(szZ2);

		result.deltaE = result.p2East - result.p1East;
		result.deltaN = result.p2North - result.p1North;
		result.deltaZ = zEnd - result.p1Height;
		// The bearing uses the unscaled plane coordinates, and none of the scale branches below
		// adjusts it.
		result.direction = GeoMath.bearing(result.p1East, result.p1North, result.p2East, result.p2North);

		// rootOfPowerSum receives deltaN with exponent 2.0 plus the already squared deltaE; the 3D
		// call passes deltaZ the same way, on top of both squared plane deltas.
		result.distance2D = PowerMath.rootOfPowerSum( result.deltaN, 2.0, Math.pow(result.deltaE, 2.0) );
		result.distance3D = PowerMath.rootOfPowerSum( result.deltaZ, 2.0, Math.pow(result.deltaE, 2.0) + Math.pow(result.deltaN, 2.0) );

		//根据不同的模式给出不同的提示和结果计算
		result.infoText = "";
        // Only states 2 and 3 change the numbers; any other state keeps the grid values and sets a
        // fixed note.
        switch (LicenseState.currentState())
        {
		case 2://检查四参数,True用四参数计算
		{
			CoordinateSystem_FourParameter sev_four;
			sev_four = CoordinateSystemManager.getInstance().getSettings().getFourPar2();//获取四参数
			boolean bFourParActive = sev_four.getBUse();
			// With the four-parameter setting in use, the distances stay as computed and only the
			// note shows its scale and the scale's inverse.
			if(bFourParActive)//使用的是四参数的话,结果不用处理,只是需要提示下四参数的估计比例尺
			{
				//计算比例尺
				double dScale = sev_four.getDCk();//获取四参数比例尺
				result.infoText = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.distinfo_4par1) + "\r\n" + getString(R.string.distinfo_4par2), dScale, 1.0/dScale );
			}
			else
			{
				//否则使用投影参数
				double dTK = CoordinateSystemManager.getInstance().getSettings().getProjectPar2().getDTK();//当前比例尺
				// A scale near zero is replaced by 1, so the divisions by dTK below never divide
				// by zero.
				if( Math.abs(dTK) < 1e-6 )
					dTK = 1;
				double dGaoChengGuiJi = CoordinateSystemManager.getInstance().getSettings().getProjectPar2().getDProjectionHeight();//高程归基

				// When the scale is effectively 1 but a projection height is set, nothing is
				// rescaled; the note shows that height in display units.
				if( Math.abs(dTK-1) < 1e-7 && Math.abs(dGaoChengGuiJi) > 1e-6 ) //有高程归基,而且比例尺还是1了,那么只能计算并提示
				{
					result.infoText = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.distinfo_unitscalehgtprj1) + "\r\n" + getString(R.string.distinfo_unitscalehgtprj2) + "\r\n" + getString(R.string.distinfo_unitscalehgtprj3), UnitUtils.toDisplayLength(dGaoChengGuiJi) );
				}
				else //否则按投影比例尺计算并提示
				{
					//投影比例尺模式计算提示
					result.infoText = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.distinfo_nounitscaleinvprj1) + "\r\n" + getString(R.string.distinfo_nounitscaleinvprj2), 1.0/dTK );
					// Deltas and plane distance are divided by the scale: dTK 0.9996 turns a
					// distance2D of 100 into about 100.04. deltaZ is left as it is, so distance3D
					// is rebuilt from deltaZ and the scaled plane distance rather than being
					// scaled itself.
					result.deltaE *= 1.0/dTK;
					result.deltaN *= 1.0/dTK;
					result.distance2D *= 1.0/dTK;
					result.distance3D = PowerMath.rootOfPowerSum( result.deltaZ, 2.0, Math.pow(result.distance2D, 2.0) );
				}
			}
		}
			break;
		case 3://使用工程比例尺
		{
			//考虑比例尺
			double dTK = ProjectManager.getInstance().getTsGroundToGridSf();//当前比例尺
			String sz = getString(R.string.distinfo_ts1) + "\r\n" + getString(R.string.distinfo_ts2) + "\r\n" + getString(R.string.distinfo_ts3);
			result.infoText = StringFormat.formatWithLocale(Locale.ENGLISH, sz, dTK, 1.0/dTK );

			result.deltaE *= 1.0/dTK;
			result.deltaN *= 1.0/dTK;
			result.distance2D *= 1.0/dTK;
			result.distance3D = PowerMath.rootOfPowerSum( result.deltaZ, 2.0, Math.pow(result.distance2D, 2.0) );
            break;
		}
		default:
			result.infoText = getString(R.string.distinfo_unkmode);
			break;
        }
		// Slope stays 0 when either value is zero, which also keeps a distance2D of 0 from
		// becoming a divisor; deltaZ 2 over distance2D 40 gives 5.0 percent.
		result.slopePercent = 0.0;
		if(result.deltaZ != 0.0 && result.distance2D != 0.0)
			result.slopePercent = (result.deltaZ/result.distance2D)*100.0;

		//启动一个显示窗口
		Intent it = new Intent(this, ToolsSpaceDistanceResultActivity.class);

		//传递参数
		GsonBuilder builder = new GsonBuilder();
		// Only @Expose fields are written, under their @SerializedName keys, and the result screen
		// reads them back with the same class.
		Gson gson = builder.excludeFieldsWithoutExposeAnnotation().serializeNulls().setPrettyPrinting().create();
		String serialized = gson.toJson(result);
		it.putExtra("params", serialized);
		startActivity(it);
	}
}
