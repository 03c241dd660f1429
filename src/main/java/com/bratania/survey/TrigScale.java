/*
 * Converts hypotenuse times the sine of an angle in degrees into a screen length.
 */
package com.bratania.survey;

import app.map.overlay.ScreenProjection;

public final class TrigScale
{
    public static double scaledSine(double angle, double hypotenuse, ScreenProjection projection)
    {
        return projection.toScreenLength(hypotenuse * Math.sin(Math.toRadians(angle)));
    }
}
