/*
 * Callback contract for counting a list of entries, refreshing, and taking a point record.
 */
package com.bratania.survey;

import java.util.List;

import project.store.PointRecord;

public interface PanelStatusCallback {
	
	public int count(List<?> entryList);
	
	public void refresh();
	
	public void setStatusListener(PointRecord record);
}
