package app.imaging;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhotoInfo {
	@Expose @SerializedName("photoNumber")
	public int photoNumber; // photoandsketch's photo identifier

	// path to photos directory
	@Expose @SerializedName("finalPhotoFolder")
	public String photoFolder = "";

	// photo file name
	@Expose @SerializedName("finalPhotoFileName")
	public String photoFileName = "";

	// name of survey point to which given photo's assigned to
	@Expose @SerializedName("pointName")
	public String pointName = "";

	// eastward coordinate of the point
	@Expose @SerializedName("pointEast")
	public double pointEast = 0.d;

	// northward coordinate of the point
	@Expose @SerializedName("pointNorth")
	public double pointNorth = 0.d;

	// elevation of the point
	@Expose @SerializedName("pointElevation")
	public double pointElevation = 0.d;

	// point code string
	@Expose @SerializedName("pointCode")
	public String pointCode = "";

	// photo size in pixels
	@Expose @SerializedName("imageWidth")
	public int imageWidth = 480;
	/**
	 * The key is spelled "imageHeigth" and has to stay that way to match stored data. The default
	 * size is 480 by 640 pixels.
	 */
	@Expose @SerializedName("imageHeigth")
	public int imageHeight = 640;

	// application marker, "*" (asterisk) by default
	@Expose @SerializedName("xmlAppMarker")
	public String xmlAppMarker = "*";
}
