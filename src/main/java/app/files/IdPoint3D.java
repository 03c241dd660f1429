/*
 * Adds an integer identifier to the three-coordinate point, which Gson writes and reads under the
 * key "id".
 */
package app.files;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdPoint3D extends Point3D {

  @Expose
  @SerializedName("id")
  public int pointId;

  @Override
  public IdPoint3D copy() {
    return new IdPoint3D(xCoord, yCoord, zCoord, pointId);
  }

  public IdPoint3D(double xPos, double yPos, double zPos, int id) {
    super(xPos, yPos, zPos);
    pointId = id;
  }

  public IdPoint3D() {
    super();
    // The default is -1 rather than the field's implicit 0.
    pointId = -1;
  }
}
