/*
 * Holds one project's coordinate-system settings plus identity and bookkeeping fields, backed by
 * one of two stores chosen at construction: mode 0 wraps native coordinate parameters through
 * ParameterWrapper, and mode 1 wraps a ProjectState. The constructors derive companion holders
 * (projection, ellipsoid, seven-parameter datum settings) from that store and fill defaults, and
 * later setters write to the store and its holders together. UUID setters turn blanks into
 * UUID_NULL_STR, copyFrom clones another instance field by field, and resetUseFlags switches every
 * transform off. Most accessors cast parameters to ParameterWrapper and so expect mode 0.
 */
package com.bratania.cube;

import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_SevenParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.geo.coordconvert.coordconvertlibJNI;
import com.bratania.setting.correct.CorrectCalculator;
import config.AppConfig;
import geodesy2.ExtendedSurveyPoint;
import java.util.UUID;
import localization.OnePointLocalization;
import app.pelvebex.StdPelveBexStore;
import app.survey.DeviceInfo;
import app.survey.ProjectState;

public class ProjectSettings {
    private static final String UUID_NULL_STR = "00000000-0000-0000-0000-000000000000";

    /**
     * 0 when parameters is a ParameterWrapper, 1 when it is a ProjectState. Apart from
     * setStrName2, the accessors that test it do the same in both branches.
     */
    public int mode;

    private long sequence;
    /**
     * Typed Object because it holds either a ParameterWrapper (mode 0) or a ProjectState (mode 1).
     */
    protected Object parameters;
    /**
     * A ProjectParameterHolder in mode 0 and a ScalarParameterWrapper in mode 1.
     */
    protected Object projectHolder;
    /**
     * An EllipsoidParameterWrapper in mode 0 and a CoordinateHolder in mode 1.
     */
    protected Object ellipsoidHolder;
    /**
     * A DatumTransformSettings in mode 0 and a DatumTransformLoader in mode 1; setSevenParHolder
     * locks on this object.
     */
    protected Object sevenParHolder;
    protected String label;
    protected String uuid;
    protected String secondaryUuid;
    protected String uniqueId;
    protected String description;
    protected ExtendedSurveyPoint holder;
    protected CorrectCalculator correctSettings;
    /**
     * Starts at 1, and resetUseFlags forces it back to 1.
     */
    private int state;

    public String getParameterName() {
        return ((ParameterWrapper) parameters).getStrName();
    }

    public CoordinateSystem_VerticalBalancingParameter getVerticalBalancingPar() {
        return ((ParameterWrapper) parameters).getVerPar();
    }

    public void setCorrectPar2(CoordinateSystem_CorrectParameter cp) {
        ((ParameterWrapper) parameters).setCorrectPar(cp);
    }

    public void setLabel(String value) {
        if (mode == 0) {
            label = value;
        } else {
            label = value;
        }
    }

    public void setDescription(String value) {
        if (mode == 0) {
            description = value;
        } else {
            description = value;
        }
    }

    public void setEllipsoidPar2(CoordinateSystem_EllipsoidParameter value) {
        ((ParameterWrapper) parameters).setEllipsoidPar(value);
    }

    /**
     * Null or blank input becomes UUID_NULL_STR and anything else is trimmed: "  " stores
     * UUID_NULL_STR, while " ab " stores "ab".
     */
    public void setSecondaryUuid(String value) {
        if (mode == 0) {
            if (value == null) {
                value = "";
            } else {
                value = value.trim();
            }
            if (value.isEmpty()) {
                value = UUID_NULL_STR;
            }
            secondaryUuid = value;
            return;
        }
        if (value == null) {
            value = "";
        } else {
            value = value.trim();
        }
        if (value.isEmpty()) {
            value = UUID_NULL_STR;
        }
        secondaryUuid = value;
    }

    public void setFourPar2(CoordinateSystem_FourParameter value) {
        ((ParameterWrapper) parameters).setFourPar(value);
    }

    public void setGeoidPar2(CoordinateSystem_GeoidPar value) {
        ((ParameterWrapper) parameters).setGeoidPar(value);
    }

    public void setHeightFittingPar2(CoordinateSystem_HeightFittingParameter value) {
        ((ParameterWrapper) parameters).setHeightFittingPar(value);
    }

    public void setITRFPar2(CoordinateSystem_ITRFParameter value) {
        ((ParameterWrapper) parameters).setITRFPar(value);
    }

    public void setSequence(long value) {
        if (mode == 0) {
            sequence = value;
        } else {
            sequence = value;
        }
    }

    public void setState(int value) {
        if (mode == 0) {
            state = value;
        } else {
            state = value;
        }
    }

    /**
     * With doCopy set, the stored object is value.duplicate() rather than value itself, so value
     * must be non-null in that case.
     */
    public void setCorrectSettings(CorrectCalculator value, boolean doCopy) {
        if (mode == 0) {
            if (doCopy) {
                value = value.duplicate();
            }
            correctSettings = value;
            return;
        }
        if (doCopy) {
            value = value.duplicate();
        }
        correctSettings = value;
    }

    /**
     * Replaces the correct settings with a fresh calculator built from the given localization,
     * with no mode check.
     */
    public void initCorrectSettings(OnePointLocalization surveyHolder) {
        correctSettings = new CorrectCalculator(surveyHolder);
    }

    // With onlyIfEmpty set, an already assigned unique id is left untouched
    public boolean setUniqueId(String value, boolean onlyIfEmpty) {
        // Returns true only when it stores a value. Null stores "", other values are trimmed, and
        // a value equal to UUID_NULL_STR ignoring case is refused with false. Example:
        // setUniqueId(" x1 ", false) stores "x1" and returns true.
        if (mode == 0) {
            if (!onlyIfEmpty || uniqueId.isEmpty()) {
                if (value == null) {
                    value = "";
                } else {
                    value = value.trim();
                    if (value.equalsIgnoreCase(UUID_NULL_STR)) {
                        return false;
                    }
                }
                uniqueId = value;
                return true;
            }
            return false;
        }
        if (!onlyIfEmpty || uniqueId.isEmpty()) {
            if (value == null) {
                value = "";
            } else {
                value = value.trim();
                if (value.equalsIgnoreCase(UUID_NULL_STR)) {
                    return false;
                }
            }
            uniqueId = value;
            return true;
        }
        return false;
    }

    /**
     * Writes the projection to both the parameters and projectHolder under the lock on this, the
     * same lock copyFrom takes for this pair.
     */
    public synchronized void setProjectPar(CoordinateSystem_ProjectParameter value) {
        ((ParameterWrapper) parameters).setProjectPar(value);
        ((ProjectParameterHolder) projectHolder).copyFrom(value);
    }

    /**
     * With duplicate set, the stored point is value.copy(false), so value must be non-null then.
     */
    public void setHolder(ExtendedSurveyPoint value, boolean duplicate) {
        if (mode == 0) {
            if (duplicate) {
                value = value.copy(false);
            }
            holder = value;
            return;
        }
        if (duplicate) {
            value = value.copy(false);
        }
        holder = value;
    }

    /**
     * Uses the same rule as setSecondaryUuid: null or blank gives UUID_NULL_STR, otherwise the
     * trimmed value is stored.
     */
    public void setUuid(String value) {
        if (mode == 0) {
            if (value == null) {
                value = "";
            } else {
                value = value.trim();
            }
            if (value.isEmpty()) {
                value = UUID_NULL_STR;
            }
            uuid = value;
            return;
        }
        if (value == null) {
            value = "";
        } else {
            value = value.trim();
        }
        if (value.isEmpty()) {
            value = UUID_NULL_STR;
        }
        uuid = value;
    }

    /**
     * Under the lock on the current holder, copies value in unless it is that same holder, then
     * reads the native seven parameters, applies the holder to them and writes them back. Passing
     * the current holder therefore only re-applies it, which is how resetUseFlags uses it.
     */
    public void setSevenParHolder(DatumTransformSettings value) {
        DatumTransformSettings targetHolder = (DatumTransformSettings) sevenParHolder;
        ParameterWrapper targetParameters = (ParameterWrapper) parameters;
        synchronized (targetHolder) {
            if (targetHolder != value) {
                targetHolder.copyFrom(value);
            }
            CoordinateSystem_SevenParameter par = targetParameters.getSevenPar();
            targetHolder.applyTo(par);
            targetParameters.setSevenPar(par);
        }
    }

    /**
     * Trims the name, so value must be non-null. Mode 0 sets it on the native parameters, and mode
     * 1 sets it through ProjectState.setName.
     */
    public void setStrName2(String value) {
        if (mode == 0) {
            ((ParameterWrapper) parameters).setStrName(value.trim());
            return;
        }
        ((ProjectState) parameters).setName(value.trim());
    }

    public void setVerticalBalancingPar(CoordinateSystem_VerticalBalancingParameter value) {
        ((ParameterWrapper) parameters).setVerPar(value);
    }

    /**
     * The old uuid is offered as uniqueId before it is replaced. With onlyIfEmpty true, this only
     * fills an empty uniqueId, and a UUID_NULL_STR uuid is refused. Example: uniqueId "" and uuid
     * "abc" end as uniqueId "abc" plus a new random uuid.
     */
    public void regenerateUuid(boolean autoSetUniqueId) {
        if (autoSetUniqueId) {
            setUniqueId(getUuid(), true);
        }
        setUuid(UUID.randomUUID().toString());
    }

    public void initialize() {
        ((ParameterWrapper) parameters).Initialize();
    }

    /**
     * Copies every setting from other into this and returns this; copying an instance onto itself
     * does nothing. Correct settings are duplicated rather than shared. setUniqueId runs with
     * onlyIfEmpty false, so other's id replaces this one unless it equals UUID_NULL_STR.
     */
    public ProjectSettings copyFrom(ProjectSettings other) {
        if (this != other) {
            setStrName2(other.getParameterName());
            int flag = AppConfig.flag;
            setITRFPar2(other.getITRFPar2());
            setEllipsoidPar2((EllipsoidParameterWrapper) other.ellipsoidHolder);
            ProjectParameterHolder otherHolder = (ProjectParameterHolder) other.projectHolder;
            // The projection goes to both the native parameters and projectHolder under the same
            // lock that setProjectPar uses.
            synchronized (this) {
                ((ParameterWrapper) parameters).setProjectPar(otherHolder.getParameter());
                ((ProjectParameterHolder) projectHolder).copyFrom(otherHolder.getParameter());
            }
            // Copies other's seven-parameter holder into this one and pushes it into the native
            // parameters.
            setSevenParHolder((DatumTransformSettings) other.sevenParHolder);
            setFourPar2(other.getFourPar2());
            setVerticalBalancingPar(other.getVerticalBalancingPar());
            setHeightFittingPar2(other.getHeightFittingPar2());
            setCorrectPar2(other.getCorrectPar2());
            setGeoidPar2(other.getGeoidPar2());
            setLabel(other.getLabel());
            // The UUID setters normalise other's values again, so a blank never reaches this
            // instance.
            setUuid(other.getUuid());
            setSecondaryUuid(other.getSecondaryUuid());
            setUniqueId(other.getUniqueId(), false);
            setDescription(other.getDescription());
            setCorrectSettings(other.getCorrectSettings(), true);
            setState(other.getState());
            setSequence(other.getSequence());
        }
        return this;
    }

    /**
     * Uses an exact, case-sensitive comparison, whereas setUniqueId rejects UUID_NULL_STR ignoring
     * case.
     */
    public boolean isDefaultUuid() {
        return uuid.equals(UUID_NULL_STR);
    }

    /**
     * Looks up a catalog name for the current ellipsoid's Da and Df values. On a non-empty match
     * it sets the name, writes the ellipsoid back into the parameters and returns true. An empty
     * lookup result leaves everything unchanged and returns false.
     */
    public boolean applyEllipsoidFromCatalog() {
        boolean hasChanged = false;
        EllipsoidParameterWrapper par = (EllipsoidParameterWrapper) ellipsoidHolder;
        double a = par.getDa();
        double f = par.getDf();
        String name = StdPelveBexStore.getInstance().findSystemName(a, f);
        if (!name.isEmpty()) {
            hasChanged = true;
            par.setStrName(name);
            ((ParameterWrapper) parameters).setEllipsoidPar(par);
        }
        return hasChanged;
    }

    // With keepSevenPar set, the seven-parameter transform stays in use
    public boolean resetUseFlags(boolean keepSevenPar) {
        // Each transform that is in use is switched off and written back through its setter, which
        // sets hasChanged. Returns true when any flag was cleared or state was not already 1;
        // state always ends as 1.
        boolean hasChanged = false;
        if (!keepSevenPar) {
            // Routed through setSevenParHolder so the cleared flag also reaches the native seven
            // parameters.
            DatumTransformSettings currentSettings = (DatumTransformSettings) sevenParHolder;
            if (currentSettings.getUse()) {
                currentSettings.setUse(false);
                setSevenParHolder(currentSettings);
                hasChanged = true;
            }
        }
        CoordinateSystem_FourParameter fourPar = getFourPar2();
        if (fourPar.getBUse()) {
            fourPar.setBUse(false);
            ((ParameterWrapper) parameters).setFourPar(fourPar);
            hasChanged = true;
        }
        CoordinateSystem_HeightFittingParameter heightFittingPar = getHeightFittingPar2();
        if (heightFittingPar.getBUse()) {
            heightFittingPar.setBUse(false);
            ((ParameterWrapper) parameters).setHeightFittingPar(heightFittingPar);
            hasChanged = true;
        }
        CoordinateSystem_CorrectParameter correctPar = getCorrectPar2();
        if (correctPar.getBUse()) {
            correctPar.setBUse(false);
            ((ParameterWrapper) parameters).setCorrectPar(correctPar);
            hasChanged = true;
        }
        CoordinateSystem_VerticalBalancingParameter verticalBalancingPar = getVerticalBalancingPar();
        if (verticalBalancingPar.getBUse()) {
            verticalBalancingPar.setBUse(false);
            ((ParameterWrapper) parameters).setVerPar(verticalBalancingPar);
            hasChanged = true;
        }
        CorrectCalculator correctSettings = getCorrectSettings();
        // An enabled calculator is closed in place and stored again without being duplicated.
        if (correctSettings.enabled) {
            correctSettings.close();
            setCorrectSettings(correctSettings, false);
            hasChanged = true;
        }
        int flag = AppConfig.flag;
        CoordinateSystem_ITRFParameter itrfPar = getITRFPar2();
        if (itrfPar.getBUse()) {
            itrfPar.setBUse(false);
            ((ParameterWrapper) parameters).setITRFPar(itrfPar);
            hasChanged = true;
        }
        // State 1 is the value the constructors start with; any other state is reset and counts as
        // a change.
        if (getState() != 1) {
            setState(1);
            return true;
        }
        return hasChanged;
    }

    public CoordinateSystem_CorrectParameter getCorrectPar2() {
        return ((ParameterWrapper) parameters).getCorrectPar();
    }

    public String getLabel() {
        if (mode == 0) {
            return label;
        }
        return label;
    }

    public String getDescription() {
        if (mode == 0) {
            return description;
        }
        return description;
    }

    public EllipsoidParameterWrapper getEllipsoidHolder() {
        return (EllipsoidParameterWrapper) ellipsoidHolder;
    }

    public String getSecondaryUuid() {
        if (mode == 0) {
            return secondaryUuid;
        }
        return secondaryUuid;
    }

    public CoordinateSystem_FourParameter getFourPar2() {
        return ((ParameterWrapper) parameters).getFourPar();
    }

    /**
     * Casts parameters to ProjectState, so this works in mode 1 only.
     */
    public DeviceInfo getDeviceInfo() {
        return ((ProjectState) parameters).getMeta();
    }

    @Deprecated
    public CoordinateSystem_GeoidPar getGeoidPar2() {
        return ((ParameterWrapper) parameters).getGeoidPar();
    }

    public CoordinateSystem_HeightFittingParameter getHeightFittingPar2() {
        return ((ParameterWrapper) parameters).getHeightFittingPar();
    }

    public CoordinateSystem_ITRFParameter getITRFPar2() {
        return ((ParameterWrapper) parameters).getITRFPar();
    }

    public long getSequence() {
        if (mode == 0) {
            return sequence;
        }
        return sequence;
    }

    public int getState() {
        if (mode == 0) {
            return state;
        }
        return state;
    }

    public ParameterWrapper getParameters() {
        return (ParameterWrapper) parameters;
    }

    public CorrectCalculator getCorrectSettings() {
        if (mode == 0) {
            return correctSettings;
        }
        return correctSettings;
    }

    public String getUniqueId() {
        if (mode == 0) {
            return uniqueId;
        }
        return uniqueId;
    }

    @Deprecated
    public CoordinateSystem_ProjectParameter getProjectPar2() {
        return ((ParameterWrapper) parameters).getProjectPar();
    }

    /**
     * Reads the same field as getProjectController, typed for mode 0; getProjectController gives
     * the mode 1 view.
     */
    public ProjectParameterHolder getProjectHolder() {
        return (ProjectParameterHolder) projectHolder;
    }

    public ScalarParameterWrapper getProjectController() {
        return (ScalarParameterWrapper) projectHolder;
    }

    public DatumTransformSettings getSevenParHolder() {
        return (DatumTransformSettings) sevenParHolder;
    }

    public ExtendedSurveyPoint getHolder() {
        if (mode == 0) {
            return holder;
        }
        return holder;
    }

    public String getUuid() {
        if (mode == 0) {
            return uuid;
        }
        return uuid;
    }

    // Mode 1 is backed by a project state, any other mode by native coordinate parameters
    public ProjectSettings(int mode) {
        // Any mode other than 1 builds a new ParameterWrapper, so ProjectSettings(2) ends with
        // mode 0, because the private constructor sets mode from the store's type and not from
        // this argument.
        this(mode == 1 ? (Object) new ProjectState() : new ParameterWrapper());
    }

    public ProjectSettings(ProjectState projectState) {
        this((Object) projectState);
    }

    /**
     * Sets mode from the runtime type of value: a ProjectState gives mode 1, and anything else is
     * cast to ParameterWrapper and gives mode 0. Both branches then fill the same defaults: empty
     * label, description and uniqueId, UUID_NULL_STR for both UUIDs, a new survey point and
     * correct calculator, state 1 and sequence 0.
     */
    private ProjectSettings(Object value) {
        this.mode = 0;
        sequence = 0;
        if (value instanceof ProjectState) {
            this.mode = 1;
            parameters = value;
            // The mode 1 holders wrap the projection, header and geoid parts of the ProjectState.
            projectHolder = new ScalarParameterWrapper(((ProjectState) parameters).getProjection());
            ellipsoidHolder = new CoordinateHolder(((ProjectState) parameters).getHeader());
            sevenParHolder = new DatumTransformLoader();
            ((DatumTransformLoader) sevenParHolder).loadFrom(((ProjectState) parameters).getGeoid());
            label = "";
            uuid = UUID_NULL_STR;
            secondaryUuid = UUID_NULL_STR;
            uniqueId = "";
            description = "";
            holder = new ExtendedSurveyPoint();
            correctSettings = new CorrectCalculator();
            state = 1;
            sequence = 0;
            return;
        }
        this.mode = 0;
        parameters = value;
        // Fetches the native address of the projection member inside the parameters. The holder is
        // created with ownership false, so it views that member and does not free its memory.
        long projectParameterCPtr = coordconvertlibJNI.CoordinateSystem_Parameter_ProjectPar_get(((ParameterWrapper) value).getNativePointer(), (ParameterWrapper) parameters);
        projectHolder = new ProjectParameterHolder(projectParameterCPtr, false);
        // Does the same for the ellipsoid member.
        long ellipsoidCPtr = coordconvertlibJNI.CoordinateSystem_Parameter_EllipsoidPar_get(((ParameterWrapper) parameters).getNativePointer(), (ParameterWrapper) parameters);
        ellipsoidHolder = new EllipsoidParameterWrapper(ellipsoidCPtr, false);
        // Seeds the datum settings from the parameters' current seven-parameter set.
        sevenParHolder = new DatumTransformSettings();
        ((DatumTransformSettings) sevenParHolder).readFrom(((ParameterWrapper) parameters).getSevenPar());
        label = "";
        uuid = UUID_NULL_STR;
        secondaryUuid = UUID_NULL_STR;
        uniqueId = "";
        description = "";
        holder = new ExtendedSurveyPoint();
        correctSettings = new CorrectCalculator();
        state = 1;
        sequence = 0;
    }

    /**
     * Wraps an existing native parameter object, with cMemoryOwn deciding whether the wrapper owns
     * it, and sets up mode 0.
     */
    public ProjectSettings(long cPtr, boolean cMemoryOwn) {
        this(new ParameterWrapper(cPtr, cMemoryOwn));
    }

    /**
     * Performs the same mode 0 setup as the private constructor's ParameterWrapper branch on a
     * wrapper the caller supplies; the holders point into para's native object.
     */
    public ProjectSettings(ParameterWrapper para) {
        this.mode = 0;
        sequence = 0;
        parameters = para;
        long projectParameterCPtr = coordconvertlibJNI.CoordinateSystem_Parameter_ProjectPar_get(para.getNativePointer(), (ParameterWrapper) parameters);
        projectHolder = new ProjectParameterHolder(projectParameterCPtr, false);
        long ellipsoidCPtr = coordconvertlibJNI.CoordinateSystem_Parameter_EllipsoidPar_get(((ParameterWrapper) parameters).getNativePointer(), (ParameterWrapper) parameters);
        ellipsoidHolder = new EllipsoidParameterWrapper(ellipsoidCPtr, false);
        sevenParHolder = new DatumTransformSettings();
        ((DatumTransformSettings) sevenParHolder).readFrom(((ParameterWrapper) parameters).getSevenPar());
        label = "";
        uuid = UUID_NULL_STR;
        secondaryUuid = UUID_NULL_STR;
        uniqueId = "";
        description = "";
        holder = new ExtendedSurveyPoint();
        correctSettings = new CorrectCalculator();
        state = 1;
        sequence = 0;
    }
}
