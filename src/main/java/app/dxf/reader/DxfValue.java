/*
 * Holds one trimmed DXF group value and parses it as int, double or string on request.
 */
package app.dxf.reader;

import unnamed.AntennaCodes;
import app.dxf.shapes.EntityWrapper;

import com.bratania.base.UnitUtils;

public final class DxfValue {

  private String value;
  
  public DxfValue(String value) {
    this.value = value.trim();
  }

  public boolean isZero() {
    int n = getInt();
    return n == 0;
  }

  /**
   * Parse errors throw; when ordinalOf maps the code to 1, the number is scaled by the entity's
   * type, or converted from meters if there is none. attributes must be an EntityWrapper.
   */
  public double getDouble(int code, DxfAttributes attributes) {
    double value = Double.parseDouble(this.value);
    EntityWrapper wrapper = (EntityWrapper) attributes;
    if (wrapper.type != null) {
      if (AntennaCodes.ordinalOf(code) == 1) {
        value = wrapper.type.scale(value);
      }
    } else if (AntennaCodes.ordinalOf(code) == 1) {
      value = UnitUtils.fromMeters(value);
    }
    return value;
  }
  
  public int getInt() {
    return Integer.parseInt(value);
  }

  public String getString() {
    return value;
  }
  
  @Override
  public String toString() {
    return value;
  }

}
