/*
 * Reverses ForwardProjection. It subtracts the shift interpolated from the grid file, applies a
 * SimilarityTransform whose constants depend on the projection code, then inverts the
 * TransverseMercator projection and converts the result to degrees. toGeodetic returns -1 only
 * when the shift lookup fails, and in that case the getters keep their previous values.
 */
package geo.transform;

class InverseProjection
{
    private GridFileAccess source;

    private double latitude;

    private double longitude;

    InverseProjection(GridFileAccess source)
    {
        this.source = source;
    }

    public int toGeodetic(double easting, double northing, int projCode)
    {
        String grdFile = "";
        if (projCode == 30)
            grdFile = "ETRS89_Stereo30_2DJ.GRD";
        if (projCode == 70)
            grdFile = "ETRS89_KRASOVSCHI42_2DJ.GRD";
        // The shift is looked up at the incoming grid point, before that point is corrected.
        GridShiftReader gridShift = new GridShiftReader(easting, northing, source, grdFile);
        int stage1_result_code = gridShift.load();
        if (stage1_result_code != 0)
            return -1;
        double stage1_easting = gridShift.getEasting();
        double stage1_northing = gridShift.getNorthing();
        easting -= stage1_easting;
        northing -= stage1_northing;
        // For a code other than 70 or 30 neither block below runs, so both values stay 0.0 when
        // they reach the inverse projection.
        double stage2_easting = 0.0D;
        double stage2_northing = 0.0D;
        if (projCode == 70)
        {
            SimilarityTransform similarityTransform = new SimilarityTransform(-119.7358D, -31.8051D, -0.11559991D, 0.22739706D);
            similarityTransform.transform(easting, northing);
            stage2_easting = similarityTransform.getEast();
            stage2_northing = similarityTransform.getNorth();
        }
        if (projCode == 30)
        {
            SimilarityTransform similarityTransform1 = new SimilarityTransform(32768.6284D, -13802.2702D, -13.97689927D, 1006.26886393D);
            similarityTransform1.transform(easting, northing);
            stage2_easting = similarityTransform1.getEast();
            stage2_northing = similarityTransform1.getNorth();
        }
        double inverse_a = 6378137D;
        double inverse_f = 298.257222101D;

        TransverseMercator transverseMercator = new TransverseMercator(inverse_a, inverse_f, 1);
        // Northing is passed before easting here, the reverse of the order used in the similarity
        // step.
        transverseMercator.inverseProject(stage2_northing, stage2_easting);
        latitude = transverseMercator.getNorthing();
        longitude = transverseMercator.getEastingAlt();
        // Radians to degrees: π/4 becomes 45.
        latitude = latitude * 180D / 3.1415926535897931D;
        longitude = longitude * 180D / 3.1415926535897931D;
        return 0;
    }

    public double getLongitude()
    {
        return this.longitude;
    }

    public double getLatitude()
    {
        return this.latitude;
    }
}
