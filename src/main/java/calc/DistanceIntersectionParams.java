package calc;

/**
 * Input and result of the distance-distance intersection (Tools › COGO › 2 points + 2 distances):
 * the new point lies length1 from the first known point and length2 from the second. Of the two
 * intersections of the circles, rightSolution picks the one on the right of the line from the first
 * point to the second (looking from the first), else the left one.
 * Height modes: 1 mean of the two known heights, 2 first height + heightValue, 3 second height +
 * heightValue, 4 heightValue itself.
 */
public class DistanceIntersectionParams {
    public double aux1North, aux1East, aux1Height;
    public double aux2North, aux2East, aux2Height;
    public double length1, length2;
    public int heightMode = 1;
    public double heightValue;
    public boolean rightSolution;
    public double resultNorth = Double.NaN, resultEast = Double.NaN, resultHeight = Double.NaN;

    /** 0 when solved; 1 when the two known points coincide, 2 when the circles do not meet. */
    public int solve() {
        double dE = aux2East - aux1East;
        double dN = aux2North - aux1North;
        double d = Math.sqrt(dE * dE + dN * dN);
        if (d < 1e-6) {
            return 1;
        }
        double r1 = Math.abs(length1);
        double r2 = Math.abs(length2);
        if (d > r1 + r2 + 1e-9 || d < Math.abs(r1 - r2) - 1e-9) {
            return 2;
        }
        double a = (r1 * r1 - r2 * r2 + d * d) / (2 * d);
        double h = Math.sqrt(Math.max(0, r1 * r1 - a * a));
        double baseE = aux1East + a * dE / d;
        double baseN = aux1North + a * dN / d;
        // right of the direction first -> second: (dN, -dE) / d in (east, north)
        double side = rightSolution ? 1 : -1;
        resultEast = baseE + side * h * dN / d;
        resultNorth = baseN - side * h * dE / d;
        switch (heightMode) {
            case 2:
                resultHeight = aux1Height + heightValue;
                break;
            case 3:
                resultHeight = aux2Height + heightValue;
                break;
            case 4:
                resultHeight = heightValue;
                break;
            default:
                resultHeight = (aux1Height + aux2Height) / 2;
                break;
        }
        return 0;
    }
}
