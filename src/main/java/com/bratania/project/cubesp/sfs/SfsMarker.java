package com.bratania.project.cubesp.sfs;

/**
 *  Empty marker interface.
 */
interface SfsMarker {

}
