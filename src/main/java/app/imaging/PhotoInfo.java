package app.imaging;

import serialization.Persist;
import serialization.SerialName;

public class PhotoInfo {
	@Persist @SerialName("photoNumber")
	public int photoNumber; // photoandsketch's photo identifier

	// path to photos directory
	@Persist @SerialName("finalPhotoFolder")
	public String photoFolder = "";

	// photo file name
	@Persist @SerialName("finalPhotoFileName")
	public String photoFileName = "";

	// name of survey point to which given photo's assigned to
	@Persist @SerialName("pointName")
	public String pointName = "";

	// eastward coordinate of the point
	@Persist @SerialName("pointEast")
	public double pointEast = 0.d;

	// northward coordinate of the point
	@Persist @SerialName("pointNorth")
	public double pointNorth = 0.d;

	// elevation of the point
	@Persist @SerialName("pointElevation")
	public double pointElevation = 0.d;

	// point code string
	@Persist @SerialName("pointCode")
	public String pointCode = "";

	// photo size in pixels
	@Persist @SerialName("imageWidth")
	public int imageWidth = 480;
	/**
	 * The key is spelled "imageHeigth" and has to stay that way to match stored data. The default
	 * size is 480 by 640 pixels.
	 */
	@Persist @SerialName("imageHeigth")
	public int imageHeight = 640;

	// application marker, "*" (asterisk) by default
	@Persist @SerialName("xmlAppMarker")
	public String xmlAppMarker = "*";
}
