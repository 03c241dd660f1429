/*
 * Connects TPSStnOnPointPage2Fragment's view fields to the views of its inflated layout and routes
 * clicks to its handler methods, in the form ButterKnife expects of a binding class. The
 * constructor looks up each view by id, casts it and assigns it to the fragment. For the six
 * clickable views it also installs a DebouncingOnClickListener and keeps the view in a member.
 * unbind undoes all of this: it clears every fragment field, removes the six listeners and drops
 * the kept views. The stored fragment reference also marks whether the binding is released, so
 * unbind works only once per binding.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

/**
 * Holds the bound fragment and the clickable views so that unbind can later release them.
 */
public class TPSStnOnPointPage2Fragment_ViewBinding implements Unbinder
{
    
    /**
     * <p>Binds the views of the second station-on-point page.</p>
     *
     * <p>Each clickable view gets its own listener that calls the annotated method of the fragment.</p>
     */
    public TPSStnOnPointPage2Fragment_ViewBinding(final TPSStnOnPointPage2Fragment target, View source)
    {
        // The fragment is stored first; unbind uses it both to reach the fragment and to detect a
        // second release.
        this.fragrefed = target;
        
        // 通过指定控件Id查询得到UI布局元素
        target.layoutToKnwonPt = Utils.castView(
                Utils.findRequiredView(source, R.id.layout_toknownpoint, "field 'layoutToKnwonPt'"),
                R.id.layout_toknownpoint, "field 'layoutToKnwonPt'",LinearLayout.class);
        
        // findRequiredView throws IllegalStateException when the id is not in the layout, and
        // castView throws when the view has another type. The quoted description appears in those
        // messages.
        target.layoutByAzimuth = Utils.castView(
                Utils.findRequiredView(source, R.id.layout_byazimuth, "field 'layoutByAzimuth'"),
                R.id.layout_byazimuth, "field 'layoutByAzimuth'",LinearLayout.class);
        
        target.edOriPointName = Utils.castView(
                Utils.findRequiredView(source, R.id.edOriPointName, "field 'edOriPointName'"),
                R.id.edOriPointName, "field 'edOriPointName'",EditText_new.class);
        
        // remember view reference for future use on event callback binding
        // 通过指定控件Id查询得到UI布局元素, 并委托控件的动作事件给回调
        View view;
        // Each clickable view goes through the same steps: found into the reused local view, cast
        // into the fragment field, kept in a member for unbind, then given a click listener.
        view = Utils.findRequiredView(source, R.id.button_pickfromcad,
                "field 'btnPickPtFromCAD' and method 'OnBtnPickFromCADClicked'"); // select a captured point from CAD as the station point
        target.btnPickPtFromCAD = Utils.castView(
                view, R.id.button_pickfromcad, "field 'btnPickPtFromCAD'",ImageButton.class);
        this.pickFromCadButtonView = view;
        // OnClickEvent: get from CAD
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            // DebouncingOnClickListener drops a click that follows another before the main
            // thread's next posted task runs, so a quick double tap calls the handler once.
            @Override
            public void doClick(View doClick)
            {
                target.OnBtnPickFromCADClicked();
            }
        });
    
        // remember view reference for future use on event callback binding
        view = Utils.findRequiredView(source, R.id.button_knownPoint,
                "field 'button_knownPoint' and method 'OnBtnKnownPointClicked'"); // select a point item from point library as the station point
        target.button_knownPoint = Utils.castView(
                view, R.id.button_knownPoint, "field 'button_knownPoint'",ImageButton.class);
        this.knownPointButtonView = view;
        // OnClickEvent: get from point library
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View doClick)
            {
                target.OnBtnKnownPointClicked();
            }
        });
    
        // remember view reference for future use on event callback binding
        view = Utils.findRequiredView(source, R.id.rbOriToKnownPt,
                "field 'rbOriToKnownPt' and method 'OnRadioOriToKnownPtClicked'"); // [RadioButton] request orientation by ToKnownPt
        // The radio buttons get click listeners, not checked-change listeners. The handlers
        // therefore run on user taps but not when refresh calls setChecked.
        target.rbOriToKnownPt = Utils.castView(
                view, R.id.rbOriToKnownPt, "field 'rbOriToKnownPt'",RadioButton.class);
        this.toKnownPtRadioView = view;
        // OnClickEvent: ok, request ToKnownPt
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View doClick)
            {
                target.OnRadioOriToKnownPtClicked();
            }
        });
    
        // remember view reference for future use on event callback binding
        view = Utils.findRequiredView(source, R.id.rbOriByAzm,
                "field 'rbOriByAzm' and method 'OnRadioOriByAzmClicked'"); // [RadioButton] request orientation by azimuth
        target.rbOriByAzm = Utils.castView(
                view, R.id.rbOriByAzm, "field 'rbOriByAzm'",RadioButton.class);
        this.byAzimuthRadioView = view;
        // OnClickEvent: ok, request ByAzimuth
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View doClick)
            {
                target.OnRadioOriByAzmClicked();
            }
        });
    
        // remember view reference for future use on event callback binding
        view = Utils.findRequiredView(source, R.id.rbOriNone,
                "field 'rbOriNone' and method 'OnRadioOriNoneClicked'"); // [RadioButton] no orientation
        target.rbOriNone = Utils.castView(
                view, R.id.rbOriNone, "field 'rbOriNone'",RadioButton.class);
        this.noneRadioView = view;
        // OnClickEvent: ok, request no orientation
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View doClick)
            {
                target.OnRadioOriNoneClicked();
            }
        });
        
        // Views without handlers are only found and cast; the order of these lookups does not
        // affect the result.
        target.edTgtHeight = Utils.castView(
                Utils.findRequiredView(source, R.id.edTgtHeight, "field 'edTgtHeight'"),
                R.id.edTgtHeight, "field 'edTgtHeight'",EditText_new.class);
        
        target.edPtCoord1 = Utils.castView(
                Utils.findRequiredView(source, R.id.edPtCoord1, "field 'edPtCoord1'"),
                R.id.edPtCoord1, "field 'edPtCoord1'",EditText_new.class);
    
        target.edPtCoord2 = Utils.castView(
                Utils.findRequiredView(source, R.id.edPtCoord2, "field 'edPtCoord2'"),
                R.id.edPtCoord2, "field 'edPtCoord2'",EditText_new.class);
        
        target.edPtCoord3 = Utils.castView(
                Utils.findRequiredView(source, R.id.edPtCoord3, "field 'edPtCoord3'"),
                R.id.edPtCoord3, "field 'edPtCoord3'",EditText_new.class);
        
        target.edOriAzimuth = Utils.castView(
                Utils.findRequiredView(source, R.id.edOriAzimuth, "field 'edOriAzimuth'"),
                R.id.edOriAzimuth, "field 'edOriAzimuth'",EditText_new.class);
        
        // scale calculation option
        target.llCalcScaleOpt = Utils.castView(
                Utils.findRequiredView(source, R.id.ll_calcscaleopt, "field 'llCalcScaleOpt'"),
                R.id.ll_calcscaleopt, "field 'llCalcScaleOpt'",LinearLayout.class);
        
        target.cbCalcScaleOpt = Utils.castView(
                Utils.findRequiredView(source, R.id.cb_calcscaleopt, "field 'cbCalcScaleOpt'"),
                R.id.cb_calcscaleopt, "field 'cbCalcScaleOpt'",CheckBox.class);
    
        // request from GPS
        view = Utils.findRequiredView(source, R.id.btn_from_gps,
                "method 'OnClickGetGPSPoint'"); // [Button] request coordinate from GPS for help
        // btn_from_gps has no fragment field; this member is its only reference and exists only so
        // unbind can remove the listener.
        this.gpsButtonView = view;
        // OnClickEvent: ok, request from GPS
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View doClick)
            {
                target.OnClickGetGPSPoint();
            }
        });
        
    }
    
    
    @Override
    public void unbind()
    {
        // 释放自己的UI布局元素
        TPSStnOnPointPage2Fragment fragment = this.fragrefed;
        // A second unbind throws IllegalStateException, because the first call cleared fragrefed.
        if (fragment == null) throw new IllegalStateException("Bindings already released.");
        this.fragrefed = null;
    
        // After this, the fragment no longer refers to the released view tree, and any use of
        // these fields meets null.
        fragment.layoutToKnwonPt = null;
        fragment.layoutByAzimuth = null;
        fragment.edOriPointName = null;
        fragment.btnPickPtFromCAD = null;
        fragment.button_knownPoint = null;
        fragment.rbOriToKnownPt = null;
        fragment.rbOriByAzm = null;
        fragment.rbOriNone = null;
        fragment.edTgtHeight = null;
        fragment.edPtCoord1 = null;
        fragment.edPtCoord2 = null;
        fragment.edPtCoord3 = null;
        fragment.edOriAzimuth = null;
        
        // scale calculation option
        fragment.llCalcScaleOpt = null;
        fragment.cbCalcScaleOpt = null;
        
        // 释放自己控件的事件回调
        this.pickFromCadButtonView.setOnClickListener(null);
        this.pickFromCadButtonView = null;
        // Each of the six kept views loses its listener, so a late click cannot call into the
        // fragment after release.
        this.knownPointButtonView.setOnClickListener(null);
        this.knownPointButtonView = null;
        this.toKnownPtRadioView.setOnClickListener(null);
        this.toKnownPtRadioView = null;
        this.byAzimuthRadioView.setOnClickListener(null);
        this.byAzimuthRadioView = null;
        this.noneRadioView.setOnClickListener(null);
        this.noneRadioView = null;
        this.gpsButtonView.setOnClickListener(null);
        this.gpsButtonView = null;
    }
    
    
    // 存储创建时候的视图碎片指针, 用于后面拆除时候的释放资源
    private TPSStnOnPointPage2Fragment fragrefed;
    
    // 维护自己子控件的事件调用对象
    private View pickFromCadButtonView;
    /**
     * All six are set in the constructor and read in unbind without null checks, so each must be
     * bound before unbind runs.
     */
    private View knownPointButtonView;
    private View toKnownPtRadioView;
    private View byAzimuthRadioView;
    private View noneRadioView;
    private View gpsButtonView;
    
}
