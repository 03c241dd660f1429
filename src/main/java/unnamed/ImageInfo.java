package unnamed;

/**
 * The stored size of an image and the rotation it is shown with, as ImageUtils.isLargeImage reads
 * it (a rotation of 90 or 270 swaps width and height).
 */
public final class ImageInfo {

	private final int width;
	private final int height;
	private final int rotation;

	public ImageInfo(int width, int height, int rotation) {
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public int rotation() {
		return rotation;
	}
}
