/*
 * Finds the four corners of a dark region in a binary image, starting from a square window around
 * a probe pixel. The constructor fixes that window and rejects it if it leaves the image. detect()
 * pushes the window's edges outward in the order right, bottom, left, top, testing whole rows or
 * columns with hasBlackPixel, and repeats rounds until no edge moves onto dark pixels. It then
 * sweeps diagonals inward from each corner of the final box with sampleCandidate, and the first
 * dark pixel each sweep hits becomes that corner.
 */
package barcode.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import common.BitMatrix2;

import util.MathUtils;

public final class RectangleDetector {
	
	private final BitMatrix2 image;
	private final int width;
	private final int height;
	private final int left;
	private final int right;
	private final int top;
	private final int bottom;
	
	/**@param image barcode's image
	 * @param size window size
	 * @param x pixel to probe
	 * @param y pixel to probe
	 */
	public RectangleDetector(BitMatrix2 image, int size, int x, int y) throws NotFoundException {
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
		
		// Integer half-size: size 10 at x 50 gives left 45 and right 55, an 11-pixel span; an odd
		// size 9 gives half 4, spanning 46..54.
		int half = size / 2;
		left = x - half;
		right = x + half;
		top = y - half;
		bottom = y + half;
		
		// The whole window, edges included, must lie inside the image, so a probe nearer than half
		// to any border fails at once.
		if (top < 0 || left < 0 || bottom >= height || right >= width) {
			throw NotFoundException.getNotFoundInstance();
		}
	}
	
	/**@return true if the image in the given line have a dark point
	 */
	private boolean hasBlackPixel(int start, int end, int line, boolean isX) {
		if (isX) {
			for (int i = start; i <= end; i++) {
				if (image.get(i, line)) {
					return true;
				}
			}
		}
		else {
			for (int i = start; i <= end; i++) {
				if (image.get(line, i)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**@return dark point in line that cross points's borders from zoneInnerBoundary to zoneOuterBoundary
	 */
	private ResultPoint sampleCandidate(float zoneInnerBoundaryX, float zoneInnerBoundaryY, float zoneOuterBoundaryX, float zoneOuterBoundaryY) {
		// Takes length steps of about one pixel from the inner point toward the outer one,
		// rounding each sample to the nearest pixel; the outer point itself is never sampled, and
		// null means no sample was dark.
		int length = MathUtils.round(MathUtils.distance(zoneInnerBoundaryX, zoneInnerBoundaryY, zoneOuterBoundaryX, zoneOuterBoundaryY));
		float dx = (zoneOuterBoundaryX - zoneInnerBoundaryX) / length;
		float dy = (zoneOuterBoundaryY - zoneInnerBoundaryY) / length;
		for (int i = 0; i < length; i++) {
			final int x = MathUtils.round(zoneInnerBoundaryX + i * dx);
			final int y = MathUtils.round(zoneInnerBoundaryY + i * dy);
			if (image.get(x, y)) {
				return new ResultPoint(x, y);
			}
		}
		return null;
	}
	
	/**@return corners point of the barcode's area
	 */
	public ResultPoint[] detect() throws NotFoundException {
		int left = this.left;
		int right = this.right;
		int top = this.top;
		int bottom = this.bottom;
		// The has* flags record whether each side has ever met dark pixels and stay set across
		// rounds, while hasExpanded decides whether another round runs.
		boolean hasExpanded = true;
		boolean sizeExceeded = false;
		boolean hasTop = false;
		boolean hasBottom = false;
		boolean hasLeft = false;
		boolean hasRight = false;
		
		// Each edge scans the span set by the edges moved before it, since bottom tests
		// left..right after right has grown, so dark pixels found late can pull the other edges
		// further out in the next round.
		while (hasExpanded) {
			boolean hasRightForSure = true;
			hasExpanded = false;
			// Extend right edge
			while ((hasRightForSure || !hasRight) && right < width) {
				hasRightForSure = hasBlackPixel(top, bottom, right, false);
				if (hasRightForSure) {
					right++;
					hasRight = true;
					hasExpanded = true;
				}
				else if (!hasRight) {
					right++;
				}
			}
			
			// Reaching the image border on any side ends the search; sizeExceeded then becomes
			// NotFoundException below.
			if (right >= width) {
				sizeExceeded = true;
				break;
			}
			// Extend bottom edge
			boolean hasBottomForSure = true;
			while ((hasBottomForSure || !hasBottom) && bottom < height) {
				hasBottomForSure = hasBlackPixel(left, right, bottom, true);
				if (hasBottomForSure) {
					bottom++;
					hasExpanded = true;
					hasBottom = true;
				}
				else if (!hasBottom) {
					bottom++;
				}
			}
			
			if (bottom >= height) {
				sizeExceeded = true;
				break;
			}
			// Extend left edge
			boolean hasLeftForSure = true;
			while ((hasLeftForSure || !hasLeft) && left >= 0) {
				hasLeftForSure = hasBlackPixel(top, bottom, left, false);
				if (hasLeftForSure) {
					left--;
					hasExpanded = true;
					hasLeft = true;
				}
				else if (!hasLeft) {
					left--;
				}
			}
			
			if (left < 0) {
				sizeExceeded = true;
				break;
			}
			// Extend top edge
			boolean hasTopForSure = true;
			while ((hasTopForSure || !hasTop) && top >= 0) {
				hasTopForSure = hasBlackPixel(left, right, top, true);
				if (hasTopForSure) {
					top--;
					hasExpanded = true;
					hasTop = true;
				}
				else if (!hasTop) {
					top--;
				}
			}
			
			if (top < 0) {
				sizeExceeded = true;
				break;
			}
		}
		if (sizeExceeded) {
			throw NotFoundException.getNotFoundInstance();
		}
		
		int maxSize = right - left;
		
		ResultPoint z = null;
		// For i = 1, 2, ... the diagonal from (left, bottom-i) to (left+i, bottom) cuts off a
		// growing triangle at the bottom-left corner, with i bounded by the box width. At i = 1
		// the length rounds to 1, so only (left, bottom-1) is sampled.
		for (int i = 1; i < maxSize; i++) {
			z = sampleCandidate(left, bottom - i, left + i, bottom);
			if (z != null) {
				break;
			}
		}
		if (z == null) {
			throw NotFoundException.getNotFoundInstance();
		}
		
		ResultPoint t = null;
		for (int i = 1; i < maxSize; i++) {
			// The same sweep at the top-left corner; the next two loops repeat it from the right
			// edge at the top-right and bottom-right corners.
			t = sampleCandidate(left, top + i, left + i, top);
			if (t != null) {
				break;
			}
		}
		if (t == null) {
			throw NotFoundException.getNotFoundInstance();
		}
		
		ResultPoint x = null;
		for (int i = 1; i < maxSize; i++) {
			x = sampleCandidate(right, top + i, right - i, top);
			if (x != null) {
				break;
			}
		}
		if (x == null) {
			throw NotFoundException.getNotFoundInstance();
		}
		
		ResultPoint y = null;
		for (int i = 1; i < maxSize; i++) {
			y = sampleCandidate(right, bottom - i, right - i, bottom);
			if (y != null) {
				break;
			}
		}
		if (y == null) {
			throw NotFoundException.getNotFoundInstance();
		}
		
		final float zx = y.getX();
		final float zy = y.getY();
		final float self_x = z.getX();
		final float self_y = z.getY();
		final float x_x = x.getX();
		final float x_y = x.getY();
		final float y_x = t.getX();
		final float y_y = t.getY();
		
		// the corner offsets depend on which half of the image the right-bottom point lies in
		boolean corrected = zx < height / 2.0f;
		// Both branches order the result top-left (t), bottom-left (z), top-right (x),
		// bottom-right (y); only the direction of each one-pixel nudge differs.
		if (corrected) {
			return new ResultPoint[] {
				new ResultPoint(y_x - 1, y_y + 1),
				new ResultPoint(self_x + 1, self_y + 1),
				new ResultPoint(x_x - 1, x_y - 1),
				new ResultPoint(zx + 1, zy - 1),
			};
		}
		else {
			return new ResultPoint[] {
				new ResultPoint(y_x + 1, y_y + 1),
				new ResultPoint(self_x + 1, self_y - 1),
				new ResultPoint(x_x - 1, x_y + 1),
				new ResultPoint(zx - 1, zy - 1),
			};
		}
	}
	
}
