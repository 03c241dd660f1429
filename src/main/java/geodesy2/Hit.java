/*
 * Shifts planar coordinates by offsets read from two grids, one of east offsets and one of north
 * offsets, which are loaded lazily by loadGrids and kept in fields for reuse. Both working
 * conversions find the grid cell that holds the point, bilinearly interpolate each grid at that
 * spot and apply the two results to x and y. convertEllipsoidal subtracts the offsets, measuring
 * the point from the fixed easting/northing constants, while convertGeodetic first projects the
 * target coordinate and measures it from the east grid's own origin, then adds the offsets. When
 * the grids cannot be loaded or the point lies outside them, the output is reset to the input and
 * false is returned.
 */
package geodesy2;

import androidx.lifecycle.TableAndVectorUtils;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point3D;
import app.geoid2.GeoidGrid;
import app.geoid2.GridShift;
import numeric.Interpolation;
import java.lang.ref.WeakReference;
import survey.network.MatrixHolder;

public class Hit extends AbstractTransform implements CoordinateTransform {

	/**
	 * Held weakly so this object does not keep the provider alive; translate falls back to the raw
	 * resource name once it has been cleared.
	 */
	private final WeakReference<SettingsProvider> contextRef4;
    private GeoidGrid northGrid;
    private GeoidGrid eastGrid;
    protected String[] gridNames;

	public Hit(SettingsProvider outer) {
		super(((ProjectionCache) outer).getOwner());
		contextRef4 = new WeakReference<>(outer);
        // Slot 0 names the north-offset grid file and slot 1 the east-offset one; getLabel and
        // setTextValue index straight into this four-slot array, so indices outside 0..3 throw.
        gridNames = new String[] {"ggrs87_dn_2km_v1_0.grd", "ggrs87_de_2km_v1_0.grd", "", ""};
        northGrid = null;
        eastGrid = null;
    }

	@Override
	public int getKind() {
		return 4;
    }

	@Override
	public int getSize() {
		return 3;
    }

	@Override
	public boolean convertEllipsoidal(Point3D xyzIn, Point3D xyzOut, MatrixHolder antonym) {

		// The output starts as a copy of the input, so only x and y change on success.
		xyzOut.set(xyzIn);
		boolean valid = loadGrids();
		if (valid) {
		    GeoidGrid gep = eastGrid;
		    // some necessary values
		    int rows = gep.rows;
		    int cols = gep.columns;
		    double csize = gep.cellSize;
			double dE = xyzIn.xCoord - easting;
			double dN = xyzIn.yCoord - northing;
            // Negative offsets from the origin would floor to negative indices, so they are
            // rejected here before any indexing.
            valid = dE >= 0.0 && dN >= 0.0;
			if (valid) {

				// east component
				gep = eastGrid;

				// grid indices
				double rP = dN / csize;
				double cP = dE / csize;
				// Example: dN = 5000 with a 2000 cell size gives rP = 2.5, so rF = 2, rC = 3 and
				// rD = 0.5.
				int rF = (int) Math.floor(rP);
				int cF = (int) Math.floor(cP);
				int rC = rF + 1;
				int cC = cF + 1;

				// distance from lower grid index
				double rD = rP - (double)rF;
				double cD = cP - (double)cF;

				// deviation values
				valid = rF >= 0 && rF < rows && rC >= 0 && rC < rows && cF >= 0 && cF < cols && cC >= 0 && cC < cols;
				if (valid) {

					float[][] deviations = gep.values;
					double a = (double) deviations[rF][cF];
					double b = (double) deviations[rF][cC];
					double c = (double) deviations[rC][cF];
					double d = (double) deviations[rC][cC];

					// compute deviation via interpolation
					double dACB = b - a;
					double dACC = c - a;
					double dAABD = a - b + d - c;
					// Bilinear form a + (b-a)cD + (c-a)rD + (a-b+d-c)cD·rD; with a=1, b=3, c=5,
					// d=11, cD=0.5, rD=0.25 this gives 0.5 + 1 + 2 = 3.5.
					double east = dAABD * cD * rD + (dACC * rD + (dACB * cD + a));
					xyzOut.xCoord = xyzOut.xCoord - east;

					// north component
					gep = northGrid;
					// values
					deviations = gep.values;
					a = (double) deviations[rF][cF];
					b = (double) deviations[rF][cC];
					c = (double) deviations[rC][cF];
					d = (double) deviations[rC][cC];

					// compute deviation via interpolation
					dACB = b - a;
					dACC = c - a;
					dAABD = a - b + d - c;
					double north = dAABD * cD * rD + (dACC * rD + (dACB * cD + a));
					xyzOut.yCoord = xyzOut.yCoord - north;

				}

			}

		}

		// Any failure above leaves partial changes possible, so the output is reset wholesale to
		// the input, height included.
		if (!valid) {
			xyzOut.copyFrom(xyzIn);
			xyzOut.zCoord = xyzIn.zCoord;
		}

		return valid;

	}

	@Override
	public boolean convertGeodetic(Point3D geoIn, Point3D geoOut, TransformParams params) {
		geoOut.set(geoIn);
		boolean result = loadGrids();
		if (result) {
			// Projects the target endpoint's normalized latitude/longitude with these fixed
			// parameters to get the easting/northing used to locate the point in the grid.
			ProjectionMath.ForwardPoint forward = new ProjectionMath.ForwardPoint();
            TransformParams.Endpoint target = params.target;
            forward.ellipsoid = target.model.getEllipsoid();
			forward.originLatitude = 0.0;
			forward.originLongitude = GeoMath.toDecimal(24.0, 0.0, 0.0, 'E');
			forward.southern = false;
			forward.falseEasting = 500000.0;
			forward.falseNorthing = -2000000.0;
			forward.scale = 0.9996;
			LatLon place = new LatLon();
			target.model.toNormalized(target.coordinate, place);
			forward.latitude = place.latitude;
			forward.longitude = place.longitude;
			ProjectionMath.forward(forward);
			double east = forward.easting;
			double north = forward.northing;
			GeoidGrid gep = eastGrid;
            int rows = gep.rows;
            int cols = gep.columns;
			// Unlike convertEllipsoidal, the grid's own stored origin is used here rather than the
			// class constants.
			double east0 = gep.originEasting;
			double north0 = gep.originNorthing;
			double csize = gep.cellSize;
			double dE = east - east0;
			double dN = north - north0;
            result = dE >= 0.0 && dN >= 0.0;
			if (result) {

				// east component
				gep = eastGrid;
				// grid indices
				double rP = dN / csize;
				double cP = dE / csize;
				int rF = (int) Math.floor(rP);
				int cF = (int) Math.floor(cP);
				int rC = rF + 1;
				int cC = cF + 1;
				// distance from lower grid index
				double rD = rP - (double)rF;
				double cD = cP - (double)cF;
				// deviation values
                result = rF >= 0 && rF < rows && rC >= 0 && rC < rows && cF >= 0 && cF < cols && cC >= 0 && cC < cols;
				if (result) {
					float[][] deviations = gep.values;
					double a = (double) deviations[rF][cF];
					double b = (double) deviations[rF][cC];
					double c = (double) deviations[rC][cF];
					double d = (double) deviations[rC][cC];
					// compute deviation via interpolation
					double dACB = b - a;
					double dACC = c - a;
					double dAABD = a - b + d - c;
					double dEast = Interpolation.interpolate(dAABD, cD, rD, dACC * rD + (dACB * cD + a));
					geoOut.xCoord += dEast;

					// north component
					gep = northGrid;
					// values
					deviations = gep.values;
					a = (double) deviations[rF][cF];
					b = (double) deviations[rF][cC];
					c = (double) deviations[rC][cF];
					d = (double) deviations[rC][cC];
					// compute deviation via interpolation
					dACB = b - a;
					dACC = c - a;
					dAABD = a - b + d - c;
					double dNorth = Interpolation.interpolate(dAABD, cD, rD, dACC * rD + (dACB * cD + a));
					geoOut.yCoord += dNorth;
				}
			}
		}
		if (!result) {
			geoOut.copyFrom(geoIn);
			geoOut.zCoord = geoIn.zCoord;
		}
		return result;
	}


	@Override
	protected void finalize() throws Throwable {
		// Drops the grid references before superclass finalization.
		northGrid = null;
		eastGrid = null;
		super.finalize();
	}

	@Override
	public boolean convertProjected(GeodeticPoint projIn, GeodeticPoint geoOut, TransformParams params) {
		// No conversion in this direction: the input is copied through and false signals that
		// nothing was done.
		geoOut.copyFrom(projIn);
		return false;
	}

	@Override
	public boolean convertPlanar(GeodeticPoint geoIn, GeodeticPoint geoOut, MatrixHolder antonym) {
		geoOut.copyFrom(geoIn);
		return false;
	}

	@Override
	public boolean reset() {
		// Restores the default grid file names but leaves any grids already loaded in place, since
		// loadGrids only loads when a field is null.
		gridNames[0] = "ggrs87_dn_2km_v1_0.grd";
		gridNames[1] = "ggrs87_de_2km_v1_0.grd";
		return loadParams();
	}

	@Override
	public String getLabel(int type) {
		return gridNames[type];
	}

    @Override
	protected boolean loadParams() {
		if (!resolved) {
			if (!isUndefined()) {
				// The returned count becomes the id of a new transform (transformId below zero); a
				// negative count there fails the load, while existing ids keep theirs whatever is
				// returned.
				int count = TableAndVectorUtils.saveCscsRow(databaseRef.get(), transformId, this);
				if (transformId < 0) {
					// ensure valid result for new transform
					if (count < 0) return false;
					transformId = count;
				}
			}
		}
		return true;
	}

	@Override
	public void setTextValue(int index, String code) {
        gridNames[index] = code;
	}

	@Override
	public String translate(String resourceName) {
		SettingsProvider provider = contextRef4.get();
		return provider == null ? resourceName : provider.lookupString(resourceName);
	}

	private boolean loadGrids() {
		boolean valid = true;
        // Each grid loads on its own, so one that failed earlier is retried on the next call while
        // a loaded one is kept.
        if (northGrid == null || eastGrid == null) {
			SessionConfig session = getContext().getCoordinates();
			if (northGrid == null) {
				String fileName = session.note + gridNames[0];
				try {
					// A cached binary copy beside the source file is tried first; only when it
					// yields null is the source grid parsed and then written back as binary for
					// later loads.
					northGrid = GeoidGrid.loadBinary(fileName + ".bin");
					if (northGrid == null) {
						// load from grid file
						northGrid = GeoidGrid.load(fileName, GridShift.HTRS07ToGGRS87_NorthShifts);
						if (northGrid != null) {
							// save binary format grid
							northGrid.saveBinary(session.context, fileName + ".bin");
						}
					}
				} catch (Exception ex) {
                    // Any exception during loading or saving leaves this grid null, which makes
                    // the whole load report failure.
                    northGrid = null;
				}
			}
			if (eastGrid == null) {
				String fileName = session.note + gridNames[1];
				try {
					eastGrid = GeoidGrid.loadBinary(fileName + ".bin");
					if (eastGrid == null) {
						// load from grid file
						eastGrid = GeoidGrid.load(fileName, GridShift.HTRS07ToGGRS87_EastShifts);
						if (eastGrid != null) {
							// save binary format grid
							eastGrid.saveBinary(session.context, fileName + ".bin");
						}
					}
				} catch (Exception ex) {
                    eastGrid = null;
				}
			}
		}
        valid = northGrid != null && eastGrid != null;
		return valid;
	}

    /**
     * Origin subtracted from input coordinates in convertEllipsoidal to get the distance into the
     * grids.
     */
    static final public double northing = 3845328.85737895;
    static final public double easting = 41449.79406128;

}
