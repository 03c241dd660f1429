/*
 * Buffers the opening trk tag and an optional name until the first segment starts. startSegment
 * flushes that buffer the first time it is called; on later calls it closes the previous segment
 * instead. close finishes the open segment, or flushes the buffer if the track has no segments,
 * then writes </trk>.
 */
package app.gpx;

import java.io.IOException;

public class Track {
	protected String xml;
	protected TrackSegment segment;
	protected GpxWriter writer;

	public Track(GpxWriter _Writer) {
		this.writer = _Writer;
		this.segment = null;
		this.xml = "<trk>\n";
	}

	public void startSegment() throws IOException {
		if (this.segment == null) {
			this.xml = this.xml + "\n";
			this.writer.write(this.xml);
			this.xml = "";
		} else {
			this.segment.close();
		}

		this.segment = new TrackSegment(this.writer);
	}

	/**
	 * A track closed with no segments still gets its buffered header written here, so the trk
	 * element stays well formed.
	 */
	public void close() throws IOException {
		if (this.segment != null) {
			this.segment.close();
		} else if (!this.xml.equals("") && this.segment == null) {
			this.writer.write(this.xml);
		}

		this.writer.write("</trk>\n");
	}

	public void setName(String _Name) {
		// The name comes from the file name, so XML markup characters are escaped.
		String escaped = String.valueOf(_Name).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		this.xml = this.xml + "<" + "name" + ">";
		this.xml = this.xml + escaped;
		this.xml = this.xml + "</" + "name" + ">";
	}
}
