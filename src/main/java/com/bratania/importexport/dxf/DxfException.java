/*
 * A final subclass of ScaleUnit that adds no fields or methods.
 */
package com.bratania.importexport.dxf;

import app.dxf.enums.ScaleUnit;

public final class DxfException extends ScaleUnit {
}
