package com.bratania.survey.teltanex;

import android.graphics.Canvas;

import app.activity.CoordHolder;
import geodesy3.LocalTransform;
import maps.delegate.StreetViewPanorama;

/**
 * 放样信息地图叠层绘制接口
 */
public interface TeltanexOverlay {

	/**
	 * Both line teltanex classes implement this with an empty body.
	 */
	void drawOverlay(StreetViewPanorama mapScene, LocalTransform transform, Canvas canvas, CoordHolder referenceOffset, double rotation, float textScale);
}
