/*
 * Computes the angle between two lines, each given by two points typed as North/East text, and
 * shows it in a result dialog. Each of the four point slots can be filled by hand, from the point
 * library through fillFromLibrary, or from the current receiver solution through fillFromGps. A
 * library pick comes back through onActivityResult with the slot number as request code. onClick
 * maps each button to its slot number 1 to 4, and the calculate button runs
 * calculateIncludedAngle. That method reads only the North and East fields; the height fields are
 * filled but never read here.
 */
package com.bratania.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import angle.AngleConverter;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.CorrectBundleHelper;
import com.bratania.setting.correct.IntentExtras;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import text.StringFormat;

import java.util.Locale;

//交会角
public class ToolsIncludedAngleActivity extends GeoBaseActivity {
    /**
     * Builds the vectors point1 − point2 and point3 − point4, turns each into a bearing in degrees
     * measured from North towards East, and reports the absolute difference of the two bearings.
     * Example: point1 N=10 E=0 with point2 N=0 E=0 gives bearing 0, and point3 N=0 E=10 with
     * point4 N=0 E=0 gives bearing 90, so the dialog shows 90°.
     */
    private void calculateIncludedAngle() {
        double North_point1;
        double East_point1;
        double North_point2;
        double East_point2;
        double North_point3;
        double East_point3;
        double North_point4;
        double East_point4;
        String sn=readText(R.id.editText_North1);
        String se=readText(R.id.editText_East1);
        String sn1=readText(R.id.editText_North2);
        String se1=readText(R.id.editText_East2);
        String sn2=readText(R.id.editText_North3);
        String se2=readText(R.id.editText_East3);
        String sn3=readText(R.id.editText_North4);
        String se3=readText(R.id.editText_East4);
        // All eight North/East fields must be non-empty; if any one is blank, a toast is shown and
        // nothing is computed.
        if((!sn.isEmpty())&&(!se.isEmpty())&&(!sn1.isEmpty())&&(!se1.isEmpty())&&(!sn2.isEmpty())&&(!se2.isEmpty())&&(!sn3.isEmpty())&&(!se3.isEmpty()))
        {    AlertDialog.Builder builder = new AlertDialog.Builder(this);
             builder.setTitle(R.string.button_result);
             double lianjiao[]=new double[1];
            // Only coordinate differences feed atan2, which is scale-free, so the length unit
            // parseUnitInput returns does not change the angle.
            North_point1=UnitUtils.parseUnitInput(sn);
            East_point1=UnitUtils.parseUnitInput(se);
            North_point2=UnitUtils.parseUnitInput(sn1);
            East_point2=UnitUtils.parseUnitInput(se1);
            North_point3=UnitUtils.parseUnitInput(sn2);
            East_point3=UnitUtils.parseUnitInput(se2);
            North_point4=UnitUtils.parseUnitInput(sn3);
            East_point4=UnitUtils.parseUnitInput(se3);
            double dx1=North_point1-North_point2;
            double dy1=East_point1-East_point2;
            double dx2=North_point3-North_point4;
            double dy2=East_point3-East_point4;
            // If either pair of points coincides within 1e-6, that line has no direction, so the
            // result is reported as 0 instead of taking a bearing of a zero vector.
            if(Math.abs(dx1)<0.000001&&Math.abs(dy1)<0.000001){
                lianjiao[0]=0;
            }else if(Math.abs(dx2)<0.000001&&Math.abs(dy2)<0.000001){
                lianjiao[0]=0;
            }else{
                // atan2 gets the East difference first and the North difference second, so the
                // angle is a bearing from North rather than the mathematical angle from the x
                // axis.
                double angle1= Math.atan2(dy1, dx1);
                double angle2= Math.atan2(dy2, dx2);
                angle1= angle1*180/Math.PI;
                angle2= angle2*180/Math.PI;//计算象限角
                // Maps atan2's (-180, 180] degree range onto [0, 360): -90 becomes 270, and an
                // exact 0 first becomes 360 and is then brought back to 0 by the next check.
                if(angle1<0.000001){
                    angle1+=360;
                }
                if(angle1>=360){
                    angle1-=360;
                }
                if(angle2<0.000001){
                    angle2+=360;
                }
                if(angle2>=360){
                    angle2-=360;
                }
                // The result lies in [0, 360) and is not folded to an acute value; bearings 350
                // and 10 give 340, not 20.
                lianjiao[0]=Math.abs(angle1-angle2);
            }
            // The angle is written as degrees-minutes-seconds by AngleConverter, with 6 passed as
            // the precision argument.
            builder.setMessage(getResources().getString(R.string.textview_transection_angle)
                    + AngleConverter.formatAngle(lianjiao[0],AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS,6)+"\r\n");
            // The OK button only closes the dialog; no field is changed.
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
            });
            builder.create().show();
        }
        else {
            // Reached when at least one of the eight North/East fields is empty.
            showToastResource(R.string.toast_point_not_setting,0,false);
        }
    }

    // Library和activity通讯
    private void fillFromLibrary(int db_num) {
        // Opens a point picker whose chosen point comes back to onActivityResult with db_num as
        // the request code. In the alternate mode, the active project controller is registered in
        // GlobalObjRefsMgr under a UUID key. That key is passed in the intent so the list activity
        // can reach the project. Any exception while starting is logged together with that key.
        if( AppHelper.isModeAlt() ) {
            // 新的选点方式
            PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
            MainController prjCtrlr = MainController.getInstance();
            GlobalObjRefsMgr mgr = GlobalObjRefsMgr.requireInstance();
            final String prjRef = mgr.addWithUuid(prjCtrlr);

            try {
                Intent it = new Intent(this, NewPointListActivity.class);

                it.putExtra("GlobalObjRefOfActivePrj", prjRef);
                it.putExtra("PointLibraryFlag", mode.getCode());
                it.putExtra("HideSelFromCAD", false);
                it.putExtra("ExtraParam", "");

                // A request code of 0 starts the list without waiting for a result; every button
                // on this screen passes 1 to 4, so the for-result branch is the one used.
                if( db_num != 0 ) {
                    startActivityForResult(it, db_num);
                }
                else {
                    startActivity(it);
                }
            }
            catch(Exception e) {
                ExceptionLogger.logError(e, prjRef);
            }
        }
        else {
            // In the legacy path, CorrectBundleHelper stores the select mode under
            // "PointLibraryFlag", and the library is always started for a result, even when db_num
            // is 0.
            Intent my_intent = new Intent();
            Bundle my_bundle = new Bundle();
            PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;

            CorrectBundleHelper.putIndexAndExtras(
                    mode, my_bundle, "PointLibraryFlag", my_intent, my_bundle
            );

            my_intent.setClass(ToolsIncludedAngleActivity.this, Old_PointLibraryActivity.class);
            startActivityForResult(my_intent, db_num);
        }
    }

    // 从接收机获得点并且填充到activity中
    private void fillFromGps(int gps_num1) {
        boolean solValid;
        CoordHolder coord;

        // The validity flag and an XYZ copy are read while the solution manager's trace lock is
        // held. The unlock sits in finally, so the lock is released before any UI work and also
        // when a read throws. Only the copies are used after that.
        final SessionHandle handle = SolutionManager.getSharedInstance();

        try {
            SolutionManager m = ((SolutionManager) handle).lockWithTrace("OnClickGetGPSPoint()");
            solValid = m.isSolutionValid();
            coord = m.copyXyzCoordinate(null);
        }
        finally {
            ((SolutionManager) handle).traceLock.unlockWithTrace("OnClickGetGPSPoint()");
        }

        // 判断接收机是否连接
        if(solValid) {
            // X fills North, Y fills East and H fills Height. Each value is converted to display
            // length and written with three decimals in English locale, so the decimal separator
            // is always a dot whatever the device locale.
            String _Text_gps1 = StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f", UnitUtils.toDisplayLength(coord.getX()));
            String _Text_gps2 = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getY()));
            String _Text_gps3 = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getH()));
            // A gps_num1 outside 1 to 4 still formats the values but writes nothing.
            if(gps_num1==1) {
                setTextOrButtonText(R.id.editText_North1, _Text_gps1);
                setTextOrButtonText(R.id.editText_East1, _Text_gps2);
                setTextOrButtonText(R.id.editText_Height1, _Text_gps3);
            }
            if(gps_num1==2) {
                setTextOrButtonText(R.id.editText_North2, _Text_gps1);
                setTextOrButtonText(R.id.editText_East2, _Text_gps2);
                setTextOrButtonText(R.id.editText_Height2,_Text_gps3);
            }
            if(gps_num1==3) {
                setTextOrButtonText(R.id.editText_North3, _Text_gps1);
                setTextOrButtonText(R.id.editText_East3, _Text_gps2);
                setTextOrButtonText(R.id.editText_Height3,_Text_gps3);
            }
            if(gps_num1==4) {
                setTextOrButtonText(R.id.editText_North4, _Text_gps1);
                setTextOrButtonText(R.id.editText_East4, _Text_gps2);
                setTextOrButtonText(R.id.editText_Height4,_Text_gps3);
            }
        }
        else //如果手簿没有连接
        {
            // Shown when the current solution is not valid; no field is touched.
            showToastResource(R.string.toast_communication_not_connected_checked, Gravity.CENTER, false);
        }
    }

    // 接收从Library或CAD传来的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent or any result code other than RESULT_OK leaves every field unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (data==null)
            return;
        if(resultCode==Activity.RESULT_OK) // 如果从点库中获取值，将点的东北高赋值给对应的editText
        {
            // Missing extras default to 0, which fills the slot with 0.000.
            double dE = IntentExtras.getDoubleExtra(data, "dbl_point_east", 0.000);
            double dN = IntentExtras.getDoubleExtra(data, "dbl_point_north", 0.000);
            double dH = IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0.000);
            String _Text1=StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",dN);
            String _Text2=StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",dE);
            String _Text3=StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",dH);
            // Request codes 1 to 4 are the slot numbers passed to fillFromLibrary by onClick.
            if(requestCode==1) {
                setTextOrButtonText(R.id.editText_North1, _Text1);
                setTextOrButtonText(R.id.editText_East1, _Text2);
                setTextOrButtonText(R.id.editText_Height1, _Text3);
            }
            if(requestCode==2) {
                setTextOrButtonText(R.id.editText_North2, _Text1);
                setTextOrButtonText(R.id.editText_East2, _Text2);
                setTextOrButtonText(R.id.editText_Height2,_Text3);
            }
            if(requestCode==3) {
                setTextOrButtonText(R.id.editText_North3, _Text1);
                setTextOrButtonText(R.id.editText_East3, _Text2);
                setTextOrButtonText(R.id.editText_Height3,_Text3);
            }
            if(requestCode==4) {
                setTextOrButtonText(R.id.editText_North4, _Text1);
                setTextOrButtonText(R.id.editText_East4, _Text2);
                setTextOrButtonText(R.id.editText_Height4,_Text3);
            }
        }
    }
    //按钮点击事件
    @Override
    public void onClick(View v) {
        // Each library or GPS button passes its own slot number 1 to 4. That number picks which
        // row of fields is filled later.
        switch (v.getId()) {
            case R.id.button_exit: //退出
                finish();
                break;
            case R.id.btn_from_lib1: //从点库拾取
                fillFromLibrary(1);
                break;
            case R.id.btn_from_lib2: //从点库拾取
                fillFromLibrary(2);
                break;
            case R.id.btn_from_lib3: //从点库拾取
                fillFromLibrary(3);
                break;
            case R.id.btn_from_lib4: //从点库拾取
                fillFromLibrary(4);
                break;
            case R.id.btn_from_gps1: //从GPS获得
                fillFromGps(1);
                break;
            case R.id.btn_from_gps2: //从GPS获得
                fillFromGps(2);
                break;
            case R.id.btn_from_gps3: //从GPS获得
                fillFromGps(3);
                break;
            case R.id.btn_from_gps4: //从GPS获得
                fillFromGps(4);
                break;
            case R.id.button_ok: //计算
                calculateIncludedAngle();
                break;
            default:
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each button handled in onClick is registered here; a new button needs both an entry here
        // and a case there.
        setContentView(R.layout.activity_tools_included_angle);

        bindClickListener(R.id.btn_from_lib1);
        bindClickListener(R.id.btn_from_lib2);
        bindClickListener(R.id.btn_from_lib3);
        bindClickListener(R.id.btn_from_lib4);
        bindClickListener(R.id.btn_from_gps1);
        bindClickListener(R.id.btn_from_gps2);
        bindClickListener(R.id.btn_from_gps3);
        bindClickListener(R.id.btn_from_gps4);
        bindClickListener(R.id.button_ok);
        bindClickListener(R.id.button_exit);
    }
}
