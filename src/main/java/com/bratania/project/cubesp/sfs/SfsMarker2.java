package com.bratania.project.cubesp.sfs;

/**
 * Marker interface with no members; implementing it adds no methods.
 */
interface SfsMarker2
{
}
