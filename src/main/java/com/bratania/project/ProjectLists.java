/*
 * Holds two public LatLon instances, projectList and libraryList, each created with the object.
 */
package com.bratania.project;

import app.files.LatLon;

public class ProjectLists {

	public LatLon projectList = new LatLon();
	public LatLon libraryList = new LatLon();

}
