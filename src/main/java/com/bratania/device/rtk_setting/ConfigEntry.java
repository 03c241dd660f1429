/*
 * Pairs a display label with a data source type; toString returns the label, so list widgets show
 * it.
 */
package com.bratania.device.rtk_setting;

import app.gnss2.DataSourceType;

public class ConfigEntry {

	public String text;
	public DataSourceType mode;

	public ConfigEntry(String text, DataSourceType mode) {
		this.text = text;
		this.mode = mode;
	}

	@Override
	public String toString() {
		return this.text;
	}
}
