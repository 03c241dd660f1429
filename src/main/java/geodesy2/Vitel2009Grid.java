/*
 * Applies a three-component correction read from a fixed-width text grid file. convertGeodetic
 * adds the interpolated shifts, and convertEllipsoidal subtracts them. The file is opened lazily
 * on the first conversion and stays open until finalize closes it. Each conversion locates the
 * 2000-unit cell holding the point, reads four records at computed byte offsets, parses three
 * numbers from each and blends them by the point's position in the cell. Any failure leaves the
 * output equal to the input and returns false.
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

public class Vitel2009Grid extends AbstractTransform implements CoordinateTransform {
    private final WeakReference<SettingsProvider> owner;
	/**
	 * Four text slots used by getLabel and setTextValue; slot 0 starts as the grid file name.
	 */
	protected String[] fileNames;
    private RandomAccessFile file;
	private static final Charset latin1 = Charset.forName("ISO-8859-1");

    public Vitel2009Grid(SettingsProvider owner) {
        super(((ProjectionCache)owner).getOwner());
        this.owner = new WeakReference<SettingsProvider>(owner);
		fileNames = new String[4];
		fileNames[0] = "eov_vitel2009.prn";
		fileNames[1] = "";
		fileNames[2] = "";
		fileNames[3] = "";
        file = null;
    }

    @Override
    public int getSize() { return 2; }
    @Override
    public int getKind() { return 5; }


	private boolean openFile()
	{
		if ( file == null ) {
			// The path joins the settings' note folder with the fixed file name.
			String filePath = StringUtils.concat(getContext().getCoordinates().note, "eov_vitel2009.prn");
			try {
				file = new RandomAccessFile(filePath, "r");
			} catch(Exception ex) {
                // On failure file stays null, so the next conversion tries to open it again.
                file = null;
                return false;
			}
		}
		return true;
	}

	
	private boolean interpolate(boolean direct, Point3D P, Point3D Q)
	{
		double x,y,z,h;

		boolean good = openFile();

		if ( good ) {
			x = P.xCoord;
			y = P.yCoord;
			z = P.zCoord;

			h = 2000.0;

			// Cell origin and fractional position inside the cell: x = 411500 gives x0 = 410000
			// and dx = 0.75.
			double x0 = h * Math.floor(x/h);
			double y0 = h * Math.floor(y/h);
			double dx = (x-x0)/h, dy = (y-y0)/h;

			// linear interpolation in the vitel2009 file

			// grid constants
			double xB =    410000.0;
			double yB =     30000.0;

			double a0 =      1.0;
			double an =    271.0;

			// Upper cell corner; for x = 411500, g = 412000.
			double g = h*(Math.floor(x/h)+1.0);
			double f = h*(Math.floor(y/h)+1.0);

			// Cell indices are counted from the origin xB, yB; g = 412000 and f = 32000 both give
			// index 1.
			double r = Interpolator2.interpolate(Math.floor((f-yB)/2000.0), a0,an, Math.floor((g-xB)/2000.0));
			// Record B lies 271 records after record A.
			double rB = an + r;

			// We have, as a function of row "r":

			// i_A = int[r]
			// i_B = int[r+271]

			if ( rB > 0.0 && rB < 47697.0 ) {
				double aA[] = new double[3];
				double aB[] = new double[3];
				double aC[] = new double[3];
				double aD[] = new double[3];

				int i_A = (int)r;
				int i_B = (int)rB;

				good = openFile();
				if ( good ) {
					try {
						// each record is 26 bytes long
						int j;
						byte[] buffer_A = new byte[24];
						byte[] buffer_B = new byte[24];
						byte[] buffer_C = new byte[24];
						byte[] buffer_D = new byte[24];

						// Record i starts at byte 26*i - 25, so record 1 is at byte 1 and record 2
						// at byte 27; only 24 of its 26 bytes are read.
						j = 26*(i_A);
						j -= 25;
						file.seek( j );
						file.read(buffer_A);

						j = 26*(i_B);
						j -= 25;
						file.seek( j );
						file.read(buffer_B);

						// C and D are the records right after A and B.
						j = 26*(i_A+1);
						j -= 25;
						file.seek( j );
						file.read(buffer_C);

						j = 26*(i_B+1);
						j -= 25;
						file.seek( j );
						file.read(buffer_D);

						// Parsing stops at the first record that fails.
						good = parseRow(buffer_A,aA);
						if ( good ) good = parseRow(buffer_B,aB);
						if ( good ) good = parseRow(buffer_C,aC);
						if ( good ) good = parseRow(buffer_D,aD);
					}
					catch(Exception ex) {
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
						x += delta_x;
						y += delta_y;
						z += delta_z;
					}
					else {
						x -= delta_x;
						y -= delta_y;
						z -= delta_z;
					}
					Q.setCoords3D(x,y,z);
				}
			}
			else good = false;
		}
		
		// Unreadable rows and out-of-range cells both fall back to copying the input point.
		if ( !good ) {
			Q.copyFrom(P);
			Q.zCoord = P.zCoord;
		}
		return good;
	}
	
	private static boolean parseRow(byte[] buffer, double[] a)
	{
		boolean res = true;

		// Latin-1 maps each byte to one character. A blank buffer trims to "", splits into a
		// single empty token and fails the count test.
		String strBuffer = new String(buffer,latin1).trim();
		String[] tokens=strBuffer.split("\\s+",-1);
				
		if ( tokens != null && tokens.length >= 3 ) {
			try {
				a[0] = Double.valueOf(tokens[0]);
				a[1] = Double.valueOf(tokens[1]);
				a[2] = Double.valueOf(tokens[2]);
				
				// 999.999 marks a missing value
				res = ((!(Math.abs(a[0] - 999.999) < 0.01)) && 
							(!(Math.abs(a[1] - 999.999) < 0.01)) && 
							(!(Math.abs(a[2] - 999.999) < 0.01)));
			}
			catch(Exception ex) { 
				res = false;
			}
		}
		else res = false;


		return res;
	}	

	
	@Override
	public boolean convertGeodetic(Point3D src, Point3D dest, TransformParams params){
		boolean res = interpolate(true, src,dest);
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
		// Nothing is saved when already resolved or undefined. The saved row's result becomes
		// transformId only while no id is assigned, and a negative result then fails.
		if (resolved)
			return true;
       
        if (isUndefined())
        	return true;
        
		int err = TableAndVectorUtils.saveCscsRow(databaseRef.get(), transformId, this);

		if (transformId < 0) {
			if (err < 0)
				return false;
			transformId = err;
		}
		return true;
	}
	
	@Override
	public boolean convertPlanar(GeodeticPoint src, GeodeticPoint dest, MatrixHolder holder) {
		// Planar and projected conversions only copy the input and report false.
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
		boolean res = interpolate(false, src,dest);
		if ( !res ) {
			dest.copyFrom(src);
			dest.zCoord = src.zCoord;
		}
		return res;
	}

	@Override
	public void setTextValue(int index, String text){
		// The index must be 0 to 3, or the array access throws.
		fileNames[index] = text;
	}

	@Override
	public String getLabel(int index){
		return fileNames[index];
	}

	@Override
	public String translate(String form) {
		// Falls back to the given text once the settings provider has been collected.
		SettingsProvider provider = owner.get();
		return provider == null ? form : provider.lookupString(form);
	}

	@Override
	public boolean reset() {
		return true;
	}
}
