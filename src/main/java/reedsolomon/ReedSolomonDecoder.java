/*
 * Corrects errors in place in a block of GF(929) codewords, using the field's lookup tables for
 * all arithmetic. decode computes syndromes, then runs the extended Euclidean algorithm to get the
 * error locator sigma and the evaluator omega. It finds sigma's roots by trying every nonzero
 * element and applies Forney's formula to subtract each error magnitude. A failed check at any
 * step ends in ChecksumException. Coefficient arrays are highest-degree first, as
 * GaloisField.monomial builds them.
 */
package reedsolomon;

import com.google.zxing.ChecksumException;

public final class ReedSolomonDecoder {

    private final GaloisField field;

    /**
     * <p>Creates a decoder over {@link GaloisField#FIELD_929}.</p>
     */
    public ReedSolomonDecoder() {
        this.field = GaloisField.FIELD_929;
    }

    /**
     * <p>Decodes given set of received codewords, which include both data and error-correction
     * codewords. Really, this means it uses Reed-Solomon to detect and correct errors, in-place,
     * in the input.</p>
     *
     * @param received data and error-correction codewords
     * @param twoS number of error-correction codewords available
     * @param erasures positions of known erasures, or null
     * @return the number of errors corrected
     * @throws ChecksumException if decoding fails for any reason
     */
    public int decode(int[] received, int twoS, int[] erasures) throws ChecksumException {
        GaloisPoly poly = new GaloisPoly(field, received);
        int[] S = new int[twoS];

        boolean error = false;
        // S[twoS - i] holds the codeword polynomial evaluated at exp(i), so for twoS = 4 the order
        // is p(exp(4)), p(exp(3)), p(exp(2)), p(exp(1)).
        for (int i = twoS; i > 0; --i) {
            int eval = poly.evaluateAt(field.exp(i));
            S[twoS - i] = eval;
            if (eval != 0) {
                error = true;
            }
        }


        // If every syndrome is zero, the block is a valid codeword: received is left untouched and
        // 0 is returned.
        if (!error) {
            return 0;
        }

        GaloisPoly knownErasures = field.one();
        if (erasures != null) {
            for (int index : erasures) {
                int b = field.exp(received.length - 1 - index);
                // Add (1 - bx) term:
                GaloisPoly term = new GaloisPoly(field, new int[]{field.subtract(0, b), 1});
                knownErasures = knownErasures.multiply(term);
            }
        }


        GaloisPoly syndrome = new GaloisPoly(field, S);

        GaloisPoly monomial = field.monomial(twoS, 1);

        GaloisPoly[] sigmaOmega;

        // extended Euclidean algorithm on x^twoS and the syndrome polynomial
        GaloisPoly rLast, r, tLast, t, tLastLast, q, tmp;
        // The higher-degree polynomial starts as the dividend; each pass swaps the two, so rLast
        // is always the previous remainder.
        rLast = (monomial.getDegree() >= syndrome.getDegree() ? monomial : syndrome);
        r = (monomial.getDegree() >= syndrome.getDegree() ? syndrome : monomial);
        tLast = field.zero();
        t = field.one();

        GaloisPoly qt, minus;
        while (true) {
            tmp = r;
            r = rLast;
            rLast = tmp;

            tLastLast = tLast;
            tLast = t;

            // The loop stops once the remainder degree drops below twoS / 2 (below 2 when twoS =
            // 4); tLast then holds the unnormalised locator and rLast the evaluator.
            if (rLast.getDegree() < twoS / 2) {
                break;
            }
            if (rLast.isZero()) {
                throw ChecksumException.getChecksumInstance();
            }
            q = field.zero();
            int leadReverse = field.inverse(rLast.getCoefficient(rLast.getDegree()));

            // Long division of r by rLast: each step cancels r's leading term using rLast's
            // inverted leading coefficient and adds that term to the quotient q.
            while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
                int degDiff = r.getDegree() - rLast.getDegree();
                int scale = field.multiply(r.getCoefficient(r.getDegree()), leadReverse);
                q = q.add(field.monomial(degDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degDiff, scale));
            }


            qt = q.multiply(tLast);
            minus = qt.subtract(tLastLast);

            // t becomes tLastLast - q * tLast, the next Bezout coefficient.
            t = minus.negate();
        }
       

        int sigmaTildeAtZero = tLast.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw ChecksumException.getChecksumInstance();
        }

        // Scaling both polynomials by the inverse of sigma's constant term makes sigma(0) = 1, the
        // form that the root search and the Forney step rely on; a zero constant term cannot be
        // scaled and is rejected above.
        int inverse = field.inverse(sigmaTildeAtZero);
        sigmaOmega = new GaloisPoly[]{tLast.multiplyByScalar(inverse), rLast.multiplyByScalar(inverse)};
        GaloisPoly sigma = sigmaOmega[0];
        GaloisPoly omega = sigmaOmega[1];
        
        int errorCount = sigma.getDegree();
        int[] errorLocations = new int[errorCount];
        int e = 0;
        // Each root i gives the error locator inverse(i); finding fewer roots than sigma's degree
        // means the errors cannot be corrected.
        for (int i = 1; i < field.size() && e < errorCount; i++) {
            if (sigma.evaluateAt(i) == 0) {
                errorLocations[e] = field.inverse(i);
                e++;
            }
        }
        if (e != errorCount) {
            throw ChecksumException.getChecksumInstance();
        }

        int degree = sigma.getDegree();
        int[] newCoefficients = new int[degree];
        // Each coefficient i of sigma is multiplied by i, so sigma = s2 x^2 + s1 x + 1 gives 2 s2
        // x + s1.
        for (int i = 1; i <= degree; i++) {
            newCoefficients[degree - i] = field.multiply(i, sigma.getCoefficient(i));
        }

        // formal derivative of sigma
        GaloisPoly sigmaPrime = new GaloisPoly(field, newCoefficients);

        int[] errorMagnitudes = new int[errorCount];
        for (int i = 0; i < errorCount; i++) {
            int loc = errorLocations[i];
            int xiInverse = field.inverse(loc);
            // Forney's formula: the magnitude is -omega(X^-1) / sigma'(X^-1) for each locator X.
            int numerator = field.subtract(0, omega.evaluateAt(xiInverse));
            int denominator = field.inverse(sigmaPrime.evaluateAt(xiInverse));
            errorMagnitudes[i] = field.multiply(numerator, denominator);
        }

        for (int i = 0; i < errorCount; i++) {
            // The locator's log is the power of x counted from the last codeword, so with length
            // 10 and log 3 the position is 6; a locator that falls outside the block is rejected
            // before anything is written.
            int position = received.length - 1 - field.log(errorLocations[i]);
            if (position < 0) {
                throw ChecksumException.getChecksumInstance();
            }
            received[position] = field.subtract(received[position], errorMagnitudes[i]);
        }
        return errorCount;
    }

}
