/*
 * Falls linearly from ymax: x 5, xLimit 10, yLimit 4, ymax 20 gives 18.
 */
package com.bratania.survey;

public final class LinearDeduction 
{
	public static float deduct(float x, float xLimit, float yLimit, float ymax)
	{
		return ymax - x / xLimit * yLimit;
	}
}
