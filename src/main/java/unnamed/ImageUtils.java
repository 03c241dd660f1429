package unnamed;

import android.content.Context;

public class ImageUtils {

	  public static int getScreenWidth(Context context) {
	    return context.getResources().getDisplayMetrics().widthPixels;
	  }

	  public static int getScreenHeight(Context context) {
	    return context.getResources().getDisplayMetrics().heightPixels;
	  }

	  /**
	   * Checks if an image is large: both scaled dimensions are at least 2048.
	   * */
	  public static boolean isLargeSize(int width, int height) {
	    // toPixels truncates, so 1536 gives 2048 (large) while 1535 gives 2046 (not large).
	    boolean largeHeight = toPixels(height) >= 2048;
	    boolean largeWidth = toPixels(width) >= 2048;
	    if (largeWidth && largeHeight) {
	      return true;
	    } else {
	      return false;
	    }
	  }

	  /**
	   * @param imageInfo the image to check
	   * @return true if the image, with its rotation taken into account, is large
	   */
	  public static boolean isLargeImage(ImageInfo imageInfo) {
	    // A null image is never large.
	    if (imageInfo == null) return false;

	    int rotation = imageInfo.rotation();
	    // Only 90 and 270 swap the dimensions; any other rotation uses them as stored.
	    if (rotation == 90 || rotation == 270) {
	      return isLargeSize(imageInfo.height(), imageInfo.width());
	    } else {
	      return isLargeSize(imageInfo.width(), imageInfo.height());
	    }
	  }

	  /**
	   * Scales the value by 4/3.
	   */
	  public static int toPixels(int value) {
	    return (int) (value * 1.3333334F);
	  }

	  /**
	   * Determines whether the HTTP method allows a body to be present in the request.
	   *
	   * @param method the request method to check (GET, HEAD, etc.)
	   * @return true if the request method allows a body in the request, false otherwise
	   */
	  public static boolean allowsBody(String method) {
	    // The match is exact and case-sensitive, so "get" or any other method, such as DELETE,
	    // counts as allowing a body.
	    return !(method.equals("GET") || method.equals("HEAD"));
	  }
}
