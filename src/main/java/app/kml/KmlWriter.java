/*
 * Writes KML text into a RecordBuffer through addPlain. writeHeader emits the XML declaration,
 * opens kml and Document, names the document after the file and defines the shared "khStyle"
 * style. exportPlacemarks then writes one Placemark per point, and writeFooter closes Document and
 * kml. Callers must keep that order, because nothing here tracks which parts have been written.
 * Each private write helper returns true.
 */
package app.kml;

import android.content.Context;

import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;

import survey.store.RecordBuffer;

import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class KmlWriter {

	public KmlWriter(Context context, RecordBuffer stream) {
		this.context = context;
		this.writer = stream;
		new ArrayList<KmlData>();
	}
	
	/**
	 * Every placemark written from one KmlData shares its name and description.
	 */
	public static class KmlData {
		private ArrayList<PooledBlhCoord> points = new ArrayList<>();
		private String description = "";
		private String name = "";

		public ArrayList<PooledBlhCoord> getPoints() {
			return points;
		}

		public String getDescription() {
			return description;
		}

		public String getName() {
			return name;
		}
		
		public void setName(String value) {
			name = value;
		}
	}
	
	protected Context context;
	protected RecordBuffer writer;
	
	private boolean writeDescription(String description) {

		// An empty description writes no element at all.
		if(description.isEmpty())
			return true;

		String data = StringFormat.formatWithLocale(Locale.ENGLISH, "\t<description>%s</description>\r\n", description);
		writer.addPlain(data);
		return true;
	}
	
	private boolean writePlacemarkStart() {
		
		String data = StringFormat.formatWithLocale(Locale.ENGLISH, "\t<Placemark>\r\n");
		writer.addPlain(data);
		
		return true;
	}
	
	private boolean writeName(String name) {
		
		String data = StringFormat.formatWithLocale(Locale.ENGLISH, "\t<name>%s</name>\r\n", escapeXml(name));
		writer.addPlain(data);
		return true;
	}

	private static String escapeXml(String text) {
		// String.valueOf turns null into "null". The ampersand is replaced first so the new
		// entities are not escaped again: "A&B<C" becomes "A&amp;B&lt;C".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	private boolean writePlacemarkEnd() {
		
		String data = StringFormat.formatWithLocale(Locale.ENGLISH, "\t</Placemark>\r\n");
		writer.addPlain(data);
		
		return true;
	}
	
	private boolean writeCoordinates(double longitude, double latitude, double altitude) {
			
		// Locale.ENGLISH keeps a dot as the decimal separator. Angles get 10 decimals and altitude
		// 4, in KML's longitude,latitude,altitude order.
		String data = StringFormat.formatWithLocale(Locale.ENGLISH, "\t%.10f,%.10f,%.4f\r\n", longitude, latitude, altitude);
		writer.addPlain(data);
		
		return true;
	}
	
	private boolean writeStyle(int color) {
		// The color is printed as six hex digits after an "ff" alpha, so 0 gives "ff000000". This
		// also opens Point and coordinates, which writeCoordinatesEnd must close.
		String data = StringFormat.formatWithLocale(Locale.ENGLISH, "%s%s%s%s%06x%s%s%s%s%s",
				"\t<styleUrl>#khStyle</styleUrl>\r\n",
				"\t<Style>\r\n",
				"\t<IconStyle>\r\n",
				"\t<color>ff", color, "</color>\r\n",
				"\t</IconStyle>\r\n",
				"\t</Style>\r\n",
				"\t<Point>\r\n",
				"\t<coordinates>\r\n"
				);
		writer.addPlain(data);
		return true;
	}
	
	private boolean writeCoordinatesEnd() {
			
		writer.addPlain("\t</coordinates>\r\n\t</Point>\r\n");
		return true;
	}
	
	public void exportPlacemarks(KmlData kmldata) {

		PooledBlhCoord pooledPoint = BlhCoordPool.getInstance().obtain();
		try {

			// Each point becomes its own Placemark, not one multi-point geometry.
			int nPoints = kmldata.getPoints().size();
			for (int i = 0; i < nPoints; i++) {

				writePlacemarkStart();

                writeName(kmldata.getName());
	            
                writeDescription(kmldata.getDescription());
	            
	            // style reference, inline style and the opening Point/coordinates tags
                writeStyle(0);
				
                PooledBlhCoord point = kmldata.getPoints().get(i);
			    double longitude = point.getLongitude();
			    double latitude = point.getLatitude();
			    double altitude = point.getAltitude();

	            writeCoordinates(longitude, latitude, altitude);

                writeCoordinatesEnd();
				
	            writePlacemarkEnd();
			}
		} catch (Exception e) {
			// An exception stops the loop part-way, leaving an unclosed Placemark in the buffer.
			// The recycle below still runs.
			e.printStackTrace();
		}
		pooledPoint.recycle();
	}
	
	public boolean writeHeader(boolean streetplanes) {

		boolean success = false;
		
		do {
			// Document name is the file name without folder and extension
			String filename = writer.getPath();
			// The path must contain a dot, or substring throws before the try. Both '\\' and '/' are
			// separators: "C:\\data\\site.kml" gives "site".
			filename = filename.substring(0, filename.lastIndexOf('.'));
			filename = filename.substring(Math.max(filename.lastIndexOf('\\'), filename.lastIndexOf('/')) + 1);

			String data = "";

			try {
				data = "" +
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
						"<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n" +
						"<Document>\r\n" +
						"\t<name>" + filename + "</name>\r\n" +
						"\t<open>1</open>\r\n";
				writer.addPlain(data);


				String szScale = "";
				// The flag only sets the label scale: 0.7 when true, 0.0 when false. The icon
				// scale is fixed at 0.6.
				if (streetplanes) {
					szScale += "\t<scale>0.7</scale>\r\n";
				} else {
					szScale += "\t<scale>0.0</scale>\r\n";
				}

				data = StringFormat.formatWithLocale(Locale.ENGLISH, "%s%s%s%s%s%s%s%s%s",
						"\t<Style id=\"khStyle\">\r\n",
						"\t<IconStyle>\r\n",
						"\t<scale>0.6</scale>\r\n",
						"\t<Icon><href>http://maps.google.com/mapfiles/kml/shapes/donut.png</href></Icon>\r\n",
						"\t</IconStyle>\r\n",
						"\t<LabelStyle>\r\n",
						szScale,
						"\t</LabelStyle>\r\n",
						"\t</Style>\r\n" );
				writer.addPlain(data);
			} catch (Exception e) {
				e.printStackTrace();
				// break skips the assignment below, so an exception while writing returns false.
				break;
			}
			
			// True only once the name is derived and the header is written.
			success = true;
		} while (false);
		return success;
	}
	
	public void writeFooter() {
			
		// Closes the elements that writeHeader opened, so it must come after every placemark.
		String data = StringFormat.formatWithLocale(Locale.ENGLISH, "" +
				"</Document>\r\n" + 
				"</kml>\r\n");
		writer.addPlain(data);
	}

}
