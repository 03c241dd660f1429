/*
 * Holds the geology lines as a list with one selected index, draws them, and lets callers step
 * through them. stakeAt, next and previous move the index, and getCurrent turns it into a line.
 * LineTeltanexMaker reads that line to generate its stake points, and stakeAt clears that maker's
 * points when the selection changes. refresh rewrites the list to GeologyLineLibrary.SL in the
 * project data path.
 */
package com.bratania.survey.teltanex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import app.activity.CoordHolder;
import app.map.overlay.ScreenProjection;
import com.bratania.project.ProjectManager;
import geodesy3.LocalTransform;
import maps.delegate.StreetViewPanorama;

import java.io.File;

/**
 * 地质线放样
 * 单个放样线元素的列表.
 * 提供相关的渲染支持.
 */
public class GeologyLineTeltanex extends TeltanexPointList implements TeltanexRenderer, TeltanexOverlay {

	private static GeologyLineTeltanex instance;

	// 当前选中的线索引
	private int selectedIndex = -1;

	/**
	 * 单例方法
	 * @return 单例
	 */
	static public GeologyLineTeltanex getInstance() {
		if (instance == null){
			instance = new GeologyLineTeltanex();
			// mileageOption is inherited; it is set false once, when the shared instance is first
			// built.
			instance.mileageOption = false;
		}
		
		return instance;
	}

	@Override
	public void draw(DrawContext drawContext) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		// 从视图宽度初始化字体大小
		if (drawContext.textScale <= 0) {
			drawContext.textScale = (float) (drawContext.canvas.getWidth() / 240.0);
		}

		for ( int i = 0; i < size(); i++) {
			
			// The selected line is drawn in red and the others in blue; both ends are labelled
			// with the line's name.
			if ( i == selectedIndex) {
				// 选中的线
				paint.setColor(Color.RED);
				paint.setTextSize(drawContext.textScale);
			}
			else {
				paint.setColor(Color.BLUE);
				paint.setTextSize(drawContext.textScale);
			}
			
			TeltanexPolyline line = getPoint(i);
			// A null entry stops the loop, so later lines are not drawn.
			if ( line == null)
				break;

			Point ptStart = drawContext.transform.toScreenPoint(line.getStartNorth(), line.getStartEast());
			Point ptEnd = drawContext.transform.toScreenPoint(line.getEndNorth(), line.getEndEast());
			// 画线
			drawContext.canvas.drawLine(ptStart.x, ptStart.y, ptEnd.x, ptEnd.y, paint);

			// 起点标记
			drawContext.canvas.drawText(line.getName(), ptStart.x + 2*drawContext.textScale, ptStart.y + 2*drawContext.textScale, paint);
			// 线段末端名称
			drawContext.canvas.drawText(line.getName(), ptEnd.x + 2*drawContext.textScale, ptEnd.y + 2*drawContext.textScale, paint);
		}
	}

	@Override
	public void refresh() {

		ProjectManager manager = ProjectManager.getInstance();
		String pathName = manager.getDataPath()+"/"+"GeologyLineLibrary"+".SL";
		File file = new File(pathName);
		
		if(file.exists()){
			file.delete();
		}
		
		saveFile(pathName);
	}

	/**
	 * The index is stored without a range check; getCurrent returns null for an out-of-range
	 * value.
	 */
	@Override
	public void stakeAt(int index, ScreenProjection projection){
		
		// 选中的线
		this.selectedIndex = index;
		
		LineTeltanexMaker.getInstance().clearPoints();
	}

	public boolean next() {

		// From -1 (no selection) the first call selects index 0 when the list is non-empty; at the
		// last line it returns false and leaves the index unchanged.
		if ( selectedIndex < size() - 1) {
			selectedIndex++;
			return true;
		}

		return false;
	}

	public boolean previous() {
		if ( selectedIndex > 0) {
			selectedIndex--;
			return true;
		}

		return false;
	}
	
	/**
	 * 获取当前的放样线
	 * @return 放样线
	 */
	public TeltanexPolyline getCurrent() {

		if ( selectedIndex >= 0 && selectedIndex < size())
			return getPoint(selectedIndex);

		return null;
	}

	@Override
	public void drawOverlay(StreetViewPanorama mapScene,
			LocalTransform transform, Canvas canvas,
			CoordHolder origin, double rotation, float textScale) {
	}
	
}
