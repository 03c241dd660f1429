/*
 * Declares an empty marker interface with no methods or constants.
 */
package com.bratania.CAD;

public interface GeoRefMarker {

}
