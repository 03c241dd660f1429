/*
 * From three points typed as North/East text, computes the perpendicular offset of point 3 from
 * the line through points 1 and 2. It also gives the distances along that line and a signed
 * direction angle, and shows them in a result dialog. Each of the three slots can be filled by
 * hand, from the point library through fillFromLibrary, or from the receiver solution through
 * fillFromGps. A library result reaches onActivityResult with the slot number as request code.
 * onClick maps buttons to slots 1 to 3, and the calculate button runs calculateOffset, which reads
 * only North and East.
 */
package com.bratania.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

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

//偏心方向角
public class ToolsOffSetAngleActivity extends GeoBaseActivity {
    /**
     * distance1 = |P2P3|, distance2 = |P1P3| and distance3 = |P1P2|. The offset S is the
     * triangle's height over side P1P2, found as twice the Heron area divided by distance3. H1 and
     * H2 are the distances from P2 and P1 to the foot of that perpendicular. Example: P1 N=0 E=0,
     * P2 N=0 E=10, P3 N=3 E=4 gives distance1≈6.708, distance2=5, distance3=10, area 15, S=3, H1=6
     * and H2=4.
     */
    private void calculateOffset() {
        double dx1, dy1, dx2, dy2;

        double N_point1, E_point1;
        double N_point2, E_point2;
        double N_point3, E_point3;

        double distance1 = 0, distance2 = 0, distance3 = 0,S=0,H1=0,H2=0,F=0;   //S为偏心距
        String sn = null, se = null, sn1 = null, se1 = null, sn2 = null, se2 = null;
        sn = readText(R.id.editText_N1);
        se = readText(R.id.editText_E1);
        sn1 = readText(R.id.editText_N2);
        se1 = readText(R.id.editText_E2);
        sn2 = readText(R.id.editText_N3);
        se2 = readText(R.id.editText_E3);

        // All six North/East fields must be non-empty, otherwise only a toast is shown.
        if((!sn.isEmpty())&&(!se.isEmpty())&&(!sn1.isEmpty())&&(!se1.isEmpty())&&(!sn2.isEmpty())&&(!se2.isEmpty()))
        {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(R.string.button_result);


            N_point1=UnitUtils.parseUnitInput(sn);
            E_point1=UnitUtils.parseUnitInput(se);
            N_point2=UnitUtils.parseUnitInput(sn1);
            E_point2=UnitUtils.parseUnitInput(se1);
            N_point3=UnitUtils.parseUnitInput(sn2);
            E_point3=UnitUtils.parseUnitInput(se2);
            dx1=N_point1-N_point2;
            dy1=E_point1-E_point2;
            // When P1 and P2 coincide within 1e-6 there is no baseline, and S would divide by a
            // zero distance3, so every result stays 0.
            if(Math.abs(dx1)<0.000001&&Math.abs(dy1)<0.000001){
                distance1 = 0;
                distance2 = 0;
                distance3 = 0;
                S=0;
                H1 = 0;
                H2 = 0;
            }else {
                distance1 = Math.sqrt(Math.pow((N_point2 - N_point3), 2) + Math.pow((E_point2 - E_point3), 2));
                distance2 = Math.sqrt(Math.pow((N_point1 - N_point3), 2) + Math.pow((E_point1 - E_point3), 2));
                distance3 = Math.sqrt(Math.pow(dx1, 2) + Math.pow(dy1, 2));

                // 海伦-秦九韶公式

                double r = (distance1 + distance2 + distance3) / 2;

                // Math.max(0, …) stops rounding from leaving a tiny negative under the root when
                // the points are nearly collinear, which would make the result NaN.
                S = (Math.sqrt(Math.max(0, r * (r - distance1) * (r - distance2) * (r - distance3)))) * 2 / distance3;

                // Pythagoras on the right triangle made of a side, the offset S and part of the
                // baseline, again clamped at 0. H1 and H2 are unsigned, even when the foot falls
                // outside the segment P1P2.
                H1 = Math.sqrt(Math.max(0, Math.pow(distance1, 2) - Math.pow(S, 2)));

                H2 = Math.sqrt(Math.max(0, Math.pow(distance2, 2) - Math.pow(S, 2)));
            }
            N_point1=UnitUtils.parseUnitInput(sn);
            E_point1=UnitUtils.parseUnitInput(se);
            N_point2=UnitUtils.parseUnitInput(sn1);
            E_point2=UnitUtils.parseUnitInput(se1);
            N_point3=UnitUtils.parseUnitInput(sn2);
            E_point3=UnitUtils.parseUnitInput(se2);
            dx1=N_point1-N_point2;
            dy1=E_point1-E_point2;
            // The second vector runs from P2 to P3, so both bearings below are measured at P2.
            dx2=N_point3-N_point2;
            dy2=E_point3-E_point2;
        // With P1 and P2 coincident the baseline has no direction, so F is reported as 0.
        if((Math.abs(dx1)<0.000001&&Math.abs(dy1)<0.000001)){
            F=0;
        }else{
            // atan2 gets the East difference first, so each angle is a bearing from North towards
            // East.
            double angle2= Math.atan2(dy1, dx1);
            double angle3= Math.atan2(dy2, dx2);
            angle2= angle2*180/Math.PI;
            angle3= angle3*180/Math.PI;//计算象限角
        // Moves the bearings from (-180, 180] into [0, 360): for example, -63.435 becomes 296.565.
        if(angle2<0.000001){
             angle2+=360;
        }
        if(angle2>=360){
             angle2-=360;
        }
        if(angle3<0.000001){
             angle3+=360;
        }
        else if(angle3>=360){
             angle3-=360;
             }
        // F is 180 minus the difference between the bearing P2→P1 and the bearing P2→P3, wrapped
        // into (-180, 180]. With the example points, the bearings are 270 and about 296.565, so F
        // = 180 − (270 − 296.565) ≈ 206.565, which wraps to about −153.435.
        F=180-(angle2-angle3);
        if(F>180){
             F=F-360;
            }


            }
            // "Start" values belong to P1 and "end" values to P2: start distance is |P1P3| and
            // start vertical is H2. Lengths go through toDisplayLength, while F is printed as
            // plain decimal degrees with three decimals.
            builder.setMessage(getResources().getString(R.string.textview_start_distance)+StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(distance2))+"\r\n"
                    + getResources().getString(R.string.textview_end_distance)+StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(distance1))+ "\r\n"
                    + getResources().getString(R.string.textview_start_vertical_distance)+StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(H2))+ "\r\n"
                    + getResources().getString(R.string.textview_end_vertical_distance)+StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(H1))+"\r\n"
                    + getResources().getString(R.string.textview_offset_distance)+StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(S))+"\r\n"
                    + getResources().getString(R.string.textview_offset_angle)+ StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",F));
            // The OK button only dismisses the dialog.
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
            });
            builder.create().show();}
        else {
                // Reached when any of the six North/East fields is empty.
                showToastResource(R.string.toast_point_not_setting,0,false);
        }
    }

    // Library和activity通讯
    private void fillFromLibrary(int db_num) {
        // Opens a point picker whose selection returns to onActivityResult with db_num as request
        // code. In the alternate mode, the project controller is registered in GlobalObjRefsMgr
        // under a UUID key, and that key goes into the intent. Start failures are logged together
        // with that key.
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

                // A db_num of 0 would start the list without a result; this screen always passes 1
                // to 3.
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
            // Legacy library path: the select mode is placed in the bundle by CorrectBundleHelper,
            // and the activity is always started for a result.
            Intent my_intent = new Intent();
            Bundle my_bundle = new Bundle();
            PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;

            CorrectBundleHelper.putIndexAndExtras(
                    mode, my_bundle, "PointLibraryFlag", my_intent, my_bundle
            );

            my_intent.setClass(ToolsOffSetAngleActivity.this, Old_PointLibraryActivity.class);
            startActivityForResult(my_intent, db_num);
        }
    }

    // 从接收机获得点并且填充到activity中
    private void fillFromGps(int gps_num) {
        boolean solValid;
        CoordHolder coord;

        // Validity and the coordinate copy are read under the solution manager's trace lock, which
        // finally always releases before any UI work.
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
            // Each coordinate is converted to display length and formatted with three decimals in
            // English locale, so a dot is always the separator.
            String _Text_gps1 = StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f", UnitUtils.toDisplayLength(coord.getX()));
            String _Text_gps2 = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getY()));
            String _Text_gps3 = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getH()));
            // Only slots 1 to 3 exist here; any other gps_num writes nothing.
            if(gps_num==1) {
                setTextOrButtonText(R.id.editText_N1, _Text_gps2);
                setTextOrButtonText(R.id.editText_E1, _Text_gps1);
                setTextOrButtonText(R.id.editText_Z1, _Text_gps3);
            }
            else if(gps_num==2) {
                setTextOrButtonText(R.id.editText_N2, _Text_gps2);
                setTextOrButtonText(R.id.editText_E2, _Text_gps1);
                setTextOrButtonText(R.id.editText_Z2,_Text_gps3);
            }
            else if(gps_num==3) {
                setTextOrButtonText(R.id.editText_N3, _Text_gps2);
                setTextOrButtonText(R.id.editText_E3, _Text_gps1);
                setTextOrButtonText(R.id.editText_Z3,_Text_gps3);
            }
        }
        else //如果手簿没有连接
        {
            // Shown when no valid solution exists; the fields stay as they were.
            showToastResource(R.string.toast_communication_not_connected_checked, Gravity.CENTER, false);
        }
    }

    // 接收从Library或CAD传来的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick brings no intent, and nothing is filled.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) { // 如果从点库中获取值，将点的东北高赋值给对应的editText
            // Missing extras default to 0. The values are converted to display length before
            // formatting, the same way the GPS path fills the fields.
            double dE = IntentExtras.getDoubleExtra(data, "dbl_point_east", 0.000);
            double dN = IntentExtras.getDoubleExtra(data, "dbl_point_north", 0.000);
            double dH = IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0.000);
            String _Text1=StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(dN));
            String _Text2=StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(dE));
            String _Text3=StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(dH));
            // Request codes 1 to 3 are the slot numbers onClick passes to fillFromLibrary.
            if(requestCode==1) {
                setTextOrButtonText(R.id.editText_N1, _Text1);
                setTextOrButtonText(R.id.editText_E1, _Text2);
                setTextOrButtonText(R.id.editText_Z1, _Text3);
            }
            if(requestCode==2) {
                setTextOrButtonText(R.id.editText_N2, _Text1);
                setTextOrButtonText(R.id.editText_E2, _Text2);
                setTextOrButtonText(R.id.editText_Z2,_Text3);
            }
            if(requestCode==3) {
                setTextOrButtonText(R.id.editText_N3, _Text1);
                setTextOrButtonText(R.id.editText_E3, _Text2);
                setTextOrButtonText(R.id.editText_Z3,_Text3);
            }
        }
    }
    //按钮点击事件
    @Override
    public void onClick(View v) {
        // Library and GPS buttons carry slot numbers 1 to 3; ids not listed fall through the
        // switch with no effect.
        switch (v.getId()) {
            case R.id.button_exit: //退出
                finish();
                break;
            case R.id.btn_tab1_from_lib: //从点库拾取
                fillFromLibrary(1);
                break;
            case R.id.btn_tab2_from_lib: //从点库拾取
                fillFromLibrary(2);
                break;
            case R.id.btn_tab3_from_lib: //从点库拾取
                fillFromLibrary(3);
                break;
            case R.id.btn_tab1_from_gps: //从GPS获得
                fillFromGps(1);
                break;
            case R.id.btn_tab2_from_gps: //从GPS获得
                fillFromGps(2);
                break;
            case R.id.btn_tab3_from_gps: //从GPS获得
                fillFromGps(3);
                break;
            case R.id.button_jisuan: //计算
                calculateOffset();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every button handled in onClick is registered here, so adding a button needs an entry in
        // both places.
        setContentView(R.layout.activity_tool_offset_angle);

        bindClickListener(R.id.btn_tab1_from_lib);
        bindClickListener(R.id.btn_tab2_from_lib);
        bindClickListener(R.id.btn_tab3_from_lib);
        bindClickListener(R.id.btn_tab1_from_gps);
        bindClickListener(R.id.btn_tab2_from_gps);
        bindClickListener(R.id.btn_tab3_from_gps);
        bindClickListener(R.id.button_jisuan);
        bindClickListener(R.id.button_exit);
    }
}
