/*
 * Holds scratch arrays and static helpers for subclasses of LinearReader. The arrays are allocated
 * once per reader, and each getter returns that same array, so subclasses fill and reuse them
 * between calls and must reset them themselves. The helpers adjust counts by their rounding
 * errors, test the width ratio of four counts, and match counters against a table of patterns.
 */
package app.barcode;

import linear.LinearReader;

import com.google.zxing.NotFoundException;

public abstract class AbstractRssReader extends LinearReader {

  private final int[] decodeFinderCounters;
  private final int[] dataCharacterCounters;
  private final float[] oddRoundingErrors;
  private final float[] evenRoundingErrors;
  private final int[] oddCounts;
  private final int[] evenCounts;

  protected AbstractRssReader() {
    decodeFinderCounters = new int[4];
    dataCharacterCounters = new int[8];
    oddRoundingErrors = new float[4];
    evenRoundingErrors = new float[4];
    // Odd and even counts each take half of the eight data character counters, so each gets four.
    oddCounts = new int[dataCharacterCounters.length / 2];
    evenCounts = new int[dataCharacterCounters.length / 2];
  }

  protected final int[] getDecodeFinderCounters() {
    return decodeFinderCounters;
  }

  protected final int[] getDataCharacterCounters() {
    return dataCharacterCounters;
  }

  protected final float[] getOddRoundingErrors() {
    return oddRoundingErrors;
  }

  protected final float[] getEvenRoundingErrors() {
    return evenRoundingErrors;
  }

  protected final int[] getOddCounts() {
    return oddCounts;
  }

  protected final int[] getEvenCounts() {
    return evenCounts;
  }

  /**
   * Picks the smallest error, taking the first index on ties, and looks only at the first
   * counts.length errors. For errors {0.1, -0.3, 0.2, -0.3}, counts[1] is decremented.
   */
  protected static void decrementMinError(int[] counts, float[] errors) {
    int index = 0;
    float min = errors[0];
    for (int i = 1; i < counts.length; i++) {
      if (errors[i] < min) {
        min = errors[i];
        index = i;
      }
    }
    counts[index]--;
  }

  /**
   * Mirrors decrementMinError: the count with the largest error, first index on ties, is
   * incremented.
   */
  protected static void incrementMaxError(int[] counts, float[] errors) {
    int index = 0;
    float max = errors[0];
    for (int i = 1; i < counts.length; i++) {
      if (errors[i] > max) {
        max = errors[i];
        index = i;
      }
    }
    counts[index]++;
  }

  /**
   * Needs at least four counts. The first two must make up 0.7916667 to 0.89285713 of the first
   * four, and the largest count must be under ten times the smallest. For {5, 6, 1, 1}, 11 / 13 =
   * 0.846 and 6 < 10, so it passes.
   */
  protected static boolean isValidWidthRatio(int[] counts) {
    int a = counts[0] + counts[1];
    float ratio = (float) a / (counts[2] + a + counts[3]);
    if (ratio < 0.7916667f || ratio > 0.89285713f) {
      return false;
    }
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (int count : counts) {
      if (count > max) {
        max = count;
      }
      if (count < min) {
        min = count;
      }
    }
    return max < 10 * min;
  }

  /**
   * Returns the first pattern below 0.20 variance, not the closest one, with 0.45 passed as the
   * second limit. Throws NotFoundException when no pattern qualifies.
   */
  protected static int findClosestPattern(int[] counters, int[][] patterns) throws NotFoundException {
    for (int i = 0; i < patterns.length; i++) {
      int[] pattern = patterns[i];
      if (LinearReader.patternMatchVariance(counters, pattern, 0.45f) < 0.20f) {
        return i;
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

}
