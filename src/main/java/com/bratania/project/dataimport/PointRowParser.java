/*
 * Turns one parsed CSV row into a ParsedPoint for the import format given at construction. Each
 * cell's scale code tells what it holds: 1 is the name, 2 the description, 10 to 12 grid easting,
 * northing and elevation, 20 to 22 latitude, longitude and height, and 30 to 32 ECEF X, Y and Z.
 * Grid formats need easting and northing. Geographic and ECEF formats need latitude and longitude,
 * which ECEF rows get by conversion when X, Y and Z are all present. Accepted points are appended
 * to the ImportOptions in target[0], and rejected rows are dropped.
 */
package com.bratania.project.dataimport;

import static com.bratania.project.dataimport.ImportFormats.FORMAT_ECEF_ICXYZ;
import static com.bratania.project.dataimport.ImportFormats.FORMAT_ECEF_IXYZC;
import static com.bratania.project.dataimport.ImportFormats.FORMAT_GEOG_DEG_IBLHC;
import static com.bratania.project.dataimport.ImportFormats.FORMAT_GEOG_DEG_ICBLH;
import static com.bratania.project.dataimport.ImportFormats.FORMAT_GEOG_DMS_IBLHC;
import static com.bratania.project.dataimport.ImportFormats.FORMAT_GEOG_DMS_ICBLH;
import static com.bratania.project.dataimport.ImportFormats.FORMAT_GRID_ICENZ;
import static com.bratania.project.dataimport.ImportFormats.FORMAT_GRID_ICNEZ;
import static com.bratania.project.dataimport.ImportFormats.FORMAT_GRID_IENZC;
import static com.bratania.project.dataimport.ImportFormats.FORMAT_GRID_INEZC;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import com.bratania.base.UnitUtils;
import app.csv.CsvParser;
import app.csv.CsvParser.CellValue;
import geodesy.CoordinateConverter;
import app.files.GeodeticPoint;
import app.files.Point3D;

import java.util.ArrayList;
import java.util.Locale;

class PointRowParser extends CsvParser.RowHandler {

    /** The ImportFormats id of the rows' layout. */
    private final int format;

    PointRowParser(int format) {
        super(format);
        this.format = format;
    }

    @Override
    public boolean handleRow(int row, int rowsRead, ArrayList<CellValue> values,
                             Object[] target) {
        double x;
        double y;
        double z;

        // Each row gets a fresh point; fields a row leaves unset stay null or NaN, and those NaNs
        // decide validity below.
        ImportFormats.ParsedPoint pt = new ImportFormats.ParsedPoint();
        boolean valid;
        // Any format outside the four grid layouts goes to this branch. The branch returns false
        // for an id that is neither geographic nor ECEF, and that is the only false result of this
        // method.
        if (format != FORMAT_GRID_IENZC && format != FORMAT_GRID_INEZC
                && format != FORMAT_GRID_ICENZ && format != FORMAT_GRID_ICNEZ) {
            if (format != FORMAT_GEOG_DEG_IBLHC && format != FORMAT_GEOG_DMS_IBLHC
                    && format != FORMAT_ECEF_IXYZC && format != FORMAT_GEOG_DEG_ICBLH
                    && format != FORMAT_GEOG_DMS_ICBLH && format != FORMAT_ECEF_ICXYZ) {
                return false;
            }
            // Geographic or XYZ coordinates
            x = Double.NaN;
            y = Double.NaN;
            z = Double.NaN;
            // For a repeated scale code, the last cell wins. X, Y and Z start as NaN so that the
            // conversion below runs only when the row supplies all three.
            for (CellValue value : values) {
                switch (value.scale) {
                    case 1:
                        pt.pointName = value.getStringValue();
                        break;
                    case 2:
                        pt.pointDescription = value.getStringValue();
                        break;
                    case 20:
                        if (!value.isEmpty) {
                            // In DMS formats, a numeric cell is first printed with ten decimals,
                            // using Locale.ENGLISH so the separator is a dot whatever the device
                            // locale, then parsed as DMS with 0 as fallback. A text cell is parsed
                            // in standard DMS notation with NaN as fallback, and NaN later fails
                            // the validity test.
                            if (format == FORMAT_GEOG_DMS_IBLHC || format == FORMAT_GEOG_DMS_ICBLH) {
                                // type 2: numeric cell
                                if (value.type == 2) {
                                    pt.latitude = AngleConverter.parseAngleOr(
                                            String.format(Locale.ENGLISH, "%.10f", value.getDoubleValue()),
                                            AngleFormat.DMS, 0);
                                } else {
                                    pt.latitude = AngleConverter.parseAngleOr(value.getStringValue(),
                                            AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, Double.NaN);
                                }
                            } else {
                                // In degree formats, numeric cells are used as they are; text
                                // cells are parsed as decimal degrees with NaN as fallback.
                                if (value.type == 2) {
                                    pt.latitude = value.getDoubleValue();
                                } else {
                                    pt.latitude = AngleConverter.parseAngleOr(value.getStringValue(),
                                            AngleFormat.DEG, Double.NaN);
                                }
                            }
                        }
                        break;
                    case 21:
                        if (!value.isEmpty) {
                            if (format == FORMAT_GEOG_DMS_IBLHC || format == FORMAT_GEOG_DMS_ICBLH) {
                                // Longitude follows the same DMS and degree rules as latitude
                                // above.
                                if (value.type == 2) {
                                    pt.longitude = AngleConverter.parseAngleOr(
                                            String.format(Locale.ENGLISH, "%.10f", value.getDoubleValue()),
                                            AngleFormat.DMS, 0);
                                } else {
                                    pt.longitude = AngleConverter.parseAngleOr(value.getStringValue(),
                                            AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, Double.NaN);
                                }
                            } else {
                                if (value.type == 2) {
                                    pt.longitude = value.getDoubleValue();
                                } else {
                                    pt.longitude = AngleConverter.parseAngleOr(value.getStringValue(),
                                            AngleFormat.DEG, Double.NaN);
                                }
                            }
                        }
                        break;
                    case 22:
                        if (!value.isEmpty) {
                            // A height cell is passed through UnitUtils.fromMeters, whereas a
                            // height produced by the ECEF conversion below is stored as returned.
                            pt.height = UnitUtils.fromMeters(value.getDoubleValue());
                        }
                        break;
                    case 30:
                        if (!value.isEmpty) {
                            x = value.getDoubleValue();
                        }
                        break;
                    case 31:
                        if (!value.isEmpty) {
                            y = value.getDoubleValue();
                        }
                        break;
                    case 32:
                        if (!value.isEmpty) {
                            z = value.getDoubleValue();
                        }
                        break;
                }
            }
            // When all three ECEF values are present, the converted latitude, longitude and
            // altitude overwrite any geographic cells from the same row. If the conversion throws,
            // the exception is printed and the earlier values stay in place.
            if (!Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z)) {
                try {
                    Point3D pt3d = new Point3D(x, y, z);
                    GeodeticPoint geo = new GeodeticPoint();
                    CoordinateConverter.ecefToGeodetic(pt3d, false, geo);
                    pt.latitude = geo.latitude;
                    pt.longitude = geo.longitude;
                    pt.height = geo.altitude;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Geographic and ECEF rows are accepted once latitude and longitude are both numbers,
            // even without a height.
            valid = pt.hasGeographicCoords();
        } else {
            // Grid coordinates
            for (CellValue value : values) {
                // Grid values go through UnitUtils.fromMeters; cells with the scale codes of the
                // other branch are ignored here.
                switch (value.scale) {
                    case 1:
                        pt.pointName = value.getStringValue();
                        break;
                    case 2:
                        pt.pointDescription = value.getStringValue();
                        break;
                    case 10:
                        if (!value.isEmpty) {
                            pt.easting = UnitUtils.fromMeters(value.getDoubleValue());
                        }
                        break;
                    case 11:
                        if (!value.isEmpty) {
                            pt.northing = UnitUtils.fromMeters(value.getDoubleValue());
                        }
                        break;
                    case 12:
                        if (!value.isEmpty) {
                            pt.elevation = UnitUtils.fromMeters(value.getDoubleValue());
                        }
                        break;
                }
            }
            // A grid point needs easting and northing, while elevation may stay NaN.
            valid = pt.hasGridCoords();
        }

        // target[0] must hold the ImportOptions; an invalid point is simply not added.
        if (valid) {
            ((ImportFormats.ImportOptions) target[0]).points.add(pt);
        }

        // Every row of a known format returns true, whether or not its point was accepted.
        return true;
    }
}
