/*
 * Scales lengthA by scaleA over scaleB, then adds baseB.
 */
package cad.model;

public final class ArcMath {

    public static double ratioOffset(double lengthA, double scaleA, double scaleB, double baseB) {
        return lengthA * scaleA / scaleB + baseB;
    }
}
