package app.files;

/**
 * A plane in three dimensional space, defined by a unit normal and a distance from the origin.
 */
public final class Plane {
  /**
   * Current state of the plane.
   */
  protected final PlaneState state;

  /**
   * The IsValid method returns the validity state of the plane.
   * A valid plane must have a normal with a usable Z component.
   *
   * @return Returns the validity of the plane.
   */
  public boolean isValid() {
    // Invalid planes make solveZ return 0.
    return state.valid;
  }

  /**
   * Apply the specified plane state to this object to set the plane.
   * @param newState The plane state to copy.
   */
  public void setState(PlaneState newState) {
    state.copyFrom(newState);
  }

  /**
   * Returns the z value on the plane at the point (x,y).
   *
   * @param x x-coordinate value of point.
   * @param y y-coordinate value of point.
   * @return Returns calculated Z value or 0 if the plane has an invalid normal
   */
  public double solveZ(double x, double y) {
    double resultValue = 0.0;
    if (state.valid) {
      Point3D n = state.normal;
      if (n.zCoord != 0.0) {
        // Solves n·(x, y, z) = distance for z. The 0 returned for an invalid plane cannot be told
        // apart from a real zero.
        resultValue = -((n.xCoord * x + n.yCoord * y - state.distance) / n.zCoord);
      }
    }
    return resultValue;
  }

  /**
   * The SetHorizontalAt method defines the plane as a horizontal plane at a specific elevation.
   * If the value of z is not a finite number, the plane becomes invalid.
   *
   * @param z Elevation of the horizontal plane.
   * @return returns the current plane reference
   */
  public Plane setHorizontalAt(double z) {
    // zero for a finite z, NaN otherwise
    double zeroOrNaN = z - z;
    // This evaluates to -zeroOrNaN. A NaN here passes the != 0.0 check below, but the final |z| >
    // 1e-08 test rejects it, so a non-finite z leaves the plane invalid with a NaN normal.
    double normalXY = 0.0 * zeroOrNaN - zeroOrNaN * 1.0;
    // Cleared first so that any failure below leaves the plane invalid.
    state.valid = false;
    try {
      state.normal.xCoord = normalXY;
      state.normal.yCoord = state.normal.xCoord;
      state.normal.zCoord = 1.0;
      double distanceVal = Math.sqrt(Math.pow(state.normal.xCoord, 2.0) + Math.pow(state.normal.yCoord, 2.0) + Math.pow(state.normal.zCoord, 2.0));
      if (distanceVal != 0.0) {
        state.normal.xCoord = state.normal.xCoord / distanceVal;
        state.normal.yCoord = state.normal.yCoord / distanceVal;
        state.normal.zCoord = state.normal.zCoord / distanceVal;
        state.valid = true;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (state.valid) {
      // Near-vertical normals are rejected because solveZ divides by normal z. Example: z = 5
      // gives normal (0,0,1) and distance 5.
      state.valid = Math.abs(state.normal.zCoord) > 1e-08;
      if (state.valid) {
        state.distance = state.normal.zCoord * z;
      }
    }
    return this;
  }

  /**
   * Inner structure that holds the state of the plane.
   */
  public static final class PlaneState {
    /**
     * The direction defining the plane's normal.
     */
    public final Point3D normal;
    /**
     * Distance of the plane from the origin (0, 0, 0).
     */
    public double distance;
    /**
     * Basic validity status for the normal direction defining the plane.
     */
    public boolean valid;

    /**
     * Creates an invalid state with the normal (0, 0, 1) and zero distance.
     */
    public PlaneState() {
      // The default normal is (0,0,1) but the state is still marked invalid.
      normal = new Point3D();
      valid = false;
      normal.xCoord = 0.0;
      normal.yCoord = 0.0;
      normal.zCoord = 1.0;
      distance = 0.0;
    }

    /**
     * Copy the values of another state into this state.
     *
     * @param state the state to copy.
     * @return Return the current plane state reference.
     */
    public PlaneState copyFrom(PlaneState state) {
      valid = state.valid;
      // normal is final, so the values are copied in and never shared with the source state.
      normal.set3D(state.normal);
      distance = state.distance;
      return this;
    }
  }

  /**
   * Creates a plane with the default state.
   */
  public Plane() {
    super();
    state = new PlaneState();
  }

  /**
   * Constructor to create a plane using the specified state.
   * @param source The state to copy.
   */
  public Plane(PlaneState source) {
    // this() allocates a private state, so later changes to source do not affect this plane.
    this();
    state.copyFrom(source);
  }

  /**
   * Creates the plane through three points.
   *
   * @param p1 First point defining the plane.
   * @param p2 Second point defining the plane.
   * @param p3 Third point defining the plane.
   */
  public Plane(Point3D p1, Point3D p2, Point3D p3) {
    this();
    boolean bSuccess = false;
    try {
      double vectorx1 = p2.xCoord - p1.xCoord;
      double vectory1 = p2.yCoord - p1.yCoord;
      double vectorz1 = p2.zCoord - p1.zCoord;
      double vectorx2 = p3.xCoord - p1.xCoord;
      double vectory2 = p3.yCoord - p1.yCoord;
      double vectorz2 = p3.zCoord - p1.zCoord;
      // Cross product (p2-p1) × (p3-p1). Collinear points give a zero vector and an invalid plane.
      // Example: (0,0,0), (1,0,0), (0,1,0) gives (0,0,1).
      state.normal.xCoord = vectory1 * vectorz2 - vectory2 * vectorz1;
      state.normal.yCoord = vectorz1 * vectorx2 - vectorz2 * vectorx1;
      state.normal.zCoord = vectorx1 * vectory2 - vectory1 * vectorx2;
      double distanceVal = Math.sqrt(Math.pow(state.normal.xCoord, 2.0) + Math.pow(state.normal.yCoord, 2.0) + Math.pow(state.normal.zCoord, 2.0));
      if (distanceVal != 0.0) {
        state.normal.xCoord = state.normal.xCoord / distanceVal;
        state.normal.yCoord = state.normal.yCoord / distanceVal;
        state.normal.zCoord = state.normal.zCoord / distanceVal;
        bSuccess = true;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // valid takes the normalization result and is then narrowed by the |z| test. distance stays 0
    // when the plane is invalid.
    if (state.valid = bSuccess) {
      state.valid = Math.abs(state.normal.zCoord) > 1e-08;
      if (state.valid) {
        state.distance = state.normal.xCoord * p1.xCoord + state.normal.yCoord * p1.yCoord + state.normal.zCoord * p1.zCoord;
      }
    }
  }
}
