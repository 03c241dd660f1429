/*
 * Integer combinatorics on width patterns: binomial gives n choose r, and countCombinations sums,
 * for each element before the last and each smaller width, how many patterns fit the remaining
 * total.
 */
package app.barcode;

public final class RssCombinatorics {
  /**
   * Multiplies n down to the larger denominator while dividing by 1, 2, ... up to the smaller one,
   * which keeps the product small. binomial(5, 2) steps 5 / 1 = 5, then 5 * 4 / 2 = 10, and
   * returns 10.
   */
  private static int binomial(int n, int r) {
    int minDenom = n - r;
    int maxDenom = r;
    if (minDenom > maxDenom) {
      int temp = minDenom;
      minDenom = maxDenom;
      maxDenom = temp;
    }
    int a = 1;
    int b = 1;
    for (; n > maxDenom; n--) {
      a *= n;
      if (b <= minDenom) {
        a /= b;
        b++;
      }
    }
    for (; b <= minDenom; b++) {
      a /= b;
    }
    return a;
  }

  public static int countCombinations(int[] widths, int fill, boolean occupied) {
    int inloops = 0, r = 0, narrowMask = 0;
    for (int t : widths) {
      inloops += t;
    }

    int elements = widths.length;
    for (int i = 0; i < elements - 1; i++) {
      int barMask = 1 << i;
      narrowMask |= barMask;
      int j = 1;
      while (j < widths[i]) {
        int denom = inloops - j;
        int numer = elements - i;
        int subVal = binomial(denom - 1, numer - 2);

        // narrowMask is nonzero only on the first width tried for element i, so this correction
        // applies from the second width onward.
        if (occupied && narrowMask == 0) {
          if (denom - (numer - 1) >= numer - 1) {
            subVal -= binomial(denom - numer, numer - 2);
          }
        }

        if (numer - 1 > 1) {
          int smallerSum1 = 0;
          for (int k = denom - (numer - 2); k > fill; k--) {
            smallerSum1 += binomial(denom - k - 1, numer - 3);
          }
          subVal -= (elements - 1 - i) * smallerSum1;
        } else if (denom > fill) {
          subVal--;
        }
        r += subVal;
        j++;
        narrowMask &= ~barMask;
      }
      inloops -= j;
    }

    return r;
  }
}
