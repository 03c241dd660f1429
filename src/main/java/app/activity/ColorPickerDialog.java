package app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.bratania.cube.v5.R;
import com.bratania.setting.EditLayersConfigItemActivity;

/**
 * Dialog with a hue ring and a center disc. Dragging on the ring recolors the disc. Releasing
 * inside the disc after pressing it hands the color and index on, then closes the dialog.
 */
public class ColorPickerDialog extends Dialog
{
	/**
	 * Declares no methods; the touch handler casts the listener to EditLayersConfigItemActivity to
	 * deliver the color.
	 */
	public interface OnColorPickedListener {
	}

	Context context;
	private ColorPickerDialog.OnColorPickedListener listener;
    private int color;
    private int index = -1;

    /**
     * color is the disc's starting fill; index is passed back unchanged with the picked color.
     */
    public ColorPickerDialog(Context context, int color, ColorPickerDialog.OnColorPickedListener listener, int index) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.color = color;
        this.index = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get the dialog screen width and height
        int height = (int)(getWindow().getWindowManager().getDefaultDisplay().getHeight() * 0.5f);
        // The view gets 0.5 of the display height and 0.7 of its width, e.g. a 1080x1920 display
        // gives 756 wide by 960 high.
        int width = (int)(getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.7f);
        
        // ColorWheelView takes height before width.
        setContentView(new ColorWheelView(context, height, width));
        setTitle(R.string.dialog_title_color_picker);
    }

    private class ColorWheelView extends View
    {
    	//The height of the wheel
    	private int height;
    	//The width of this wheel
    	private int width;
    	//The paint for wheel and center part
    	private Paint wheelPaint;
    	private Paint centerPaint;
    	//Whether the wheel part is pressed and dragged
    	private boolean ringPressed = true;
    	//Whether the center part is pressed
    	private boolean centerPressed;
    	//Whether the center part is dragged
    	private boolean centerDragged;
    	//Whether the origin part is pressed
    	private boolean originPressed;
    	//The radius of the wheel part
    	private float wheelRadius;
    	//The radius of the center part
    	private float centerRadius;
    	//The gradient array to show the color of wheel part in chromatic order
    	private final int[] gradientColors;
    	public ColorWheelView(Context c, int h, int w)
    	{
    		super(c);
    		height = h;
    		width = w;
    		setMinimumHeight(h);
    		setMinimumWidth(w);
    		// First and last entries are equal, so the sweep closes without a seam and angles 0
    		// and 1 give the same color.
    		gradientColors = new int[]
    	    { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
    				0xFFFFFF00, 0xFFFF0000 };
    		//set the gradient
    		Shader shader = new SweepGradient(0, 0, gradientColors, null);
    		//set the paint
    		wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		// The gradient is centered at (0,0); onDraw translates the canvas so that point is the
    		// wheel center.
    		wheelPaint.setShader(shader);
    		wheelPaint.setStyle(Paint.Style.STROKE);
    		wheelPaint.setStrokeWidth(50);
    		// w / 2 is integer division before scaling. Half the stroke is taken off so the ring's
    		// outer edge sits at 0.7 of the half width. Example: w=756 gives 378*0.7-25=239.6, a
    		// ring spanning 214.6 to 264.6.
    		wheelRadius = w / 2 * 0.7f - wheelPaint.getStrokeWidth() * 0.5f;
    		
    		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		//set the color of the initial paint
    		centerPaint.setColor(color);
    		// This stroke width is the gap between the disc and its halo. The disc radius is 0.7
    		// of the ring's inner edge, e.g. (239.6-25)*0.7=150.2.
    		centerPaint.setStrokeWidth(5);
    		//set the center part's radius to 0.7 of the wheel's inner radius
    		centerRadius = (wheelRadius - wheelPaint.getStrokeWidth() / 2) * 0.7f;
    	}

    	//Used to calculate the current color
    	private int interpolate(int colorA, int colorB, float proportion)
    	{
    		// Blends one channel; proportion runs 0 to 1. Example: 0 to 255 at 0.5 gives
    		// round(127.5)=128.
    		return Math.round(proportion * (colorB - colorA)) + colorA;
    	}
    	
    	/**
    	 * A RectF is allocated on every draw.
    	 */
    	@SuppressLint("DrawAllocation")
		@Override
    	protected void onDraw(Canvas canvas)
    	{
    		//Move to the center of the dialog
    		if (ColorPickerDialog.this.getWindow().getWindowManager().getDefaultDisplay().getHeight() <= 800)
    		{
    			// onTouchEvent subtracts its own offsets, chosen by the same 800 px display-height
    			// test. Change both places together or touches stop lining up with the drawing.
    			canvas.translate(width / 2 + 20, height / 2 - 10);
    		}
    		else
    		{
    			canvas.translate(width / 2 + 50, height / 2 - 50);
    		}
    		
    		//draw current chosen color
    		canvas.drawCircle(0, 0, centerRadius, centerPaint);

    		//When clicked, add a halo to the center part to show the center is clicked
    		//to the user
    		if (centerPressed || centerDragged)
    		{
    			// setAlpha alters the paint color, so the color is saved and restored. The next
    			// draw then fills with the original alpha.
    			int color = centerPaint.getColor();
    			centerPaint.setStyle(Paint.Style.STROKE);
    			if (centerPressed)
    			{
    				centerPaint.setAlpha(0xFF);
    			}
    			else if (centerDragged)
    			{
    				centerPaint.setAlpha(0x90);
    			}
    			// The halo circle sits one stroke width (5) outside the disc.
    			canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(),
    					centerPaint);
    			// The fill style must come back before the next draw of the disc.
    			centerPaint.setStyle(Paint.Style.FILL);
    			centerPaint.setColor(color);
    		}
    		//draw wheel
    		canvas.drawOval(new RectF(-wheelRadius, -wheelRadius, wheelRadius,
    				wheelRadius), wheelPaint);
    		super.onDraw(canvas);
    	}

    	@Override
    	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    	{
    		// Raw sizes used as specs carry the UNSPECIFIED mode, so the view measures to its
    		// minimum size, which the constructor set to width and height.
    		super.onMeasure(width, height);
    	}
    	
    	//Check whether the pressed point is at the right position
    	@Override
		public boolean onTouchEvent(MotionEvent event)
    	{
    		// The touch point is converted to coordinates relative to the wheel center.
    		float x = 0, y = 0;
    		//Get the coordinate according to the center of the dialog
    		if (ColorPickerDialog.this.getWindow().getWindowManager().getDefaultDisplay().getHeight() > 800)
    		{
    			x = event.getX() - width / 2 - 50;
    			y = event.getY() - height / 2 + 50;
    		}
    		else
    		{
    			x = event.getX() - width / 2 - 20;
    			y = event.getY() - height / 2 + 10;
    		}
    		//Calculate the outer and inner distance
    		float outer = wheelRadius + wheelPaint.getStrokeWidth() / 2;
    	    // Ring and disc tests compare squared distances. The PI factors cancel, and both ring
    	    // bounds are strict.
    	    float inner = wheelRadius - wheelPaint.getStrokeWidth() / 2;
    	    //Judge the point is in ring or in center part
    	    boolean inRing = Math.PI * (x * x + y * y) < Math.PI * outer * outer
    					 && Math.PI * (x * x + y * y) > Math.PI * inner * inner;
    	    boolean inCenter = Math.PI * (x * x + y * y) < Math.PI * centerRadius * centerRadius; 
    	    // True only for a touch exactly at the center.
    	    boolean inOrigin = x <= 0 && x >= 0 && y <= 0 && y >= 0;
    	    
    	    switch(event.getAction())
    	    {
    	    	// DOWN records where the gesture began and then falls through to MOVE, so the
    	    	// press point also picks a color.
    	    	case MotionEvent.ACTION_DOWN:
    	    		ringPressed = inRing;
    	    		originPressed = inOrigin;
    	    		centerPressed = inCenter;
    	    		
    	        case MotionEvent.ACTION_MOVE:
    	        	//Choose the color
    	        	if (ringPressed && inRing)
    	        	{
    	        		// atan2 gives -π..π; dividing by 2π gives -0.5..0.5, and negatives are
    	        		// shifted into 0..1. Example: -π/2 gives -0.25, then 0.75.
    	        		float chromatic = (float)Math.atan2(y, x);
    	        		chromatic /= 2 * Math.PI;
    	        		if (chromatic < 0)
    	        		{
    	        			chromatic += 1;
    	        		}
    	        		//Determine the corresponding chromatic
    	        		int integralPart = Color.TRANSPARENT;
    	        		// The endpoints are handled here, so the else branch always has i+1 within
    	        		// the array.
    	        		if (chromatic <= 0)
    	        		{
    	        			integralPart = gradientColors[0];
    	        		}
    	        		else if (chromatic >= 1)
    	        		{
    	        			integralPart = gradientColors[gradientColors.length - 1];
    	        		}
    	        		else
    	        		{
    	        			// Example: chromatic 0.25 gives r=1.5, so i=1 and entries 1 and 2 are
    	        			// blended half and half.
    	        			float r = chromatic * (gradientColors.length - 1);
    	        			int i = (int) r;
    	        			r -= i;
    	        			int c0 = gradientColors[i];
    	        			int c1 = gradientColors[i + 1];
    	        			int a = interpolate(Color.alpha(c0), Color.alpha(c1), r);
    	        			int red = interpolate(Color.red(c0), Color.red(c1), r);
    	        			int g = interpolate(Color.green(c0), Color.green(c1), r);
    	        			int b = interpolate(Color.blue(c0), Color.blue(c1), r);
    	        			integralPart = Color.argb(a, red, g, b);
    	        		}
    	        		centerPaint.setColor(integralPart);
    	        	}
    	        	//Whether the center part is pressed or dragged
    	            if (centerPressed && inCenter)
    	            {
    	            	// A press that is still inside the disc stays pressed, drawn with a
    	            	// full-alpha halo.
    	            	centerPressed = true;
    	            	centerDragged = false;
    	            }
    	            else if (centerDragged && inCenter)
    	            {
    	            	centerPressed = true;
    	            	centerDragged = false;
    	            }
    	            else if (!centerPressed && !centerDragged)
    	            {
    	            	centerPressed = false;
    	            	centerDragged = false;
    	            }
    	            else
    	            {
    	            	// A press that has left the disc becomes dragged, drawn with a 0x90-alpha
    	            	// halo. Returning to the disc makes it pressed again.
    	            	centerPressed = false;
    	            	centerDragged = true;
    	            }

    	            invalidate();
    	            break;
    	        // The color is applied only if the release is inside the disc while the gesture
    	        // still counts as pressed. The listener must be an EditLayersConfigItemActivity.
    	        case MotionEvent.ACTION_UP:
    	        	//If center part is pressed, done
    	            if (centerPressed && inCenter && listener != null)
    	            {
    	                ((EditLayersConfigItemActivity) listener).onColorPicked(centerPaint.getColor(),
    	                		ColorPickerDialog.this.index);
    	                if (isShowing())
    	                {
    	                	dismiss();
    	                }
    	            }
    	            //restore to false
    	            if (ringPressed)
    	            {
    	            	ringPressed = false;
    	            }
    	            if (originPressed)
    	            {
    	            	originPressed = false;
    	            }
    	            if (centerPressed)
    	            {
    	            	centerPressed = false;
    	            }
    	            if (centerDragged)
    	            {
    	            	centerDragged = false;
    	            }
    	            invalidate();
    	            break;
    	    	default:
    	    		break;
    	    }
    	    // Every event is consumed so MOVE and UP keep arriving for the gesture.
    	    return true;
    	}
    }
}
