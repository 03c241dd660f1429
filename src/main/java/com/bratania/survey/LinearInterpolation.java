/*
 * Rises linearly from ymin: x 5, xLimit 10, yLimit 4, ymin 2 gives 4.
 */
package com.bratania.survey;

public final class LinearInterpolation
{
	public static float interpolate(float x, float xLimit, float yLimit, float ymin)
	{
		return x / xLimit * yLimit + ymin;
	}

}
