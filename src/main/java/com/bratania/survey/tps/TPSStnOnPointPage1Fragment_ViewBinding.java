/*
 * Binds the fragment's views by hand in the layout of ButterKnife's generated bindings. The
 * constructor finds each required view by id in the inflated layout, casts it to the declared
 * field type and assigns it to the target fragment. For each clickable view it also installs a
 * DebouncingOnClickListener that calls the matching @OnClick handler on the target.
 * Utils.findRequiredView fails with the given description string when an id is absent from the
 * layout, so the layout must contain every id listed here.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class TPSStnOnPointPage1Fragment_ViewBinding implements Unbinder
{
	@Override public void unbind()
	{
	}

	/**
	 * Runs the lookups in a fixed order. Any missing or wrongly typed view stops the binding at
	 * that point and leaves the later fields unset.
	 */
	public TPSStnOnPointPage1Fragment_ViewBinding(final TPSStnOnPointPage1Fragment target, View view)
	{
		View view2;

		target.edStnPointName = Utils.castView(Utils.findRequiredView(view, R.id.edStnPointName, "field 'edStnPointName'"), R.id.edStnPointName, "field 'edStnPointName'", EditText_new.class);
		
		// When a view is both a field and a click target, one lookup serves both: the view is cast
		// into the field, kept in a private field, and given a listener that forwards to the
		// handler.
		view2 = Utils.findRequiredView(view, R.id.button_pickfromcad, "field 'btnPickPtFromCAD' and method 'OnBtnPickFromCADClicked'");
		target.btnPickPtFromCAD = Utils.castView(view2, R.id.button_pickfromcad, "field 'btnPickPtFromCAD'", ImageButton.class);
		pickFromCadView = view2;
		// DebouncingOnClickListener drops further clicks until the main thread has run its next
		// posted task, so a quick double tap does not start two activities.
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p1) { target.OnBtnPickFromCADClicked();	}
		});
		
		view2 = Utils.findRequiredView(view, R.id.button_knownPoint, "field 'button_knownPoint' and method 'OnBtnKnownPointClicked'");
		target.button_knownPoint = Utils.castView(view2, R.id.button_knownPoint, "field 'button_knownPoint'", ImageButton.class);
		knownPointView = view2;
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p1) { target.OnBtnKnownPointClicked(); }
		});
		
		target.edInstrHeight = Utils.castView(Utils.findRequiredView(view, R.id.edIntrHeight, "field 'edInstrHeight'"), R.id.edIntrHeight, "field 'edInstrHeight'", EditText_new.class);
		
		target.edPtCoord1 = Utils.castView(Utils.findRequiredView(view, R.id.edPtCoord1, "field 'edPtCoord1'"), R.id.edPtCoord1, "field 'edPtCoord1'", EditText_new.class);
		target.edPtCoord2 = Utils.castView(Utils.findRequiredView(view, R.id.edPtCoord2, "field 'edPtCoord2'"), R.id.edPtCoord2, "field 'edPtCoord2'", EditText_new.class);
		target.edPtCoord3 = Utils.castView(Utils.findRequiredView(view, R.id.edPtCoord3, "field 'edPtCoord3'"), R.id.edPtCoord3, "field 'edPtCoord3'", EditText_new.class);
		
		view2 = Utils.findRequiredView(view, R.id.rb_zisgiven, "field 'rbZIsGiven' and method 'OnRadioRIsGivenClicked'");
		target.rbZIsGiven = Utils.castView(view2, R.id.rb_zisgiven, "field 'rbZIsGiven'", RadioButton.class);
		isGivenRadioView = view2;
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p1) { target.OnRadioRIsGivenClicked(); }
		});
		
		view2 = Utils.findRequiredView(view, R.id.rb_zfromobsofrefpt, "field 'rbZFromObsOfRefPt' and method 'OnRadioRFromObsOfRefPtClicked'");
		target.rbZFromObsOfRefPt = Utils.castView(view2, R.id.rb_zfromobsofrefpt, "field 'rbZFromObsOfRefPt'", RadioButton.class);
		fromObsRadioView = view2;
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p1) { target.OnRadioRFromObsOfRefPtClicked(); }
		});
		
		target.layoutZRefPoint = Utils.castView(Utils.findRequiredView(view, R.id.layout_zrefpoint, "field 'layoutZRefPoint'"), R.id.layout_zrefpoint, "field 'layoutZRefPoint'", LinearLayout.class);
		
		target.edRefZPtName = Utils.castView(Utils.findRequiredView(view, R.id.edRefZPointName, "field 'edRefZPtName'"), R.id.edRefZPointName, "field 'edRefZPtName'", EditText_new.class);
		
		view2 = Utils.findRequiredView(view, R.id.button_pickfromcad2, "field 'btnPickPtFromCAD2' and method 'OnBtnPickFromCAD2Clicked'");
		target.btnPickPtFromCAD2 = Utils.castView(view2, R.id.button_pickfromcad2, "field 'btnPickPtFromCAD2'", ImageButton.class);
		pickFromCad2View = view2;
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p1) { target.OnBtnPickFromCAD2Clicked(); }
		});
		
		view2 = Utils.findRequiredView(view, R.id.button_knownPoint2, "field 'button_knownPoint2' and method 'OnBtnKnownPoint2Clicked'");
		target.button_knownPoint2 = Utils.castView(view2, R.id.button_knownPoint2, "field 'button_knownPoint2'", ImageButton.class);
		knownPoint2View = view2;
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p1) { target.OnBtnKnownPoint2Clicked(); }
		});
		
		target.edRefZCoord = Utils.castView(Utils.findRequiredView(view, R.id.edRefZCoord, "field 'edRefZCoord'"), R.id.edRefZCoord, "field 'edRefZCoord'", EditText_new.class);
		
		target.edTargetHeight = Utils.castView(Utils.findRequiredView(view, R.id.edTgtHeight, "field 'edTargetHeight'"), R.id.edTgtHeight, "field 'edTargetHeight'", EditText_new.class);
		
		// The GPS buttons and the measure button have no matching fields in the fragment; they are
		// looked up only to attach their click handlers.
		view2 = Utils.findRequiredView(view, R.id.btn_from_gps1, "method 'OnClickGetGPSPoint1'");
		gps1View = view2;
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p1) { target.OnClickGetGPSPoint1(); }
		});
		
		view2 = Utils.findRequiredView(view, R.id.btn_from_gps2, "method 'OnClickGetGPSPoint2'");
		gps2View = view2;
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p1) { target.OnClickGetGPSPoint2(); }
		});
		
		view2 = Utils.findRequiredView(view, R.id.btn_measureheightrefpt, "method 'OnBtnMsRefPtForHeightClicked'");
		measureRefPtView = view2;
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p1) { target.OnBtnMsRefPtForHeightClicked(); }
		});
	}

	/**
	 * References to every view that received a listener, held for the lifetime of this binding
	 * object.
	 */
	private View gps1View;
	private View measureRefPtView;
	private View gps2View;
	private View fromObsRadioView;
	private View pickFromCadView;
	private View pickFromCad2View;
	private View knownPoint2View;
	private View knownPointView;
	private View isGivenRadioView;

}
