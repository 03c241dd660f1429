/*
 * Writes a GPX 1.1 document to a file as it goes, without building it in memory. The constructor
 * opens the file and at once writes the XML declaration, the opening gpx element and any metadata.
 * After that, every piece of text goes straight to the stream through write. Only one Track is
 * open at a time: startTrack closes the previous one. finish closes the current track, writes the
 * closing root tag and closes the stream, so it must be the last call.
 */
package app.gpx;

import java.io.FileOutputStream;
import java.io.IOException;

public class GpxWriter {
    public boolean withWaypoints;
    public FileOutputStream output;
    private Track track;

    /**
     * The format argument becomes the creator attribute. When withWaypoints is true, the metadata
     * also carries a fixed description.
     */
    public GpxWriter(String path, String format, boolean withWaypoints, double minLat, double minLon, double maxLat, double maxLon)
            throws IOException {
        this.track = null;
        this.withWaypoints = withWaypoints;
        this.output = new FileOutputStream(path);
        this.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        this.write("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"" + format + "\">\n");
        String boundsLine;
        // Bounds are written only when both the latitude range and the longitude range are
        // non-zero. A single point (min equals max) gives no bounds element. For the same reason,
        // all points on one meridian also give none.
        if (minLat != maxLat && minLon != maxLon) {
            boundsLine = String.format(
                    "<bounds minlat=\"%.11f\" minlon=\"%.11f\" maxlat=\"%.11f\" maxlon=\"%.11f\"/>\n",
                    minLat, minLon, maxLat, maxLon);
            if (withWaypoints) {
                this.write(
                        "<metadata>\n" + boundsLine + "<desc>" + "gpsVP file only for waypoints" + "</desc>\n</metadata>\n");
            } else {
                this.write("<metadata>\n" + boundsLine + "</metadata>\n");
            }
        } else if (withWaypoints) {
            this.write("<metadata>\n<desc>gpsVP file only for waypoints</desc>\n</metadata>\n");
        }

    }

    @Override
    public void finalize() {
    }

    /**
     * Closing the previous track writes out its open segment and point, or its buffered header,
     * followed by </trk>.
     */
    public void startTrack() throws IOException {
        if (this.track != null) {
            this.track.close();
        }

        this.track = new Track(this);
    }

    Track getTrack() {
        return this.track;
    }

    /**
     * Does nothing when output is null. Otherwise the open track is closed first, so any pending
     * point and segment tags reach the file before </gpx>.
     */
    public void finish() throws IOException {
        if (this.output != null) {
            if (this.track != null) {
                this.track.close();
            }

            this.write("</gpx>\n");
            this.output.close();
        }
    }

    /**
     * Any IOException from the stream is replaced by a new IOException with a fixed message.
     */
    public void write(String _Data) throws IOException {

        try {
            this.output.write(_Data.getBytes());
        } catch (IOException e) {
            throw new IOException("An error hanppened while writting data");
        }
    }
}
