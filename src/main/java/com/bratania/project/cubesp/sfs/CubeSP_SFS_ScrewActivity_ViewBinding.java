/*
 * Extends the main survey activity's binding with the screw activity's own views. After the
 * superclass constructor binds the inherited views, six buttons are each bound to a field and
 * given a click listener that calls one target method. Two status texts and the bottom bar are
 * then bound as plain fields. Each button view is also kept in its own private field, in the order
 * zoom, add point, move, delete, confirm, back.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity_ViewBinding;

import binding.ClickListener;
import binding.ViewFinder;

public class CubeSP_SFS_ScrewActivity_ViewBinding extends MainSurveyActivity_ViewBinding
{



	private CubeSP_SFS_ScrewActivity target4;

	/**
	 * super(target, source) comes first, as Java requires, so the inherited bindings are in place
	 * before the screw-specific ones.
	 */
	public CubeSP_SFS_ScrewActivity_ViewBinding (CubeSP_SFS_ScrewActivity target, View source)
	{
		super (target, source);
		target4 = target;


		View view;
		// For each button, one required lookup serves both the field and the listener. The view
		// the field points at is therefore the same one whose clicks reach the target, and the
		// description string names both.
		view = ViewFinder.findRequiredView (source, R.id.btn_cubesp_zoom, "field 'btnZoomMode' and method 'OnZoomMode'");
		target.btnZoomMode = ViewFinder.castView (view, R.id.btn_cubesp_zoom, "field 'btnZoomMode'", ImageButton.class);
		unbinder = view;
		view.setOnClickListener (new ClickListener ()
		{
			// Inside doClick, the parameter source is the clicked button and shadows the
			// constructor's root view. The listener only forwards the click to target.
			@Override
			public void doClick (View source)
			{
				target.OnZoomMode ();
			}
		});
		view = ViewFinder.findRequiredView (source, R.id.btn_cubesp_addpt, "field 'btnAddpt' and method 'OnAddPt'");
		target.btnAddpt = ViewFinder.castView (view, R.id.btn_cubesp_addpt, "field 'btnAddpt'", ImageButton.class);
		unbinder2 = view;
		view.setOnClickListener (new ClickListener ()
		{
			@Override
			public void doClick (View source)
			{
				target.OnAddPt ();
			}
		});
		view = ViewFinder.findRequiredView (source, R.id.btn_cubesp_move, "field 'btnMove' and method 'OnMovePts'");
		target.btnMove = ViewFinder.castView (view, R.id.btn_cubesp_move, "field 'btnMove'", ImageButton.class);
		unbinder3 = view;
		view.setOnClickListener (new ClickListener ()
		{
			@Override
			public void doClick (View source)
			{
				target.OnMovePts ();
			}
		});
		view = ViewFinder.findRequiredView (source, R.id.btn_cubesp_delete, "field 'btnDelete' and method 'OnDelPt'");
		target.btnDelete = ViewFinder.castView (view, R.id.btn_cubesp_delete, "field 'btnDelete'", ImageButton.class);
		unbinder4 = view;
		view.setOnClickListener (new ClickListener ()
		{
			@Override
			public void doClick (View source)
			{
				target.OnDelPt ();
			}
		});
		view = ViewFinder.findRequiredView (source, R.id.button_confirm, "field 'btnConfirm' and method 'onConfirmStep'");
		target.btnConfirm = ViewFinder.castView (view, R.id.button_confirm, "field 'btnConfirm'", Button.class);
		unbinder5 = view;
		view.setOnClickListener (new ClickListener ()
		{
			@Override
			public void doClick (View source)
			{
				target.onConfirmStep ();
			}
		});
		view = ViewFinder.findRequiredView (source, R.id.button_back, "field 'btnBack' and method 'onBackStep'");
		target.btnBack = ViewFinder.castView (view, R.id.button_back, "field 'btnBack'", Button.class);
		unbinder6 = view;
		view.setOnClickListener (new ClickListener ()
		{
			@Override
			public void doClick (View source)
			{
				target.onBackStep ();
			}
		});
		target.tvStatusAction = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tv_statusaction, "field 'tvStatusAction'"), R.id.tv_statusaction, "field 'tvStatusAction'", TextView.class);
		target.tvStatusPoints = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tv_statuspoints, "field 'tvStatusPoints'"), R.id.tv_statuspoints, "field 'tvStatusPoints'", TextView.class);
		// llBottom takes the view just as findRequiredView returns it, without a castView step.
		target.llBottom = ViewFinder.findRequiredView (source, R.id.llBottom, "field 'llBottom'");
	}




	private View unbinder;
	private View unbinder2;
	private View unbinder3;
	private View unbinder4;
	private View unbinder5;
	private View unbinder6;

}
