/*
 * Applies a three-component correction read from a fixed-width text grid file. convertGeodetic
 * adds the interpolated shifts, and convertEllipsoidal subtracts them. The file is opened on first
 * use and closed in finalize. Each conversion finds the 2000-unit cell around the point, reads
 * four records at computed byte offsets, and parses three numbers from each. It reorders them so
 * that the first two file columns swap places and the third changes sign. Then it blends them by
 * the point's position inside the cell. Failure copies the input to the output and returns false.
 */
package geodesy2;

import androidx.lifecycle.TableAndVectorUtils;
import app.files.GeodeticPoint;
import app.files.Point3D;
import app.util.Interpolator2;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import survey.network.MatrixHolder;
import text.StringUtils;

public class Vitel2014Grid extends AbstractTransform implements CoordinateTransform {
    private final WeakReference<SettingsProvider> owner;
	/**
	 * Four label slots for getLabel and setTextValue; slot 0 starts as the grid file name.
	 */
	protected String[] fileNames;
    private RandomAccessFile file;
	private static final Charset latin1 = Charset.forName("ISO-8859-1");

    public Vitel2014Grid(SettingsProvider owner) {
        super(((ProjectionCache)owner).getOwner());
        this.owner = new WeakReference<SettingsProvider>(owner);
		fileNames = new String[4];
		fileNames[0] = "eov_vitel2014.prn";
		fileNames[1] = "";
		fileNames[2] = "";
		fileNames[3] = "";
        file = null;
    }

    @Override
    public int getSize() { return 4; }
    @Override
    public int getKind() { return 5; }


	private boolean openFile() {
		if ( file == null ) {
			// The path joins the settings' note folder with the fixed file name.
			String filePath = StringUtils.concat(getContext().getCoordinates().note, "eov_vitel2014.prn");
			try {
				file = new RandomAccessFile(filePath, "r");
			} catch(Exception ex) {
                // file stays null after a failed open, so each later conversion retries.
                file = null;
                return false;
			}
		}
		return true;
	}

	
	private boolean interpolate(boolean direct, Point3D P, Point3D Q)
	{
		double h = 2000.0;
		boolean good = openFile();

		if ( good ) {
			double x = P.xCoord;
			double y = P.yCoord;
			double z = P.zCoord;

			// Cell origin and fractions: y = 31000 gives y0 = 30000 and dy = 0.5.
			double x0 = h * Math.floor(x/h);
			double y0 = h * Math.floor(y/h);
			double dx = (x-x0)/h, dy = (y-y0)/h;

			// linear interpolation in the vitel2014 file
		
			// grid constants
			double xB =   410000.0;
			double yB =    30000.0;

			double a0 =      1.0;
			double an =    271.0;

			// Upper cell corner; y = 31000 gives f = 32000.
			double g = h * (1.0 + Math.floor(x/h));
			double f = h * (1.0 + Math.floor(y/h));
		
			// Cell indices are measured from xB, yB in 2000-unit steps; f = 32000 gives index 1.
			double r = Interpolator2.interpolate(Math.floor((f-yB)/2000.0), a0, an, Math.floor((g-xB)/2000.0));
			// Record B is 271 records after record A.
			double rB = an + r;

			// We have, as a function of row "r":
		
			// i_A = int[r]
			// i_B = int[r+271]

			if ( rB > 0.0 && rB < 47697.0 ) {
				double[] aA = new double[3];
				double[] aB = new double[3];
				double[] aC = new double[3];
				double[] aD = new double[3];

				int i_A = (int)r;
				int i_B = (int)rB;

				good = openFile();
				if (good) {
					try {
						// each record is 26 bytes long
						int j;
						byte[] buffer_A = new byte[24];
						byte[] buffer_B = new byte[24];
						byte[] buffer_C = new byte[24];
						byte[] buffer_D = new byte[24];
			
						// Record i begins at byte 26*i - 25, so record 3 starts at byte 53; 24
						// bytes are read from it.
						j = 26*(i_A);
						j -= 25;
						file.seek(j);
						file.read(buffer_A);

						j = 26*(i_B);
						j -= 25;
						file.seek(j);
						file.read(buffer_B);

						// C and D follow A and B directly in the file.
						j = 26*(i_A+1);
						j -= 25;
						file.seek(j);
						file.read(buffer_C);

						j = 26*(i_B+1);
						j -= 25;
						file.seek(j);
						file.read(buffer_D);

						good = parseRow(buffer_A, aA);
						// The && chain skips parsing once one record has failed.
						good = good && parseRow(buffer_B, aB);
						good = good && parseRow(buffer_C, aC);
						good = good && parseRow(buffer_D, aD);
					} catch(Exception ex) {
						ex.printStackTrace();
						good = false;
					}
				}

				if ( good ) {
					double vX1,vY1,vZ1;
					double delta_x,delta_y,delta_z;
			
					// X
					vX1 = Interpolator2.interpolate(aB[1],aA[1], dy, aA[1]);
					delta_x = ((aD[1]-aC[1]) * dy + aC[1] - vX1) * dx + vX1;

					// Y
					vY1 = Interpolator2.interpolate(aB[0],aA[0], dy, aA[0]);
					delta_y = ((aD[0]-aC[0]) * dy + aC[0] - vY1) * dx + vY1;

					// Z
					vZ1 = Interpolator2.interpolate(aB[2],aA[2], dy, aA[2]);
					delta_z = ((aD[2]-aC[2]) * dy + aC[2] - vZ1) * dx + vZ1;

					if ( direct ) {
						Q.setCoords3D(x + delta_x, y + delta_y, z + delta_z);
					} else {
						Q.setCoords3D(x - delta_x, y - delta_y, z - delta_z);
					}
				}
			}
			else good = false;
		}
		
		// Any failed step leaves Q equal to P, height included.
		if ( !good ) {
			Q.copyFrom(P);
			Q.zCoord = P.zCoord;
		}
		return good;
	}
	
	private static boolean parseRow(byte[] buffer, double[] a) {
		boolean ret = true;
		
		// Latin-1 gives one character per byte. A blank buffer yields one empty token and fails.
		String strBuffer = new String(buffer, latin1).trim();
		String[] tokens = strBuffer.split("\\s+",-1);
				
		if ( tokens != null && tokens.length >= 3 ) {
			try {
				a[0] = Double.valueOf(tokens[0]);
				a[1] = Double.valueOf(tokens[1]);
				a[2] = Double.valueOf(tokens[2]);

				// 999.999 marks a missing value
				ret = (Math.abs(a[0] - 999.999) >= 0.01) && (Math.abs(a[1] - 999.999) >= 0.01) && (Math.abs(a[2] - 999.999) >= 0.01);
				double t;
				t = a[0]; a[0] = a[1]; a[1] = t;	// swap the first two values and flip the sign of the third
				// A row "1.5 2.5 3.0" ends as {2.5, 1.5, -3.0}.
				a[2] *= -1.0;
			}
			catch(Exception ex) {
				ret = false;
			}
		}
		else ret = false;

		return ret;
	}

	@Override
	public boolean convertGeodetic(Point3D src, Point3D dest, TransformParams params){
		boolean res = interpolate(true, src, dest);
		if ( !res ) {
			dest.copyFrom(src);
			dest.zCoord = src.zCoord;
		}
		return res;
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			if ( file != null ) {
				try {
					file.close();
				}
				catch(Exception ex) {}
                file = null;
			}
		}
		finally {
			super.finalize();
        }
	}

	@Override
	protected boolean loadParams() {
		// Resolved or undefined transforms need no saving.
		if (resolved)
			return true;
       
        if (isUndefined())
        	return true;
        
		int err = TableAndVectorUtils.saveCscsRow(databaseRef.get(), transformId, this);

		// The save result becomes transformId only while none is assigned; a negative result then
		// fails.
		if (transformId < 0) {
			if (err < 0)
				return false;
			transformId = err;
		}
		return true;
	}
	
	@Override
	public boolean convertPlanar(GeodeticPoint src, GeodeticPoint dest, MatrixHolder holder) {
		// Planar and projected conversions just copy the input and return false.
		dest.copyFrom(src);
		return false;
	}

	@Override
	public boolean convertProjected(GeodeticPoint src, GeodeticPoint dest, TransformParams params) {
		dest.copyFrom(src);
		return false;
	}

	@Override
	public boolean convertEllipsoidal(Point3D src, Point3D dest, MatrixHolder holder) {
		boolean res = interpolate(false,src,dest);
		if ( !res ) {
			dest.copyFrom(src);
			dest.zCoord = src.zCoord;
		}
		return res;
	}
	
	@Override
	public void setTextValue(int index, String text){
		// index must lie in 0..3, or the array access throws.
		fileNames[index] = text;
	}
	
	@Override
	public String getLabel(int index){
		return fileNames[index];
	}
	
	@Override
	public String translate(String form) {
		// Returns the text unchanged once the provider has been collected.
		SettingsProvider provider = owner.get();
		return provider == null ? form : provider.lookupString(form);
	}

	@Override
	public boolean reset() {
		return true;
	}
}
