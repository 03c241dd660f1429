/*
 * Reads the stored point type filter, returning PT_ALL when none, or another type, is stored.
 */
package app.activity;

import com.bratania.project.data.PointLayer.PointFilter;

public class DrawOptionSettings extends PreferenceStore {

	public PointFilter getPointTypeFilter()
	{
		return getEnum("drawoptset_ptfilter", PointFilter.PT_ALL, PointFilter.class);
	}

}
