package com.bratania.calibration.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bratania.cube.v5.R;

public class ElectronBubbleView extends AppCompatImageView {

    /**
     * 视图中心坐标
     */
    Point center = new Point();

    private Bitmap greenBitmap = null;
    private Bitmap redBitmap = null;
    private Bitmap purpleBitmap = null;
    Paint paint;

    /**
     * 内切圆半径的三分之一
     */
    private int radius;

    /**
     * 倾斜角
     */
    private double tilt;

    /**
     * 方位角
     */
    private double angle;

    public ElectronBubbleView(Context context, AttributeSet attrs) {
        super(context,attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.greenBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_blister_green);
        this.redBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_blister_red);
        this.purpleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_blister_purple);
    }

    /**
     * @param tilt  倾斜角
     * @param angle 方位角（度）
     */
    public void setTilt(double tilt, double angle){
        this.tilt=tilt;
        this.angle=angle;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x,y;

        double coe = tilt/30.0d;
        int signx = (int)(Math.sin(angle*Math.PI/180.0)*(radius*3*coe));
        int signy = (int)(Math.cos(angle*Math.PI/180.0)*(radius*3*coe));
        x  =  this.center.x + signx; // 小球的坐标
        y  =  this.center.y - signy;

        // 超过30°时小球固定在外圆上
        if(tilt>30) {
            x = this.center.x + (int)(radius*3*Math.sin(angle*Math.PI/180.0)); // 小球的坐标
            y = this.center.y - (int)(radius*3*Math.cos(angle*Math.PI/180.0));
        }

        Bitmap bitmap ;
        try {
            float scale = (float)canvas.getWidth()/240.0f;
            if(Math.abs(tilt) < 1.0){
                bitmap = Bitmap.createScaledBitmap(this.greenBitmap, (int)(18*scale), (int)(18*scale), false); //创建缩放后的bitmap
                canvas.drawBitmap(bitmap, x-(int)(9*scale), y-(int)(9*scale), paint);
            }else if(Math.abs(tilt) < 15){
                bitmap = Bitmap.createScaledBitmap(this.purpleBitmap, (int)(18*scale), (int)(18*scale), false); //创建缩放后的bitmap
                canvas.drawBitmap(bitmap, x-(int)(9*scale), y-(int)(9*scale), paint);
            }else{
                bitmap = Bitmap.createScaledBitmap(this.redBitmap, (int)(18*scale), (int)(18*scale), false); //创建缩放后的bitmap
                canvas.drawBitmap(bitmap, x-(int)(9*scale), y-(int)(9*scale), paint);
            }
            if(bitmap!=null)
                bitmap.recycle();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        center.set(viewWidth / 2, viewHeight / 2);
        int minRadius = Math.min(viewWidth / 2, viewHeight / 2) - 20;
        this.radius = minRadius / 3;
    }
}
