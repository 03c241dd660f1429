/*
 * Progress bar that draws its progress as a whole-number percentage centred over the bar, using
 * text recomputed on every setProgress call.
 */
package com.bratania.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {
    private Paint m_Paint;
    private String custText;

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        m_Paint = new Paint();
        m_Paint.setTextSize(22);
        m_Paint.setStrokeWidth(2);
        m_Paint.setAntiAlias(true);
        m_Paint.setStyle(Paint.Style.FILL);
        m_Paint.setTextAlign(Paint.Align.LEFT);
        m_Paint.setColor(Color.BLACK);
    }

    /**
     * Reused on every draw to receive the measured text bounds.
     */
    Rect r = new Rect();        //文本区域的大小

    //绘图逻辑
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //注意，文本的宽度并不等于文本内容字符串的长度。需要用paint测量其宽度
        m_Paint.getTextBounds(custText, 0, custText.length(), r);
        //度量文字垂直位置
        Paint.FontMetricsInt fontMetrics = m_Paint.getFontMetricsInt();
        // Centres the text vertically, e.g. height 40 with top -23 and bottom 6 gives (40 - 6 -
        // 23) / 2 + 23 = 5 + 23 = 28.
        int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(custText, this.getMeasuredWidth() / 2 - r.width() / 2, baseline, m_Paint);
    }

    /**
     * Integer division truncates: progress 37 of max 200 gives 3700 / 200 = 18, drawn with no
     * percent sign.
     */
    @Override
    public synchronized void setProgress(int progress) {
        //转换为整数百分数
        custText  = String.valueOf(progress * 100 / getMax());

        super.setProgress(progress);
    }
}
