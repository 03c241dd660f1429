/*
 * Draws a grid of palette colour indexes that fills the view and turns touches on that grid back
 * into the index under the finger. Two XML attributes, read once at construction, choose the
 * colour mode and whether cells fill row by row or column by column. The grid geometry is worked
 * out identically in onDraw's base-colour case, drawColorGrid, hitTestIndex and onTouchEvent's
 * base-colour case. A change to one copy has to be made in all of them, or touches will map to
 * cells other than the ones drawn.
 */
package com.bratania.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.graphics.ColorPalette;

import com.bratania.cube.AttrIds;
import com.bratania.cube.ChooseCADColorActivity;

public class ACADColorTable extends View {
	/**
	 * Declares no methods of its own. onTouchEvent casts the registered host to
	 * ChooseCADColorActivity to deliver the index, so the host must be that activity.
	 */
	public interface ColorSelectionHost {
	}
	
	/**
	 * Base-colour mode draws exactly these indexes, in this order, one cell each. Its hit test
	 * reports the array value rather than the cell position.
	 */
	private static final int[] basicColorIndexes = {1,2,3,4,5,6,7,8,9};
	
	// color modes
	private static final int ACC_BASECOLORS         	= 0;
	private static final int ACC_GRAYSCALE          	= 1;
	private static final int ACC_OTHERCOLORS        	= 2;
	
	// orientation of display
	private static final int ACC_HORIZONTAL = 0;
	private static final int ACC_VERTICAL   = 1;


	public ACADColorTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public ACADColorTable(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}
	
	/**
	 * Attribute 0 of attrGroupA sets the mode and attribute 1 sets the orientation. Each is
	 * trimmed and then matched either as a case-insensitive name or as its digit. An unrecognised
	 * mode becomes -1, which draws a red cross and selects nothing. An unrecognised orientation
	 * falls back to horizontal. With null attrs or an absent attribute, the field keeps its
	 * initial value.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrGroupA);

			// read color mode
			String strColorMode = a.getString(0);
			if (strColorMode != null) {
				strColorMode = strColorMode.trim();
				if (strColorMode.compareToIgnoreCase("basecolors") == 0 ||
					strColorMode.compareTo("0") == 0) {
					colorMode = ACC_BASECOLORS;
				}
				else if (strColorMode.compareToIgnoreCase("graylevels") == 0 ||
					strColorMode.compareTo("1") == 0) {
					colorMode = ACC_GRAYSCALE;
				}
				else if (strColorMode.compareToIgnoreCase("othercolors") == 0 ||
						 strColorMode.compareTo("2") == 0) {
					colorMode = ACC_OTHERCOLORS;
				}
				else colorMode = -1;
			}

			// read orientation
			String strOrientation = a.getString(1);
			if (strOrientation != null) {
				strOrientation = strOrientation.trim();
				if (strOrientation.compareToIgnoreCase("horizontal") == 0 ||
					strOrientation.compareTo("0") == 0) {
					orientation = ACC_HORIZONTAL;
				}
				else if (strOrientation.compareToIgnoreCase("vertical") == 0 ||
						 strOrientation.compareTo("1") == 0) {
					orientation = ACC_VERTICAL;
				}
				else
					orientation = ACC_HORIZONTAL;
			}
			
			a.recycle();
		}
	}

	/**
	 * These initialisers run right after super() and before readAttributes, so values read from
	 * XML are not overwritten. The defaults are the 240-cell colour mode and horizontal filling.
	 */
	private int colorMode = ACC_OTHERCOLORS;
	private int orientation = ACC_HORIZONTAL;
	private ColorSelectionHost listener = null;

	public void setListener(ColorSelectionHost listener) {
		this.listener = listener;
	}
	
	// Draw a grid of consecutive color indexes
	private void drawColorGrid(int startColorIndex, int colorCount, int colorsPerDirection, Canvas canvas) {
		// The negative inset grows the rectangle by 2 px on every side, so the grid overhangs the
		// view. A 300×50 view gives (-2,-2,302,52), so paletteWidth is 305 and paletteHeight is
		// 55.
		Rect r = new Rect(0, 0, this.getWidth(), this.getHeight());
		r.inset(-2, -2);
		
		int paletteWidth = r.right - r.left + 1;
		int paletteHeight = r.bottom - r.top + 1;
		
		int numRows, numCols;
		if (orientation == ACC_HORIZONTAL) {
			// Ceiling division gives the lines needed for colorCount cells. For example, 240
			// colours at 10 per row gives (9+240)/10 = 24 rows.
			numRows = (colorsPerDirection - 1 + colorCount) / colorsPerDirection;
			numCols = colorsPerDirection;
		}
		else {
			numRows = colorsPerDirection;
			numCols = (colorsPerDirection - 1 + colorCount) / colorsPerDirection;
		}
		
		int cellWidth = paletteWidth / numCols;
		int cellHeight = (paletteHeight - 4) / numRows;
		// Spare width left by integer division is split evenly on both sides. Nine cells in 305 px
		// are 33 px wide, leaving 8 px, so paddingLeft is 4 + (-2) = 2.
		int paddingLeft = (paletteWidth - cellWidth * numCols) / 2 + r.left;
		int paddingTop = r.top;
		
		
		Paint paint = new Paint();
		paint.setStyle(Style.FILL);

		// Draw colors
		int colorIndex = 0;
		Rect cell = new Rect();
		for (int i = 0; i < colorCount; i++) {
			int row, col;
			if (orientation == ACC_HORIZONTAL) {
				col = i % numCols;
				row = i / numCols;
			}
			else {
				// Vertical mode fills each column top to bottom before moving right. Cell 23 with
				// 10 rows lands in column 2, row 3.
				col = i / numRows;
				row = i % numRows;
			}
			cell.left = col * cellWidth + paddingLeft;
			cell.right = cell.left + cellWidth - 1;
			cell.top = row * cellHeight + paddingTop;
			// Each cell reaches one pixel into the next row, while its right edge stops one pixel
			// short of the next column.
			cell.bottom = cell.top + cellHeight + 1;
			colorIndex = startColorIndex + i;
			paint.setColor(ColorPalette.indexToArgb(colorIndex));
			canvas.drawRect(cell, paint);
		}
	}

	// Draw the colour palette.
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Grayscale draws indexes 250–255 in one line of six. Other colours draws indexes 10–249,
		// ten per row or column. Base colours is laid out inline with all nine cells in one line.
		switch (colorMode) {
		case ACC_BASECOLORS:
			Rect r = new Rect(0, 0, this.getWidth(), this.getHeight());
			r.inset(-2, -2);
			
			int colorCount = basicColorIndexes.length;
			int colorsPerDirection = basicColorIndexes.length;
			int paletteWidth = r.right - r.left + 1;
			int paletteHeight = r.bottom - r.top + 1;
			
			int numRows, numCols;
			if (orientation == ACC_HORIZONTAL) {
				numRows = (colorsPerDirection - 1 + colorCount) / colorsPerDirection;
				numCols = colorsPerDirection;
			}
			else {
				numRows = colorsPerDirection;
				numCols = (colorsPerDirection - 1 + colorCount) / colorsPerDirection;
			}
			
			int cellWidth = paletteWidth / numCols;
			int cellHeight = (paletteHeight - 4) / numRows;
			int paddingLeft = (paletteWidth - cellWidth * numCols) / 2 + r.left;
			int paddingTop = r.top;
			
			
			Paint paint = new Paint();
			paint.setStyle(Style.FILL);

			// Draw colors
			int colorIndex = 0;
			Rect cell = new Rect();
			for (int i = 0; i < colorCount; i++) {
				int row, col;
				if (orientation == ACC_HORIZONTAL) {
					col = i % numCols;
					row = i / numCols;
				}
				else {
					col = i / numRows;
					row = i % numRows;
				}
				cell.left = col * cellWidth + paddingLeft;
				cell.right = cell.left + cellWidth - 1;
				cell.top = row * cellHeight + paddingTop;
				cell.bottom = cell.top + cellHeight + 1;
				colorIndex = basicColorIndexes[i];
				paint.setColor(ColorPalette.indexToArgb(colorIndex));
				canvas.drawRect(cell, paint);
			}
			
			
			break;

		case ACC_GRAYSCALE:
			drawColorGrid(250, 6, 6, canvas);
			break;
			
		case ACC_OTHERCOLORS:
			drawColorGrid(10, 240, 10, canvas);
			break;
			
		default:
			// Unknown mode: draw a red cross
			Rect r1 = new Rect(0, 0, this.getWidth(), this.getHeight());
			r1.inset(-2, -2);
			Paint pa = new Paint();
			pa.setStyle(Paint.Style.STROKE);
			pa.setStrokeWidth(1f);
			pa.setColor(Color.RED);
			canvas.drawLine(r1.left, r1.top, r1.right, r1.bottom, pa);
			canvas.drawLine(r1.left, r1.bottom, r1.right, r1.top, pa);
		}
	}
	
	/**
	 * Rebuilds the drawColorGrid layout from the current size and orientation and returns
	 * startColorIndex plus the first cell containing the point. Because cells overlap by one row
	 * of pixels, the lower index wins there. It returns -1 when no cell matches.
	 */
	private int hitTestIndex(int startColorIndex, int colorCount, int colorsPerDirection, int x, int y) {
		Rect r = new Rect(0, 0, this.getWidth(), this.getHeight());
		r.inset(-2, -2);
		
		int paletteWidth = r.right - r.left + 1;
		int paletteHeight = r.bottom - r.top + 1;
		
		int numRows, numCols;
		if (orientation == ACC_HORIZONTAL) {
			numRows = (colorsPerDirection - 1 + colorCount) / colorsPerDirection;
			numCols = colorsPerDirection;
		}
		else {
			numRows = colorsPerDirection;
			numCols = (colorsPerDirection - 1 + colorCount) / colorsPerDirection;
		}
		
		int cellWidth = paletteWidth / numCols;
		int cellHeight = (paletteHeight - 4) / numRows;
		int paddingLeft = (paletteWidth - cellWidth * numCols) / 2 + r.left;
		int paddingTop = r.top;

		Rect rc = new Rect();
		for (int i = 0; i < colorCount; i++) {
			int row, col;
			if (orientation == ACC_HORIZONTAL) {
				col = i % numCols;
				row = i / numCols;
			}
			else {
				col = i / numRows;
				row = i % numRows;
			}
			rc.left = col * cellWidth + paddingLeft;
			rc.right = rc.left + cellWidth - 1;
			rc.top = row * cellHeight + paddingTop;
			rc.bottom = rc.top + cellHeight + 1;
			// Rect.contains excludes the right and bottom edges. With right set to
			// left+cellWidth-1, a touch on a cell's last pixel column matches no cell.
			if (rc.contains(x, y))
				return startColorIndex + i;
		}

		return -1;
	}
	
	// A click on a colour passes the selected colour index
	//   to the listener
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a host, the touch gets the default View handling instead of being consumed here.
		if (listener == null)
			return super.onTouchEvent(event);
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		int colorIndex = -1;
		// The mode arguments here must match the ones onDraw passes to drawColorGrid, or touches
		// will resolve to indexes other than the ones shown.
		switch (colorMode) {
		case ACC_BASECOLORS:
			Rect r = new Rect(0, 0, this.getWidth(), this.getHeight());
			r.inset(-2, -2);
			
			int colorCount = basicColorIndexes.length;
			int colorsPerDirection = basicColorIndexes.length;
			int paletteWidth = r.right - r.left + 1;
			int paletteHeight = r.bottom - r.top + 1;
			
			int numRows, numCols;
			if (orientation == ACC_HORIZONTAL) {
				numRows = (colorsPerDirection - 1 + colorCount) / colorsPerDirection;
				numCols = colorsPerDirection;
			}
			else {
				numRows = colorsPerDirection;
				numCols = (colorsPerDirection - 1 + colorCount) / colorsPerDirection;
			}
			
			int cellWidth = paletteWidth / numCols;
			int cellHeight = (paletteHeight - 4) / numRows;
			int paddingLeft = (paletteWidth - cellWidth * numCols) / 2 + r.left;
			int paddingTop = r.top;
			
			
			Rect cell = new Rect();
			for (int i = 0; i < colorCount; i++) {
				int row, col;
				if (orientation == ACC_HORIZONTAL) {
					col = i % numCols;
					row = i / numCols;
				}
				else {
					col = i / numRows;
					row = i % numRows;
				}
				cell.left = col * cellWidth + paddingLeft;
				cell.right = cell.left + cellWidth - 1;
				cell.top = row * cellHeight + paddingTop;
				cell.bottom = cell.top + cellHeight + 1;
				if (cell.contains(x, y)) {
					colorIndex = basicColorIndexes[i];
					break;
				}
			}
			
			
			break;

		case ACC_GRAYSCALE:
			colorIndex = hitTestIndex(250, 6, 6, x, y);
			break;
			
		case ACC_OTHERCOLORS:
			colorIndex = hitTestIndex(10, 240, 10, x, y);
			break;
			
		default:
			break;
		}
		
		// An index of -1 means the point missed every cell or the mode is unknown, so the host is
		// not called.
		if (colorIndex != -1) {
			ColorPalette.indexToArgb(colorIndex);
			((ChooseCADColorActivity)listener).setSelectedColor(colorIndex);
		}
		
		// Down, move and up events are all consumed and hit-tested. A drag therefore reports each
		// cell it passes over.
		return true;
	}
}
