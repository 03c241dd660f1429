package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's converter: WGS84 (source) geodetic coordinates to local grid
 * coordinates and back, through the seven parameters, the local ellipsoid, the projection, the four
 * parameters, height fitting, vertical balancing and the shift correction (see Geodesy). Part of the
 * Java replacement of com.geo.coordconvert. The geoid is not applied here: the app turns it off for
 * these calls and applies it itself. A projection this replacement does not compute makes the
 * conversion return false and leaves the output unchanged.
 */
public class CCoordinateConvert extends NativeRecord {
    /** The converter's state: source ellipsoid and the local system. */
    static final class Data {
        final CoordinateSystem_EllipsoidParameter.Data source = new CoordinateSystem_EllipsoidParameter.Data();
        final CoordinateSystem_Parameter.Data system = new CoordinateSystem_Parameter.Data();
    }

    protected CCoordinateConvert(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CCoordinateConvert() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    @Override
    void freeContents() {
        d().system.free();
    }

    Data d() {
        return (Data) data();
    }

    /** The local system the conversions use (a view). */
    CoordinateSystem_Parameter.Data system() {
        return d().system;
    }

    /** Replaces the whole local system by a copy of the given one. */
    void setSystem(CoordinateSystem_Parameter.Data s) {
        CoordinateSystem_Parameter.Data mine = d().system;
        CoordinateSystem_Parameter.Data copy = s.deepCopy();
        for (long[] pair : new long[][]{{mine.ellipsoidPar, copy.ellipsoidPar}, {mine.projectPar, copy.projectPar},
                {mine.sevenPar, copy.sevenPar}, {mine.fourPar, copy.fourPar}, {mine.heightFittingPar, copy.heightFittingPar},
                {mine.verPar, copy.verPar}, {mine.correctPar, copy.correctPar}, {mine.geoidPar, copy.geoidPar}, {mine.itrfPar, copy.itrfPar}}) {
            coordconvertlibJNI.set(pair[0], coordconvertlibJNI.at(pair[1]));
        }
        mine.strName = copy.strName;
        copy.free();
    }

    public boolean BLHToxyh(BLHCoord blh, xyhCoord xyh) {
        BLHCoord.Data in = blh.d();
        double[] r = Geodesy.toGrid(d().system, d().source, in.DLatitude, in.DLongitude, in.DAltitude);
        if (r == null) {
            return false;
        }
        xyh.setDx(r[0]);
        xyh.setDy(r[1]);
        xyh.setDh(r[2]);
        return true;
    }

    public boolean xyhToBLH(xyhCoord xyh, BLHCoord blh) {
        xyhCoord.Data in = xyh.d();
        double[] r = Geodesy.fromGrid(d().system, d().source, in.Dx, in.Dy, in.Dh);
        if (r == null) {
            return false;
        }
        blh.setDLatitude(r[0]);
        blh.setDLongitude(r[1]);
        blh.setDAltitude(r[2]);
        return true;
    }

    public void SetSouceEllipsoid(CoordinateSystem_EllipsoidParameter value) {
        CoordinateSystem_EllipsoidParameter.Data v = value.d();
        d().source.StrName = v.StrName;
        d().source.Da = v.Da;
        d().source.Df = v.Df;
    }

    public CoordinateSystem_EllipsoidParameter GetSouceEllipsoid() {
        return CoordinateSystem_EllipsoidParameter.copyOf(d().source);
    }

    public void SetDestinationEllipsoid(CoordinateSystem_EllipsoidParameter value) {
        coordconvertlibJNI.set(system().ellipsoidPar, value.d().copy());
    }

    public CoordinateSystem_EllipsoidParameter GetDestinationEllipsoid() {
        return CoordinateSystem_EllipsoidParameter.copyOf((CoordinateSystem_EllipsoidParameter.Data) coordconvertlibJNI.at(system().ellipsoidPar));
    }

    public void SetSevenParameter(CoordinateSystem_SevenParameter value) {
        coordconvertlibJNI.set(system().sevenPar, value.d().copy());
    }

    public CoordinateSystem_SevenParameter GetSevenParameter() {
        return CoordinateSystem_SevenParameter.copyOf((CoordinateSystem_SevenParameter.Data) coordconvertlibJNI.at(system().sevenPar));
    }

    public void SetProjection(CoordinateSystem_ProjectParameter value) {
        coordconvertlibJNI.set(system().projectPar, value.d().copy());
    }

    public CoordinateSystem_ProjectParameter GetProjection() {
        return CoordinateSystem_ProjectParameter.copyOf((CoordinateSystem_ProjectParameter.Data) coordconvertlibJNI.at(system().projectPar));
    }

    public void SetFourParameter(CoordinateSystem_FourParameter value) {
        coordconvertlibJNI.set(system().fourPar, value.d().copy());
    }

    public CoordinateSystem_FourParameter GetFourParameter() {
        return CoordinateSystem_FourParameter.copyOf((CoordinateSystem_FourParameter.Data) coordconvertlibJNI.at(system().fourPar));
    }

    public void SetHeightFittingPar(CoordinateSystem_HeightFittingParameter value) {
        coordconvertlibJNI.set(system().heightFittingPar, value.d().copy());
    }

    public void SetVerticalBalancingPar(CoordinateSystem_VerticalBalancingParameter value) {
        coordconvertlibJNI.set(system().verPar, value.d().copy());
    }

    public void SetCorrectPar(CoordinateSystem_CorrectParameter value) {
        coordconvertlibJNI.set(system().correctPar, value.d().copy());
    }

    public void SetGeoidPar(CoordinateSystem_GeoidPar value) {
        coordconvertlibJNI.set(system().geoidPar, value.d().copy());
    }
}
