/*
 * Subclass of the native coordinate-system parameter class whose overrides all forward unchanged
 * to the base class, plus getNativePointer to expose the underlying native address.
 * ProjectSettings passes that address to coordconvertlibJNI to reach the nested projection and
 * ellipsoid members. Otherwise it reads and writes the grouped parameter sets (ellipsoid,
 * projection, seven- and four-parameter transforms, height fitting, correction, vertical
 * balancing, ITRF and geoid) through these getters and setters.
 */
package com.bratania.cube;

import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.geo.coordconvert.CoordinateSystem_Parameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_SevenParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;

public class ParameterWrapper extends CoordinateSystem_Parameter {
    /**
     * Wraps an existing native object; cMemoryOwn tells the base class whether this Java object
     * owns that native memory.
     */
    public ParameterWrapper(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    /**
     * Relies on the base class no-argument constructor for its native object.
     */
    public ParameterWrapper() {
    }

    @Override
    public void Initialize() {
        super.Initialize();
    }

    /**
     * Returns the raw native address through the base class's static helper, for
     * coordconvertlibJNI calls that take the parent pointer.
     */
    public long getNativePointer() {
        return CoordinateSystem_Parameter.getCPtr(this);
    }

    @Override
    public CoordinateSystem_CorrectParameter getCorrectPar() {
        return super.getCorrectPar();
    }

    @Override
    public CoordinateSystem_EllipsoidParameter getEllipsoidPar() {
        return super.getEllipsoidPar();
    }

    @Override
    public CoordinateSystem_FourParameter getFourPar() {
        return super.getFourPar();
    }

    /**
     * Deprecated in step with the base getter; ProjectSettings reaches it through its own
     * deprecated getGeoidPar2.
     */
    @Override
    @Deprecated
    public CoordinateSystem_GeoidPar getGeoidPar() {
        return super.getGeoidPar();
    }

    @Override
    public CoordinateSystem_HeightFittingParameter getHeightFittingPar() {
        return super.getHeightFittingPar();
    }

    @Override
    public CoordinateSystem_ITRFParameter getITRFPar() {
        return super.getITRFPar();
    }

    @Override
    public CoordinateSystem_ProjectParameter getProjectPar() {
        return super.getProjectPar();
    }

    @Override
    public CoordinateSystem_SevenParameter getSevenPar() {
        return super.getSevenPar();
    }

    @Override
    public String getStrName() {
        return super.getStrName();
    }

    @Override
    public CoordinateSystem_VerticalBalancingParameter getVerPar() {
        return super.getVerPar();
    }

    @Override
    public void setCorrectPar(CoordinateSystem_CorrectParameter value) {
        super.setCorrectPar(value);
    }

    @Override
    public void setEllipsoidPar(CoordinateSystem_EllipsoidParameter value) {
        super.setEllipsoidPar(value);
    }

    @Override
    public void setFourPar(CoordinateSystem_FourParameter value) {
        super.setFourPar(value);
    }

    /**
     * Unlike the getter, this setter carries no deprecation mark; ProjectSettings.copyFrom writes
     * geoid settings through it.
     */
    @Override
    public void setGeoidPar(CoordinateSystem_GeoidPar value) {
        super.setGeoidPar(value);
    }

    @Override
    public void setHeightFittingPar(CoordinateSystem_HeightFittingParameter value) {
        super.setHeightFittingPar(value);
    }

    @Override
    public void setITRFPar(CoordinateSystem_ITRFParameter value) {
        super.setITRFPar(value);
    }

    @Override
    public void setProjectPar(CoordinateSystem_ProjectParameter value) {
        super.setProjectPar(value);
    }

    @Override
    public void setSevenPar(CoordinateSystem_SevenParameter value) {
        super.setSevenPar(value);
    }

    @Override
    public void setStrName(String value) {
        super.setStrName(value);
    }

    @Override
    public void setVerPar(CoordinateSystem_VerticalBalancingParameter value) {
        super.setVerPar(value);
    }
}
