/*
 * Holds a decoded value, the counters array it came from, and two result points on row y, at
 * startOffset and at startPos.
 */
package app.barcode;

import com.google.zxing.ResultPoint;

public final class ExpandedPair {
  private final int[] pairCounts;
  private final ResultPoint[] resultPoints;
  private final int value;

  public ExpandedPair(int value, int[] counts, int startOffset, int startPos, int y) {
    this.value = value;
    this.pairCounts = counts;
    this.resultPoints = new ResultPoint[]{
            new ResultPoint(startOffset, y),
            new ResultPoint(startPos, y)
    };
  }

  public ResultPoint[] getResultPoints() {
    return resultPoints;
  }

  public int[] getCounters() {
    return pairCounts;
  }

  public int getValue() {
    return value;
  }

  /**
   * Equality and the hash use only value, so pairs with equal values but different counters or
   * points match in sets and maps.
   */
  @Override
  public boolean equals(Object right) {
    if (!(right instanceof ExpandedPair)) {
      return false;
    }
    ExpandedPair that = (ExpandedPair) right;
    return value == that.value;
  }

  @Override
  public int hashCode() {
    return value;
  }
}
