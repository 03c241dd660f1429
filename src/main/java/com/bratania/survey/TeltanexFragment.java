/*
 * Fragment that builds a spoken guidance string from the current stake result and fills the point
 * name, code, antenna-height and previous/next point labels. In triangle mode, clicking the name
 * or code opens QueryPointNameActivity or QueryPointCodeActivity with request codes 100 and 101.
 * onActivityResult then writes the returned values into the fragment's fields and into
 * RecordPointSharedData before refreshing the matching label. Each label update fetches the view
 * on demand and does nothing when the view is gone. onViewCreated binds click targets, sets panel
 * visibility by license and customization code, and ends by resetting the move labels and
 * refreshing the point.
 */
package com.bratania.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratania.base.UnitUtils;
import com.bratania.cube.config.TeltanexPointConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointSharedData;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.RecordTargetResolver;
import com.bratania.survey.teltanex.TeltaNexResult;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexSession;

import java.util.Locale;

import app.activity.License;
import device.SurveyDeviceManager;
import app.survey.buttons.SurveyClickListener;
import text.StringFormat;

public class TeltanexFragment extends BaseAcqBarTeltanexFragment {

    /**
     * Builds a three-part guidance sentence in which every part ends in "; ": forward/back from
     * the line offset, left/right from the cross offset, and up/down from the height difference. A
     * part uses the in-tolerance text when the absolute value is within range; otherwise the sign
     * chooses the direction, with zero or positive counting as forward, right or up. Returns an
     * empty string when no stake result exists.
     */
    @Override
    public String getTitle() {
        TeltaNexResult res=null;

        // Only point teltanex reads from TeltanexManager; every other mode reads from the session.
        if (WorkModeManager.getInstance().getActiveMode()== com.bratania.survey.WorkMode.WORK_MODE_TELTANEX_POINT) {
            res = TeltanexManager.getInstance().getStakeResult();
        }
        else {
            res = TeltanexSession.getInstance3().getStakeResult();
        }

        if (res == null) return "";
        double fb = res.getLineOffset();
        double lr = res.getCrossOffset();
        double ud = res.getDetalH();
        // The 2D record range bounds both horizontal parts, and the Z range bounds the vertical
        // part.
        double ten_fb = TeltanexPointConfig.getInstance().getTeltanexRecordRange2D();
        double ten_ud = TeltanexPointConfig.getInstance().getTeltanexRecordRangeZ();

        String str="";

        // 前后
        String str_fwdbkd_msg_lbl;
        // Example: with a 2D range of 0.020, fb = 0.015 gives the in-tolerance text, and fb =
        // -0.150 gives the go-back text.
        if (Math.abs(fb) <= ten_fb){
            str_fwdbkd_msg_lbl = getString(R.string.stkout_indication_fwdbck_intolerance_speakable);
        }
        else if(fb>=0){
            str_fwdbkd_msg_lbl = getString(R.string.stkout_indication_gofordward_speakable);
        }
        else{
            str_fwdbkd_msg_lbl = getString(R.string.stkout_indication_goback_speakable);
        }

        // Labels containing %1 receive the absolute value, converted by UnitUtils.toDisplayLength,
        // as their first format argument. Other labels are appended unchanged.
        if (str_fwdbkd_msg_lbl.contains("%1")){
            double fwdbkd_lbl_val = UnitUtils.toDisplayLength(Math.abs(fb));
            // The number is turned into text with three decimals first, so the label's format only
            // inserts a string, e.g. 0.15 becomes "0.150".
            String fwdbkd_val_text = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", fwdbkd_lbl_val);
            str += String.format(Locale.getDefault(), str_fwdbkd_msg_lbl, fwdbkd_val_text) + "; ";
        }
        else{
            str += str_fwdbkd_msg_lbl + "; ";
        }

        // 左右
        String str_lftrgt_msg_lbl;
        // Left/right uses the same 2D range as forward/back; a positive cross offset selects the
        // go-right text.
        if (Math.abs(lr) <= ten_fb){
            str_lftrgt_msg_lbl = getString(R.string.stkout_indication_lftrgt_intolerance_speakable);
        }
        else if(lr>=0){
            str_lftrgt_msg_lbl = getString(R.string.stkout_indication_goright_speakable);
        }
        else{
            str_lftrgt_msg_lbl = getString(R.string.stkout_indication_goleft_speakable);
        }

        if (str_lftrgt_msg_lbl.contains("%1")){
            double lftrgt_lbl_val = UnitUtils.toDisplayLength(Math.abs(lr));
            String lftrgt_val_text = StringFormat.formatWithLocale(Locale.getDefault(), "%.3f", lftrgt_lbl_val);
            str += String.format(Locale.getDefault(), str_lftrgt_msg_lbl, lftrgt_val_text) + "; ";
        }
        else{
            str += str_lftrgt_msg_lbl + "; ";
        }

        // 填挖
        String str_cutfill_msg_lbl;
        // The vertical part is tested against the Z range; a positive height difference selects
        // the go-up text and a negative one go-down.
        if (Math.abs(ud) <= ten_ud){
            str_cutfill_msg_lbl = getString(R.string.stkout_indication_cutfll_intolerance_speakable);
        }
        else if(ud >=0){
            str_cutfill_msg_lbl = getString(R.string.stkout_indication_goup_speakable);
        }
        else{
            str_cutfill_msg_lbl = getString(R.string.stkout_indication_godown_speakable);
        }

        if (str_cutfill_msg_lbl.contains("%1")){
            double val = UnitUtils.toDisplayLength(Math.abs(ud));
            String val_text = StringFormat.formatWithLocale(Locale.getDefault(), "%.3f", val);
            str += String.format(Locale.getDefault(), str_cutfill_msg_lbl, val_text) + "; ";
        }
        else{
            str += str_cutfill_msg_lbl + "; ";
        }

        return str;
    }

    /**
     * Shows antennaHeight in display units to three decimals with English digits. A detached view
     * or a missing label leaves the text unchanged.
     */
    @Override
    public void updateAntennaHeightLabel() {
        View view = getView();
        if (view == null) return;

        final int VID_HANTLABLE = R.id.acqptinfo_hant_lbl;
        TextView tv = (TextView) view.findViewById(VID_HANTLABLE);
        if (tv != null) {
            String text = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(antennaHeight));
            tv.setText(text);
        }
    }

    /**
     * Set by the survey screen before updateLabels (MainSurveyActivity.updateMeasureState): true
     * when only the shown values are re-formatted, e.g. after a unit change. No label reads it
     * differently yet.
     */
    private boolean formatOnly = false;

    public void setFormatOnly(boolean formatOnly) {
        this.formatOnly = formatOnly;
    }

    /**
     * Name, code and antenna height are refreshed first because those methods check the view
     * themselves. The previous and next point labels follow only when a view exists.
     */
    @Override
    public void updateLabels(){
        updatePointNameLabel();
        updatePointCodeLabel();
        updateAntennaHeightLabel();

        View view = getView();
        if (view == null) return;

        final int VID_PREVPT = R.id.tv_stkout_prevptname;
        TextView tv = (TextView)view.findViewById(VID_PREVPT);
        if (tv != null) {
            // WorkModeManager fills pnc with a name and a code, and sets both to empty when no
            // neighbour exists. The dashes then replace an empty code, e.g. a point named P12
            // without a code shows "P12\n( - - - )".
            String [] pnc = new String[2];
            pnc[0] = "";
            pnc[1] = "";
            WorkModeManager.getInstance().getPrevPoint(pnc);

            if (pnc[1].isEmpty()){
                pnc[1] = "- - -";
            }

            String text = StringFormat.formatWithLocale(Locale.ENGLISH, "%s\n( %s )", pnc[0], pnc[1]);
            tv.setText(text);
        }

        // Same layout for the next point. getNextPoint yields a point only for ordinals 3 and 4,
        // so other modes show an empty name and dashes.
        final int VID_NEXTPT = R.id.tv_stkout_nextptname;
        tv = (TextView)view.findViewById(VID_NEXTPT);
        if (tv != null) {
            String [] pnc = new String[2];
            pnc[0] = "";
            pnc[1] = "";
            WorkModeManager.getInstance().getNextPoint(pnc);

            if (pnc[1].isEmpty()){
                pnc[1] = "- - -";
            }

            String text = StringFormat.formatWithLocale(Locale.ENGLISH, "%s\n( %s )", pnc[0], pnc[1]);
            tv.setText(text);
        }
    }

    /**
     * Shows pointCode and tags the view under TAG_CODEMODE with a non-null marker only when
     * codeModeFlag is set, so readers of the tag can test it against null.
     */
    @Override
    public void updatePointCodeLabel() {
        View view = getView();
        if (view == null) return;

        final int VID_PTCODE = R.id.acqptinfo_ptcode_edit;
        TextView tv = (TextView)view.findViewById(VID_PTCODE);
        if (tv != null) {
            tv.setText(pointCode);
            tv.setTag(R.id.TAG_CODEMODE, codeModeFlag ? "*dummy*" : null);
        }
    }

    /**
     * Shows pointName. Without a view or label, nothing changes.
     */
    @Override
    public void updatePointNameLabel() {
        View view = getView();
        if (view == null) return;

        final int VID_PTNAME = R.id.acqptinfo_ptname_edit;
        TextView tv = (TextView)view.findViewById(VID_PTNAME);
        if (tv != null) {
            tv.setText(pointName);
        }
    }

    /**
     * Handles the results of the name (100) and code (101) queries started in onClick, and only
     * when resultCode is RESULT_OK. Fields and shared record data are updated together under the
     * fragment's lock, and the label is refreshed outside it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String name;
            String code;
            boolean hasId;
            boolean allowExistingName;
            switch (requestCode) {
                case 100:
                    name = data.getStringExtra("str_point_name");
                    // The name query reports whether an existing point name is acceptable; onClick
                    // set this to true only for a TPS device.
                    allowExistingName = data.getBooleanExtra("bol_allowexistingptname", false);
                    synchronized (this) {
                        pointName = name;
                        RecordPointSharedData sharedData = RecordPointSharedData.getInstance();
                        sharedData.setPointName(name, allowExistingName);
                    }
                    updatePointNameLabel();
                    break;

                case 101:
                    if (data == null) break;
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        code = extras.getString("str_point_code");
                        // A missing flag defaults to true.
                        hasId = extras.getBoolean("bln_point_code_is_id", true);
                        synchronized (this) {
                            pointCode = code;
                            codeModeFlag = hasId;
                            RecordPointSharedData sharedData = RecordPointSharedData.getInstance();
                            RecordTargetResolver layerCache = sharedData.getLayerCache();
                            // The layer cache target is what onClick later reads back as the
                            // starting code and by-index flag for the next code query.
                            layerCache.setTarget(code, hasId);
                        }
                        updatePointCodeLabel();
                    }
                    break;
            }
        }
    }

    /**
     * Name and code clicks act only in triangle mode. Every other view id is passed to the base
     * class.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.acqptinfo_ptname_edit:
            case R.id.acqptinfo_ptname_lbl:
                if (WorkModeManager.getInstance().getActiveMode() == WorkMode.WORK_MODE_TRIANGLE) {
                    SurveyDeviceType deviceType = SurveyDeviceManager.getInstance().getDeviceType();
                    boolean isGps = (deviceType == SurveyDeviceType.GPS);
                    if (isGps && (WorkModeManager.getInstance().getActiveMode()
                            == WorkMode.WORK_MODE_TRIANGLE)) {
                        PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
                        // On a GPS device whose current strategy is in continuous record mode with
                        // a status other than 1, renaming is refused with a message and the name
                        // query is not opened.
                        if ((strategy.getRecordMode() == PointRecordMode.POINT_RECORD_MODE_CONTINUUM)
                                && (strategy.getStatus() != 1)) {
                            sendActivityCommand(R.string.msg_stopautosurveyingtochangethepointname, false);
                            break; // GPS连续采集模式下，不允许更改点名
                        }
                    }
                    Intent intent = new Intent(getActivity(), QueryPointNameActivity.class);
                    RecordPointSharedData sharedData = RecordPointSharedData.getInstance();
                    intent.putExtra("str_point_name", sharedData.getPointName());
                    // Existing names are allowed only when the device type is TPS.
                    intent.putExtra("bol_allowexistingptname", deviceType == SurveyDeviceType.TPS);
                    startActivityForResult(intent, 100);
                }
                break;

            case R.id.acqptinfo_ptcode_edit:
            case R.id.acqptinfo_ptcode_lbl:
                if (WorkModeManager.getInstance().getActiveMode() == WorkMode.WORK_MODE_TRIANGLE) {
                    // The code query opens with the layer cache's current target and its by-index
                    // flag.
                    Intent intent = new Intent(getActivity(), QueryPointCodeActivity.class);
                    RecordPointSharedData sharedData = RecordPointSharedData.getInstance();
                    RecordTargetResolver layerCache = sharedData.getLayerCache();
                    intent.putExtra("str_point_code", layerCache.getTargetName());
                    intent.putExtra("bln_point_code_is_id", layerCache.isByIndex());
                    startActivityForResult(intent, 101);
                }
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds one shared SurveyClickListener to the antenna-height, hint, previous/next and
     * point-list controls. In triangle mode, the name and code fields send their clicks to this
     * fragment's onClick instead.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        SurveyClickListener listener = new SurveyClickListener(this);
        bindClick(R.id.acqptinfo_hant_box, listener);//杆高
        bindClick(R.id.acqptinfo_hant_lbl, listener);
        bindClick(R.id.acqptinfo_hant_lbl2, listener);
        bindClick(R.id.acqptinfo_hint_imgview, listener);
        bindClick(R.id.btn_stkout_selprevpt, listener);//prev
        bindClick(R.id.tv_stkout_prevptname, listener);
        bindClick(R.id.btn_stkout_selnextpt, listener);//next
        bindClick(R.id.tv_stkout_nextptname, listener);
        bindClick(R.id.btn_stkout_showptlist, listener);//stkpt
        if (WorkModeManager.getInstance().getActiveMode() == WorkMode.WORK_MODE_TRIANGLE){
            View v = getView();
            v.findViewById(R.id.acqptinfo_ptname_edit).setOnClickListener(this);
            v.findViewById(R.id.acqptinfo_ptname_lbl).setOnClickListener(this);
            v.findViewById(R.id.acqptinfo_ptcode_edit).setOnClickListener(this);
            v.findViewById(R.id.acqptinfo_ptcode_lbl).setOnClickListener(this);
        }

        // Without an expired license, the height panel is shown, the item-id panel is hidden, and
        // the move arrows and values get the listener. With an expired license, both panels are
        // shown for every customization code and the move controls stay unbound.
        if (!License.isExpired()) {
            setChildVisibility(R.id.ll_heightstkinfo, View.VISIBLE);
            setChildVisibility(R.id.ll_cubesp_itemid, View.GONE);

            bindClick(R.id.stkout_move_fwdbkd_arrow, listener);
            bindClick(R.id.stkout_move_fwdbkd_val, listener);
            bindClick(R.id.stkout_move_leftright_arrow, listener);
            bindClick(R.id.stkout_move_leftright_val, listener);
            bindClick(R.id.stkout_move_updown_arrow, listener);
            bindClick(R.id.stkout_move_updown_val, listener);
        } else {
            CustomizationManager customizationManager = CustomizationManager.getInstance();
            switch (customizationManager.getCode()) {
                case "STD-BYPTS":
                case "STD-POSINCAZMCHK":
                case "STD-ROOFTROLLEY":
                case "STD-BYPTS-NOAB":
                case "STD-BYROWS":
                    setChildVisibility(R.id.ll_heightstkinfo, View.VISIBLE);
                    setChildVisibility(R.id.ll_cubesp_itemid, View.VISIBLE);
                    break;

                default:
                    setChildVisibility(R.id.ll_heightstkinfo, View.VISIBLE);
                    setChildVisibility(R.id.ll_cubesp_itemid, View.VISIBLE);
                    break;
            }
        }

        WorkMode wm = WorkModeManager.getInstance().getActiveMode();
        // cases are WorkMode ordinals
        switch (wm.ordinal()){
            case 13:
                ImageView img;
                img = (ImageView) view.findViewById(R.id.stkout_move_fwdbkd_arrow);
                if (img != null) {
                    img.setImageDrawable(getResources().getDrawable(R.drawable.correcting));
                }

                img = (ImageView) view.findViewById(R.id.stkout_move_leftright_arrow);
                if (img != null) {
                    img.setImageDrawable(getResources().getDrawable(R.drawable.x_setting_offmap));
                }

                setChildVisibility(R.id.acqptinfo_panel2, View.GONE);
                break;
        }

        // Move values are set back to placeholders before refreshPoint(true) runs.
        resetMoveLabels();
        refreshPoint(true);
    }

    /**
     * Puts dash placeholders in the three move values and in the item-id label, which shows two
     * lines starting with L and P. Views that are absent are skipped.
     */
    protected void resetMoveLabels(){
        View v = getView();
        if (v == null) return;

        final int VID_STKOUT_MOVE_FWDBKD_VAL = R.id.stkout_move_fwdbkd_val;
        TextView tvfwdbkd = (TextView)v.findViewById(VID_STKOUT_MOVE_FWDBKD_VAL);
        if (tvfwdbkd != null) {
            tvfwdbkd.setText("----");
        }

        final int VID_STKOUT_MOVE_LEFTRIGHT_VAL = R.id.stkout_move_leftright_val;
        TextView tvleftright = (TextView)v.findViewById(VID_STKOUT_MOVE_LEFTRIGHT_VAL);
        if (tvleftright != null) {
            tvleftright.setText("----");
        }

        final int VID_STKOUT_MOVE_UPDOWN_VAL = R.id.stkout_move_updown_val;
        TextView tvupdown = (TextView)v.findViewById(VID_STKOUT_MOVE_UPDOWN_VAL);
        if (tvupdown != null) {
            tvupdown.setText("----");
        }

        TextView tvltpid = (TextView)v.findViewById(R.id.stkout_cubesp_itemid);
        if (tvltpid != null) {
            tvltpid.setText("L---\nP---");
        }
    }
}
