/*
 * Declares an empty public class with no fields or methods.
 */
package com.bratania.rtklib;

public class RtkLibPlaceholder {
}
