/*
 * Shifts coordinates by interpolating a correction grid read from a text data file, whose name
 * reset picks from the transform code. convertGeodetic and convertEllipsoidal both call
 * applyGridShift. That method lazily opens the file through openDataFile, finds the cell
 * containing the point, reads its four corner records with readGridNodes and parseGridRow, and
 * adds or subtracts the bilinearly interpolated shifts. All reads share one RandomAccessFile, four
 * byte buffers and four node arrays held on the instance, so the shift and the read both run
 * synchronized on this. A failed shift leaves the output equal to the input and returns false.
 */
package geodesy2;

import androidx.lifecycle.TableAndVectorUtils;
import app.files.GeodeticPoint;
import app.files.Point3D;
import com.bratania.stxrefsys.ProjectionType;
import encoding.Charsets;
import numeric.Interpolation;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import survey.network.MatrixHolder;

public class CzechGridTransform extends AbstractTransform implements CoordinateTransform {
    /**
     * Held weakly; once the provider is collected, translate returns its argument unchanged.
     */
    private final WeakReference<SettingsProvider> hostRef;
    private RandomAccessFile dataFile = null;
    /**
     * Each buffer takes one 33-byte record of the grid file; together the four hold the corners of
     * one cell and are overwritten on every read.
     */
    private final byte[] latShiftX = new byte[33];
    private final byte[] latShiftY = new byte[33];
    private final byte[] lonShiftX = new byte[33];
    private final byte[] lonShiftY = new byte[33];
    /**
     * Parsed corner values, indices 0 to 3 matching the first four numbers of a record: nodeX is
     * the cell's own node, nodeY the next node in the row, nodeZ the node one row (241 nodes)
     * further on, and nodeW the one after it.
     */
    private final double[] nodeX = new double[4];
    private final double[] nodeY = new double[4];
    private final double[] nodeZ = new double[4];
    private final double[] nodeW = new double[4];
    /**
     * Four editable text slots exposed through getSize, getLabel and setTextValue; only slot 0,
     * the grid file name, is used when opening the data file.
     */
    protected String[] fileNames;

    public CzechGridTransform(SettingsProvider holder) {
        // The holder must also be a ProjectionCache, otherwise this cast throws
        // ClassCastException.
        super(((ProjectionCache) holder).getOwner());
        this.hostRef = new WeakReference<>(holder);
        this.fileNames = new String[4];
        this.fileNames[0] = "czechrep_table_yx_3_v1710.dat";
        this.fileNames[1] = "";
        this.fileNames[2] = "";
        this.fileNames[3] = "";
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public String getLabel(int index) {
        return this.fileNames[index];
    }

    @Override
    public void setTextValue(int index, String value) {
        this.fileNames[index] = value;
    }

    @Override
    public int getKind() {
        return 4;
    }

    @Override
    public String translate(String message) {
        SettingsProvider provider = this.hostRef.get();
        return provider == null ? message : provider.lookupString(message);
    }

    @Override
    public boolean reset() {
        String registryId = this.transformCode;
        // Unknown codes keep whatever name slot 0 already holds; an already open file is not
        // reopened, so a new name only takes effect while dataFile is still null.
        switch (registryId) {
            case "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1710":
                this.fileNames[0] = "czechrep_table_yx_3_v1710.dat";
                break;
            case "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1005":
                this.fileNames[0] = "czechrep_table_yx_3_v1005.dat";
                break;
            case "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1202":
                this.fileNames[0] = "czechrep_table_yx_3_v1202.dat";
                break;
        }

        return this.loadParams();
    }

    @Override
    protected boolean loadParams() {
        if (!this.resolved) {
            if (this.isUndefined()) {
                return true;
            } else {
                // Writes this transform's row; a returned id is adopted only when none was
                // assigned yet, and with an existing id the save result is not checked.
                int id = TableAndVectorUtils.saveCscsRow(this.databaseRef.get(), this.transformId, this);
                if (this.transformId < 0) {
                    if (id < 0) {
                        return false;
                    }

                    this.transformId = id;
                }

                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean convertGeodetic(Point3D from, Point3D to, TransformParams params) {
        // Passes true, so the interpolated shifts are subtracted; convertEllipsoidal passes false
        // and adds them, making the two calls opposite directions.
        boolean success = this.applyGridShift(params.system, true, false, from, to);
        if (!success) {
            // On failure the output takes the input's values, with height copied explicitly.
            to.copyFrom(from);
            to.zCoord = from.zCoord;
        }

        return success;
    }

    @Override
    public boolean convertEllipsoidal(Point3D from, Point3D to, MatrixHolder item) {
        boolean success = this.applyGridShift((ProjectionType) item.data, false, false, from, to);
        if (!success) {
            to.copyFrom(from);
            to.zCoord = from.zCoord;
        }

        return success;
    }

    @Override
    public boolean convertPlanar(GeodeticPoint from, GeodeticPoint to, MatrixHolder entry) {
        // Only points going through applyGridShift are shifted; here the point passes through
        // unchanged and false reports that no conversion took place.
        to.copyFrom(from);
        return false;
    }

    @Override
    public boolean convertProjected(GeodeticPoint from, GeodeticPoint to, TransformParams params) {
        to.copyFrom(from);
        return false;
    }

    private boolean applyGridShift(ProjectionType system, boolean czechToEtrs, boolean flag, Point3D fromGeodetic, Point3D toGeodetic) {
        synchronized (this) {
            double height = fromGeodetic.zCoord;
            // Both callers pass false, so both offsets are zero and x, y enter the grid
            // computation as given.
            double offsetX = flag ? 5.0E6 : 0.0;
            double offsetY = flag ? 5.0E6 : 0.0;
            double x;
            double y;
            // systems with ordinal 20 hold negated coordinates
            if (system.ordinal() != 20) {
                x = fromGeodetic.xCoord;
                y = fromGeodetic.yCoord;
            } else {
                x = -fromGeodetic.xCoord;
                y = -fromGeodetic.yCoord;
            }

            x -= offsetX;
            y -= offsetY;
            boolean valid = this.openDataFile();
            if (valid) {
                // grid cells of 2000 m, 241 nodes per row
                double deltaX = Math.floor(x / 2000.0) * 2000.0;
                double deltaY = Math.floor(y / 2000.0) * 2000.0;
                // t and s are the fractional position inside the cell, from 0 up to below 1: for x
                // = 430500 and y = 935100, deltaX = 430000 and deltaY = 934000, giving t = 0.25
                // and s = 0.55.
                double t = (x - deltaX) / 2000.0;
                double s = (y - deltaY) / 2000.0;
                // Node index of the cell's lower corner; both subtracted origins are multiples of
                // 2000, so it matches deltaX and deltaY. For the same point, id = 1 + 241 * 2 =
                // 483 and nd = 724, the node one row further on.
                double id = Math.floor((x - 428000.0) / 2000.0) + 241.0 * Math.floor((y - 930000.0) / 2000.0);
                double nd = id + 241.0;
                // Only nd is checked against the range; a point outside it leaves x and y
                // unshifted and returns false.
                if (nd >= 0.0 && nd < 36631.0) {
                    // Fills nodeX and nodeY from records id and id + 1, and nodeZ and nodeW from
                    // records nd and nd + 1.
                    valid = this.readGridNodes((int) id, (int) nd, this.nodeX, this.nodeY, this.nodeZ, this.nodeW);
                    if (valid) {
                        // Column 2 gives the x shift and column 3 the y shift. The arguments are
                        // the cross term X - Y + W - Z, which Interpolation.mulAdd combines with t
                        // and s, and the linear part X + t(Y - X) + s(Z - X); these are the terms
                        // of bilinear interpolation, so at t = s = 0 the linear part is just the
                        // nodeX value.
                        double da = Interpolation.mulAdd(this.nodeX[2] - this.nodeY[2] + this.nodeW[2] - this.nodeZ[2], t, s, this.nodeX[2] + t * (this.nodeY[2] - this.nodeX[2]) + s * (this.nodeZ[2] - this.nodeX[2]));
                        double db = Interpolation.mulAdd(this.nodeX[3] - this.nodeY[3] + this.nodeW[3] - this.nodeZ[3], t, s, this.nodeX[3] + t * (this.nodeY[3] - this.nodeX[3]) + s * (this.nodeZ[3] - this.nodeX[3]));
                        if (czechToEtrs) {
                            x -= da;
                            y -= db;
                        } else {
                            x += da;
                            y += db;
                        }
                    }
                } else {
                    valid = false;
                }
            }

            // Only systems with ordinals 19 and 20 receive x and y, ordinal 20 negated back to its
            // stored sign; any other system leaves the output's x and y untouched, although height
            // is still written.
            switch (system.ordinal()) {
                case 19:
                    toGeodetic.xCoord = x;
                    toGeodetic.yCoord = y;
                    break;
                case 20:
                    toGeodetic.xCoord = -x;
                    toGeodetic.yCoord = -y;
                    break;
            }


            toGeodetic.zCoord = height;
            return valid;
        }
    }

    private boolean openDataFile() {
        // The file stays open for the instance's lifetime and is closed in finalize; a failed open
        // leaves dataFile null, so the next call tries again.
        if (this.dataFile != null) {
            return true;
        } else {
            // The folder from the context's coordinates note is joined to the file name without a
            // separator, so it must already end with one.
            String filePath = this.contextRef.get().getCoordinates().note + this.fileNames[0];

            try {
                this.dataFile = new RandomAccessFile(filePath, "r");
                return true;
            } catch (Exception e) {
                this.dataFile = null;
                return false;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (this.dataFile != null) {
            try {
                this.dataFile.close();
            } catch (Exception ignored) {
            }

            this.dataFile = null;
        }

        super.finalize();
    }

    private synchronized boolean readGridNodes(int xn, int yn, double[] nx1, double[] ny1, double[] nx2, double[] ny2) {
        boolean ok = this.openDataFile();
        if (ok) {
            try {
                // Records are 35 bytes apart and counted from 1: record n starts at 35 * (n - 1),
                // so id 483 is read from offset 16870. Only the first 33 bytes of each record are
                // read.
                this.dataFile.seek(35L * (long) xn - 35L);
                this.dataFile.read(this.latShiftX);
                this.dataFile.seek(35L * (long) yn - 35L);
                this.dataFile.read(this.latShiftY);
                this.dataFile.seek(35L * (long) (xn + 1) - 35L);
                this.dataFile.read(this.lonShiftX);
                this.dataFile.seek(35L * (long) (yn + 1) - 35L);
                this.dataFile.read(this.lonShiftY);
                // A record that fails to parse stops the read with false, and the arrays after it
                // keep their previous values.
                ok = parseGridRow(this.latShiftX, nx1);
                if (!ok) {
                    return false;
                }

                ok = parseGridRow(this.latShiftY, nx2);
                if (!ok) {
                    return false;
                }

                ok = parseGridRow(this.lonShiftX, ny1);
                if (!ok) {
                    return false;
                }

                ok = parseGridRow(this.lonShiftY, ny2);
                if (!ok) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
            }
        }

        return ok;
    }

    private static boolean parseGridRow(byte[] line, double[] target) {
        // Decodes with Charsets.DEFAULT, trims, and splits on runs of whitespace; fewer than four
        // tokens or a non-numeric token gives false, and tokens after the fourth are ignored.
        String content = new String(line, Charsets.DEFAULT).trim();
        String[] tokens = content.split("\\s+", -1);
        if (tokens != null && tokens.length >= 4) {
            try {
                target[0] = Double.parseDouble(tokens[0]);
                target[1] = Double.parseDouble(tokens[1]);
                target[2] = Double.parseDouble(tokens[2]);
                target[3] = Double.parseDouble(tokens[3]);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }
}
