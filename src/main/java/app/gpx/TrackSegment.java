/*
 * Writes <trkseg> as soon as it is created. After that it keeps only the newest point unwritten,
 * so callers can add elements to it until the next addPoint or close flushes it.
 */
package app.gpx;

import java.io.IOException;

public class TrackSegment {
	String xml;
	GpxWriter writer;
	TrackPoint point;

	public TrackSegment(GpxWriter _Writer) throws IOException {
		this.writer = _Writer;
		this.point = null;
		this.xml = "";
		this.writer.write("<trkseg>\n");
	}

	public void addPoint(double _Lat, double _Lon) throws IOException {
		if (this.point != null) {
			this.point.xml = this.point.xml + "</trkpt>\n";
			this.writer.write(this.point.xml);
		}

		this.point = new TrackPoint(_Lat, _Lon);
	}

	/**
	 * xml is still empty at this point, so only the closing tag is written after the last point.
	 */
	public void close() throws IOException {
		if (this.point != null) {
			this.point.xml = this.point.xml + "</trkpt>\n";
			this.writer.write(this.point.xml);
		}

		this.xml = this.xml + "</trkseg>\n";
		this.writer.write(this.xml);
	}
}
