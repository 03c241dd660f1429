/*
 * Draws a three-tab wizard header on a black background: setup, installation and finalize, each
 * one third of the width. The tab that holds the current step, found from TabGroup's selected code
 * compared with WizardStep codes, is filled white and labelled in bold black. A touch listener on
 * the view itself treats a tap in the finalize third as a request to save the status report.
 * Invalidating the header also invalidates the linked substep view.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bratania.cube.v5.R;
import com.bratania.custom.wizheader.CustomWizardHeader;
import com.bratania.custom.wizheader.TabGroup;
import com.bratania.project.cubesp.sfs.WizardStepBuilder.WizardStep;

import style.RenderStyle;

/** 选项卡标题栏 */
public class CubeSP_SFS_CustomWizardHeader extends CustomWizardHeader implements View.OnTouchListener, SfsMarker2 {
	/**
	 * Redrawn whenever the header is invalidated; may be null.
	 */
	CubeSP_SFS_CustomWizardSubstep substep;
	/**
	 * While null, taps on the finalize tab do nothing.
	 */
	SfsMarker wizardTarget;

	/**
	 * Each constructor registers the header as its own touch listener, which is how onTouch
	 * receives events.
	 */
	public CubeSP_SFS_CustomWizardHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}

	public CubeSP_SFS_CustomWizardHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
	}

	/**
	 * Draws a downward arrow in the box (bx, by, bw, bh): a centre shaft with two head lines from
	 * its bottom to 60% of the height. e.g. bx 280, by 10, bw 10, bh 75 gives a shaft at x 285
	 * from y 10 to 85 and head lines to (280,55) and (290,55).
	 */
	private void drawArrow(float bx, float by, float bw, float bh, Canvas canvas, Paint paint) {
		canvas.drawLine(bx + bw / 2, by, bx + bw / 2, by + bh, paint);
		canvas.drawLine(bx + bw / 2, by + bh, bx, by + bh * 0.6f, paint);
		canvas.drawLine(bx + bw / 2, by + bh, bx + bw, by + bh * 0.6f, paint);
	}

	@Override
	protected void drawItems(Canvas canvas) {

	}

	/**
	 * Highlight rules by selected code: [FR_PREPARE, FR_SCREW) is setup, [FR_SCREW, FR_REPORT) is
	 * installation and FR_REPORT or above is finalize. For a width of 900 the tabs are 300 wide,
	 * with labels centred at x 150, 450 and 750.
	 */
	@Override
	protected void drawTabs(Canvas canvas) {
		RenderStyle style = getStyle();
		Paint paint = createPaint();
		RectF bounds = new RectF(0, 0, getWidth(), getHeight());

		paint.setStyle(Style.FILL);
		paint.setColor(Color.BLACK);

		// The whole view is filled black first, so unselected tabs appear as light gray text on
		// black.
		canvas.drawRect(bounds, paint);
		// Draw the border and shrink the bounds inside it
		if (style.decimalPlaces > 0) {
			// style.decimalPlaces is used as the border stroke width, and the bounds are inset by
			// half of it so later heights sit inside the stroke.
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(style.decimalPlaces);
			paint.setColor(style.dimensionColor);
			canvas.drawRect(bounds, paint);
			bounds.inset(0.5f * style.decimalPlaces, 0.5f * style.decimalPlaces);
		}

		float height = bounds.height();

		RectF tracingBounds = new RectF(bounds.left, bounds.top, bounds.right, bounds.top + height);

		if (style.roundDigits > 0) {
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(style.roundDigits);
			paint.setColor(style.primaryColor);
			tracingBounds.inset(0.5f * style.roundDigits, 0.5f * style.roundDigits);
		}

		// Tab width comes from the full view width, while heights come from the inset bounds.
		float tabsWidth = this.getWidth() / 3f;


		// Light gray is the label color for a tab that is not selected; the highlight block below
		// overrides it.
		paint.setColor(Color.LTGRAY);

		if (this.tabs.getSelected() >= WizardStep.FR_PREPARE.getCode() && this.tabs.getSelected() < WizardStep.FR_SCREW.getCode()) {
			paint.setStyle(Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			canvas.drawRect(0, 0, tabsWidth, height, paint);
			paint.setColor(Color.BLACK);
		}

		String setup = getContext().getString(R.string.cubesp_sfs_wizheader_setup);
		drawCenteredText(tabsWidth / 2f, height / 2f, setup, canvas, paint, paint.getColor());

		// The arrow sits 20 px in from the tab's right edge, 10 px wide, and spans from y 10 to
		// height - 15.
		drawArrow(tabsWidth - 20, 10, 10, height - 25, canvas, paint);

		canvas.drawLine(10, height - 8, tabsWidth - 10, height - 8, paint);// 绘制底部边框


		paint.setColor(Color.LTGRAY);

		// Same highlight pattern as the setup tab, shifted one tab width to the right.
		if (this.tabs.getSelected() >= WizardStep.FR_SCREW.getCode() && this.tabs.getSelected() < WizardStep.FR_REPORT.getCode()) {
			paint.setStyle(Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			canvas.drawRect(tabsWidth, 0, 2 * tabsWidth, height, paint);
			paint.setColor(Color.BLACK);
		}

		String installation = getContext().getString(R.string.cubesp_sfs_wizheader_installation);
		drawCenteredText(tabsWidth + tabsWidth / 2f, height / 2f, installation, canvas, paint, paint.getColor());
		drawArrow(2 * tabsWidth - 20, 10, 10, height - 25, canvas, paint);
		canvas.drawLine(tabsWidth + 10, height - 8, 2 * tabsWidth - 10, height - 8, paint);// 绘制底部边框


		paint.setColor(Color.LTGRAY);

		// The finalize tab stays highlighted for every step from FR_REPORT onward.
		if (this.tabs.getSelected() >= WizardStep.FR_REPORT.getCode()) {
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		canvas.drawRect(tabsWidth * 2, 0, 3 * tabsWidth, height, paint);
		paint.setColor(Color.BLACK);
		}


		// 设为白色 突出
		if (this.tabs.getSelected() >= WizardStep.FR_SCREW.getCode() && this.tabs.getSelected() < WizardStep.FR_REPORT.getCode()) paint.setColor(Color.WHITE);

		// The finalize label uses whatever color the paint holds: black when it is selected, white
		// while the installation step is active, light gray otherwise.
		String finalize = getContext().getString(R.string.cubesp_sfs_wizheader_finalize);
		drawCenteredText(tabsWidth * 2 + tabsWidth / 2f, height / 2f, finalize, canvas, paint, paint.getColor());
		drawArrow(tabsWidth * 3 - 20, 10, 10, height - 25, canvas, paint);
		canvas.drawLine(2 * tabsWidth + 10, height - 8, 3 * tabsWidth - 10, height - 8, paint);// 绘制底部边框

		// Leaves the paint black at the end, although a new Paint is created on every draw.
		paint.setColor(Color.BLACK);
	}

	/** Handles taps on the finalize tab */
	public synchronized boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN and ACTION_UP get past the early return, but every event is reported as
		// handled.
		float x = event.getX();
		float y = event.getY();
		if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_DOWN) return true;
		RectF bounds = new RectF(0, 0, getWidth(), getHeight());
		float height = bounds.height();

		float tabsWidth = this.getWidth() / 3f;

		System.out.println("Touching up!");

		// The hit area is the right third of the view across its full height.
		RectF item = new RectF(tabsWidth * 2, 0, tabsWidth * 3, height);

		// Every down or up first resets the background to white, which clears the pressed gray
		// from an earlier down.
		v.setBackgroundColor(Color.WHITE);

		// A release inside the finalize tab saves the status report; wizardTarget must then be a
		// CubeSP_SFS_ScrewActivity, or the cast throws.
		if (event.getAction() == MotionEvent.ACTION_UP && wizardTarget != null && item.contains(x, y)) {
			v.setBackgroundColor(Color.WHITE);
			((CubeSP_SFS_ScrewActivity) wizardTarget).saveStatusReport();

		} else {
			// A press inside the finalize tab with a target set shows gray pressed feedback until
			// the next up or down.
			if (event.getAction() == MotionEvent.ACTION_DOWN && wizardTarget != null && item.contains(x, y)) {
				v.setBackgroundColor(Color.LTGRAY);
			}
		}

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	/**
	 * Also invalidates the substep view so that it redraws together with the header.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		if (substep != null) {
			substep.invalidate();
		}
	}

	/**
	 * Exposes the tab group whose selected code drives the highlight in drawTabs.
	 */
	public TabGroup getModel() {
		return tabs;
	}
}
