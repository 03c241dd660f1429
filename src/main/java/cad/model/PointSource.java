/*
 * Wraps one of five point representations (Point3D, SurveyPoint, CadVertex, Interval, PointRecord)
 * in a single Object field, which the chosen constructor sets. The is and as methods test that
 * field with instanceof. asPoint turns any of the five kinds into a Point3D.
 * getOrCreateProjectPoint yields a SurveyPoint and can build a virtual one for a CadVertex.
 */
package cad.model;

import app.files.Interval;
import app.files.Point3D;

import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.LocationSource;

import project.store.PointRecord;

public class PointSource {

    protected Object value = null;

    public PointSource(Point3D value) {
        super();
        this.value = value;
    }

    public PointSource(SurveyPoint value) {
        super();
        this.value = value;
    }

    public PointSource(CadVertex value) {
        super();
        this.value = value;
    }

    public PointSource(Interval value) {
        super();
        this.value = value;
    }

    public PointSource(PointRecord value) {
        super();
        this.value = value;
    }

    public boolean isPoint() {
        return value instanceof Point3D;
    }

    public boolean isProjectPoint() {
        return value instanceof SurveyPoint;
    }

    public boolean hasRef(boolean whatever) {
        // With the flag false, a vertex only counts when its document is set; with the flag true,
        // any CadVertex counts.
        return value instanceof CadVertex && (whatever || ((CadVertex)value).document != null);
    }

    public boolean isLine() {
        return value instanceof Interval;
    }

    public boolean isLabel() {
        return value instanceof PointRecord;
    }

    public Interval asLine() {
        return value instanceof Interval ? (Interval)value : null;
    }

    /**
     * Only SurveyPoint names and PointRecord labels are used; any other kind, or a null or empty
     * name, falls back to text.
     */
    public String nameOr(String text) {
        String name = null;
        if (value instanceof SurveyPoint)
            name = ((SurveyPoint)value).getPointName();
        if (value instanceof PointRecord)
            name = ((PointRecord)value).label;
        if (name == null || name.isEmpty())
            return text;
        return name;
    }

    public Point3D asPoint() {
        Point3D point = null;
        // A Point3D value is returned as the same object; a PointRecord yields a new point built
        // in northing, easting, height order.
        if (value instanceof Point3D)
            point = (Point3D)value;
        else if (value instanceof SurveyPoint)
            point = ((SurveyPoint)value).getCoordinates();
        else if (hasRef(true))
            point = ((CadVertex)value).positionOrCopy(true);
        else if (value instanceof PointRecord) {
            PointRecord record = (PointRecord)value;
            point = new Point3D(record.northing, record.easting, record.height);
        } else if (value instanceof Interval) {
            point = ((Interval)value).toPoint3D();
        }
        // Reached when the value is null or the matching branch produced no point.
        if (point == null)
            throw new RuntimeException("Null Point!");
        return point;
    }

    public PointRecord asLabel() {
        return value instanceof PointRecord ? (PointRecord)value : null;
    }

    public CadVertex asRef() {
        return value instanceof CadVertex ? (CadVertex)value : null;
    }

    /**
     * A SurveyPoint value is returned directly. Otherwise the value must be a CadVertex that
     * passes hasRef(guest1), and at least one flag must be true. Its pointId, unless -1, is looked
     * up in PointLayer. Only when that lookup finds nothing and guest1 is true is a new local
     * input SurveyPoint built at the vertex position. For example, a vertex with no document and
     * pointId 7 gives null for (true, false), but for (false, true) it gives point 7 or a new
     * "Virtual Vertex". Line, point and record values give null.
     */
    public SurveyPoint getOrCreateProjectPoint(boolean guest0, boolean guest1) {
        SurveyPoint point = null;
        if (value instanceof SurveyPoint)
            point = (SurveyPoint)value;
        else {
            boolean reference = hasRef(guest1);
            if (reference && (guest0 || guest1)) {
                CadVertex vertex = asRef();
                if (vertex != null) {
                    if (vertex.pointId != -1)
                        point = PointLayer.getInstance().getPointById2(vertex.pointId);
                    if (point == null) {
                        if (guest1) {
                            point = new SurveyPoint();
                            point.setCoordinates(vertex.position, false);
                            point.setRecordSource(LocationSource.Local);
                            point.setPointType(PointType.POINT_TYPE_INPUT);
                            point.setPointName("Virtual Vertex");
                            point.setComment("Virtual Vertex");
                            point.setOrigin(FeatureCodeType.Unknown);
                        }
                    }
                }
            }
        }
        return point;
    }

}
