/*
 * Turns geographic degrees into grid coordinates in three steps. It applies a TransverseMercator
 * forward projection, then a SimilarityTransform whose constants depend on the projection code,
 * then a correction that GridShiftReader interpolates from a shift grid file. toGrid must return 0
 * before getEasting and getNorthing hold values for the current point.
 */
package geo.transform;

class ForwardProjection
{
    GridFileAccess source;

    private double easting;

    private double northing;

    ForwardProjection(GridFileAccess source)
    {
        this.source = source;
    }

    public int toGrid(double latitude, double longitude, int projCode)
    {
        String grdFile = "";
        double semiMajorAxis = 6378137D;
        double inverseFlattening = 298.257222101D;

        TransverseMercator transverseMercator = new TransverseMercator(semiMajorAxis, inverseFlattening, 0);
        // Degrees to radians: 45° becomes π/4 ≈ 0.7854.
        double latitudeRad = 3.1415926535897931D * latitude / 180D;
        double longitudeRad = 3.1415926535897931D * longitude / 180D;
        transverseMercator.project(latitudeRad, longitudeRad);
        // The two parameters are reused to hold the projected northing and easting.
        latitude = transverseMercator.getNorthingAlt();
        longitude = transverseMercator.getEasting();
        if (projCode == 70)
        {
            SimilarityTransform similarityTransform = new SimilarityTransform(119.7358D, 31.8051D, 0.11559991D, -0.22739706D);
            // The arguments go in easting, northing order, which puts the projected easting before
            // the northing.
            similarityTransform.transform(longitude, latitude);
            easting = similarityTransform.getEast();
            northing = similarityTransform.getNorth();
            grdFile = "ETRS89_KRASOVSCHI42_2DJ.GRD";
        }
        if (projCode == 30)
        {
            SimilarityTransform similarityTransform2 = new SimilarityTransform(-32701.361D, 13962.1632D, 13.97707176D, -1006.26886396D);
            similarityTransform2.transform(longitude, latitude);
            easting = similarityTransform2.getEast();
            northing = similarityTransform2.getNorth();
            grdFile = "ETRS89_Stereo30_2DJ.GRD";
        }
        // For a code other than 70 or 30 neither block runs, so easting and northing keep their
        // previous values and the lookup gets an empty file name.
        GridShiftReader gridShift = new GridShiftReader(easting, northing, source, grdFile);
        int result_code = gridShift.load();
        // A failed lookup returns -1 and leaves easting and northing at their pre-shift values.
        if (result_code != 0) return -1;
        else
        {
            double shiftEasting = gridShift.getEasting();
            double shiftNorthing = gridShift.getNorthing();
            // The interpolated shift is added here; InverseProjection subtracts it first to undo
            // this step.
            easting += shiftEasting;
            northing += shiftNorthing;
            return 0;
        }
    }

    public double getEasting()
    {
        return this.easting;
    }

    public double getNorthing()
    {
        return this.northing;
    }
}
