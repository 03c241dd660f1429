package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's complete coordinate-system record: name, ellipsoid, projection,
 * seven-parameter datum shift, four-parameter plane fit, height fitting, vertical balancing, shift
 * correction, geoid and reference-frame settings. Part of the Java replacement of com.geo.coordconvert.
 * Getters return views of the records inside; setters copy the values in.
 */
public class CoordinateSystem_Parameter extends NativeRecord {
    /** The record: the name and the keys of the records it holds. */
    static final class Data {
        String strName = "";
        long ellipsoidPar = coordconvertlibJNI.alloc(new CoordinateSystem_EllipsoidParameter.Data());
        long projectPar = coordconvertlibJNI.alloc(new CoordinateSystem_ProjectParameter.Data());
        long sevenPar = coordconvertlibJNI.alloc(new CoordinateSystem_SevenParameter.Data());
        long fourPar = coordconvertlibJNI.alloc(new CoordinateSystem_FourParameter.Data());
        long heightFittingPar = coordconvertlibJNI.alloc(new CoordinateSystem_HeightFittingParameter.Data());
        long verPar = coordconvertlibJNI.alloc(new CoordinateSystem_VerticalBalancingParameter.Data());
        long correctPar = coordconvertlibJNI.alloc(new CoordinateSystem_CorrectParameter.Data());
        long geoidPar = coordconvertlibJNI.alloc(new CoordinateSystem_GeoidPar.Data());
        long itrfPar = coordconvertlibJNI.alloc(new CoordinateSystem_ITRFParameter.Data());

        Data deepCopy() {
            Data c = new Data();
            copyTo(c);
            return c;
        }

        /** Copies the values into c's own records; c keeps its keys, so views of them stay valid. */
        void copyTo(Data c) {
            c.strName = strName;
            coordconvertlibJNI.set(c.ellipsoidPar, ((CoordinateSystem_EllipsoidParameter.Data) coordconvertlibJNI.at(ellipsoidPar)).copy());
            coordconvertlibJNI.set(c.projectPar, ((CoordinateSystem_ProjectParameter.Data) coordconvertlibJNI.at(projectPar)).copy());
            coordconvertlibJNI.set(c.sevenPar, ((CoordinateSystem_SevenParameter.Data) coordconvertlibJNI.at(sevenPar)).copy());
            coordconvertlibJNI.set(c.fourPar, ((CoordinateSystem_FourParameter.Data) coordconvertlibJNI.at(fourPar)).copy());
            coordconvertlibJNI.set(c.heightFittingPar, ((CoordinateSystem_HeightFittingParameter.Data) coordconvertlibJNI.at(heightFittingPar)).copy());
            coordconvertlibJNI.set(c.verPar, ((CoordinateSystem_VerticalBalancingParameter.Data) coordconvertlibJNI.at(verPar)).copy());
            coordconvertlibJNI.set(c.correctPar, ((CoordinateSystem_CorrectParameter.Data) coordconvertlibJNI.at(correctPar)).copy());
            coordconvertlibJNI.set(c.geoidPar, ((CoordinateSystem_GeoidPar.Data) coordconvertlibJNI.at(geoidPar)).copy());
            coordconvertlibJNI.set(c.itrfPar, ((CoordinateSystem_ITRFParameter.Data) coordconvertlibJNI.at(itrfPar)).copy());
        }

        void free() {
            for (long p : new long[]{ellipsoidPar, projectPar, sevenPar, fourPar, heightFittingPar, verPar, correctPar, geoidPar, itrfPar}) {
                coordconvertlibJNI.free(p);
            }
        }
    }

    protected CoordinateSystem_Parameter(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_Parameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    protected static long getCPtr(CoordinateSystem_Parameter obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    void freeContents() {
        d().free();
    }

    Data d() {
        return (Data) data();
    }

    /** Resets the values in place: the records inside keep their keys, as the native struct's members keep their addresses. */
    public void Initialize() {
        Data fresh = new Data();
        fresh.copyTo(d());
        fresh.free();
    }

    public void setStrName(String value) {
        d().strName = value;
    }

    public String getStrName() {
        return d().strName;
    }

    public void setEllipsoidPar(CoordinateSystem_EllipsoidParameter value) {
        coordconvertlibJNI.set(d().ellipsoidPar, value.d().copy());
    }

    public CoordinateSystem_EllipsoidParameter getEllipsoidPar() {
        return new CoordinateSystem_EllipsoidParameter(d().ellipsoidPar, false);
    }

    public void setProjectPar(CoordinateSystem_ProjectParameter value) {
        coordconvertlibJNI.set(d().projectPar, value.d().copy());
    }

    public CoordinateSystem_ProjectParameter getProjectPar() {
        return new CoordinateSystem_ProjectParameter(d().projectPar, false);
    }

    public void setSevenPar(CoordinateSystem_SevenParameter value) {
        coordconvertlibJNI.set(d().sevenPar, value.d().copy());
    }

    public CoordinateSystem_SevenParameter getSevenPar() {
        return new CoordinateSystem_SevenParameter(d().sevenPar, false);
    }

    public void setFourPar(CoordinateSystem_FourParameter value) {
        coordconvertlibJNI.set(d().fourPar, value.d().copy());
    }

    public CoordinateSystem_FourParameter getFourPar() {
        return new CoordinateSystem_FourParameter(d().fourPar, false);
    }

    public void setHeightFittingPar(CoordinateSystem_HeightFittingParameter value) {
        coordconvertlibJNI.set(d().heightFittingPar, value.d().copy());
    }

    public CoordinateSystem_HeightFittingParameter getHeightFittingPar() {
        return new CoordinateSystem_HeightFittingParameter(d().heightFittingPar, false);
    }

    public void setVerPar(CoordinateSystem_VerticalBalancingParameter value) {
        coordconvertlibJNI.set(d().verPar, value.d().copy());
    }

    public CoordinateSystem_VerticalBalancingParameter getVerPar() {
        return new CoordinateSystem_VerticalBalancingParameter(d().verPar, false);
    }

    public void setCorrectPar(CoordinateSystem_CorrectParameter value) {
        coordconvertlibJNI.set(d().correctPar, value.d().copy());
    }

    public CoordinateSystem_CorrectParameter getCorrectPar() {
        return new CoordinateSystem_CorrectParameter(d().correctPar, false);
    }

    public void setGeoidPar(CoordinateSystem_GeoidPar value) {
        coordconvertlibJNI.set(d().geoidPar, value.d().copy());
    }

    public CoordinateSystem_GeoidPar getGeoidPar() {
        return new CoordinateSystem_GeoidPar(d().geoidPar, false);
    }

    public void setITRFPar(CoordinateSystem_ITRFParameter value) {
        coordconvertlibJNI.set(d().itrfPar, value.d().copy());
    }

    public CoordinateSystem_ITRFParameter getITRFPar() {
        return new CoordinateSystem_ITRFParameter(d().itrfPar, false);
    }
}
