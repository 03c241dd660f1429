/*
 * Sets up two centred sans-serif paints at a density-scaled 24 dp: a white filled-and-stroked text
 * paint and a blue fill paint. Its own onDraw and onMeasure do no more than View's.
 */
package com.welrelio.ar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CustomCenterTextView extends View {

	/** Misure default **/
	public final int defaultTextSize = (int)dpToPx(24);
	/**
	 * Starts at defaultTextSize. Both paints copy it once in initPaints, so later changes to it do
	 * not reach them.
	 */
	public int textSize;

	/** Strumenti grafici **/
	public Paint textPaint;
	public Paint tintPaint;

	/** Costruttore **/
	public CustomCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CustomCenterTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initPaints();
	}

	/** Creazione oggetti grafici       **/
	private void initPaints() {

		/** Caratteri di testo **/
		textSize = defaultTextSize;

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setStrokeWidth(4);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setColor(Color.WHITE);

		tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tintPaint.setStyle(Paint.Style.FILL);
		tintPaint.setTextAlign(Align.CENTER);
		tintPaint.setTextSize(textSize);
		tintPaint.setTypeface(Typeface.SANS_SERIF);
		tintPaint.setColor(0xFF0C63A5);

	}

	/** Metodo per impostare automaticamente il giusto ridimensionamento in pixel **/
	public float dpToPx(float dp) {
		// Scales by densityDpi/160, so 24 dp is 48 px at 320 dpi. The defaultTextSize field
		// initialiser can call this because View's constructor has already stored the Context.
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/** Gestione della visualizzazione **/
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float width  = this.getWidth();
		float height = this.getHeight();

	}

	/** Gestione delle dimensioni **/
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
