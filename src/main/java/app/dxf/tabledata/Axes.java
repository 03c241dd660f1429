/*
 * Shared unit vectors along Y and Z, held in public static fields, so every user sees the same
 * Vector3D instances.
 */
package app.dxf.tabledata;

import app.model2.Vector3D;

public class Axes {

   public static final Vector3D AXIS_Y = new Vector3D(0.0D, 1.0D, 0.0D);
   public static final Vector3D AXIS_Z;


   static {
      Vector3D axis = new Vector3D(0.0D, 0.0D, 1.0D);
      AXIS_Z = axis;
   }
}
