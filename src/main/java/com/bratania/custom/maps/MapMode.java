/*
 * Lists four map modes, whose ordinals follow declaration order starting at zero with mmOff.
 */
package com.bratania.custom.maps;

public enum MapMode 
{
    mmOff,
    mmNormal,
    mmSatellite,
    mmStreetView
}
