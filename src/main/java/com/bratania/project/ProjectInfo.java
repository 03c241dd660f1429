/*
 * Plain holder of project creation fields, with empty strings, a scale factor of 1.0 and unlocked
 * state as defaults. The conversion type is copied from the open project when ProjectManager has
 * one, and is otherwise local conversion.
 */
package com.bratania.project;

import app.pelvebex.CoordSystemSettings;

import com.bratania.project.data.CoordinateConversionType;

public class ProjectInfo {
	
	public String name;
	public String path;
	public String description;
	public String author;
	public String company;
	public String remarks;
	public CoordinateConversionType conversionType;
	public boolean isNew;
	public double scaleFactor;
	public boolean isLocked;
	public CoordSystemSettings itemData;
	public String projectGuid;
	
	public ProjectInfo() {
		final ProjectFile project = ProjectManager.peekInstance();
		name = "";
		path = "";
		description = "";
		author = "";
		company = "";
		remarks = "";
		conversionType = project != null ? project.getCoordSystemType() : CoordinateConversionType.LocalCoordinateConversion;
		scaleFactor = 1.0;
		isLocked = false;
		itemData = null;
		projectGuid = "{55EBDF9C-FA23-4F3E-9055-2E115EC49583}";
	}
}
