/*
 * Layers a work mode and a flag over TeltanexManager. reset2 returns both to WORK_MODE_NULL and
 * false and then runs the inherited reset.
 */
package com.bratania.survey.teltanex;

import com.bratania.survey.WorkMode;
import app.map.overlay.ScreenProjection;

/**
 * Holds one shared session with its own work mode and flag on top of TeltanexManager.
 */
public class TeltanexSession extends TeltanexManager {
	private static TeltanexSession instance3;
	private WorkMode workMode2 = WorkMode.WORK_MODE_NULL;
	private boolean flag2 = false;

	/**
	 * Created on the first call and reused afterwards. Nothing here sets it back to null, so
	 * callers clear its contents with reset2.
	 */
	public static TeltanexSession getInstance3() {
		if (instance3 == null)
			instance3 = new TeltanexSession();
		return instance3;
	}

	public void reset2() {
		workMode2 = WorkMode.WORK_MODE_NULL;
		flag2 = false;
		reset();
	}

	public WorkMode getWorkMode() {
		return workMode2;
	}

	public void setWorkMode(WorkMode workMode) {
		workMode2 = workMode;
	}

	public void setFlag(boolean bool) {
		flag2 = bool;
	}

	/**
	 * Runs the inherited reset first, then adds one node built from the given name and coordinates
	 * and selects index 0 through the projection.
	 */
	public void addStakePoint(ScreenProjection projection, String name, double northing, double easting, double height) {
		reset();
		StakeNodeWrapper node = new StakeNodeWrapper();
		node.setName(name);
		node.setNorth(northing);
		node.setEast(easting);
		node.setHeight(height);
		addPoint(node);
		selectIndex(0, projection);
	}
}
