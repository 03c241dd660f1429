package library.geoposition;
/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
/**
 * Pole tilt: with pitch and roll (degrees) the pole leans by acos(cos(pitch)cos(roll)) from the
 * vertical; its horizontal projection points along atan2(sin(roll), sin(pitch)) from the
 * heading. Position gives the offset of a unit pole's tip from the antenna (x east, y north,
 * h up).
 */
public class CInclinePosition {
    private double lastGyro = 0.0;
    private double lastField = 0.0;
    private double referenceField = 0.0;
    private Incline_MagneticCorrectParameter correctA = new Incline_MagneticCorrectParameter();
    private Incline_MagneticCorrectParameter correctB = new Incline_MagneticCorrectParameter();
    private Incline_MagneticTranslationParameter translation = new Incline_MagneticTranslationParameter();
    private double biasAngleA = 0.0;
    private double biasAngleB = 0.0;

    /** Calibration of the two magnetometer sets; kept for the caller, this model does not use them. */
    public void SetMagneticCorrectPar_A(Incline_MagneticCorrectParameter p) { correctA = p; }
    public void SetMagneticCorrectPar_B(Incline_MagneticCorrectParameter p) { correctB = p; }
    public void SetMagneticBiasAngle_A(double angle) { biasAngleA = angle; }
    public void SetMagneticBiasAngle_B(double angle) { biasAngleB = angle; }

    /** Hard-iron offset: subtracted from each magnetometer reading before its strength is taken. */
    public void SetMagneticTranslationPar(Incline_MagneticTranslationParameter p) { translation = p; }

    public double GetAngleofPoletoHorizontal(double pitch, double roll) {
        double c = Math.cos(Math.toRadians(pitch)) * Math.cos(Math.toRadians(roll));
        double tilt = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, c))));
        return 90.0 - tilt;
    }

    /** Azimuth (0..360) of the pole's horizontal projection. */
    public double GetAngleofPoleProject(double pitch, double roll, double yaw) {
        double dir = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(roll)), Math.sin(Math.toRadians(pitch))));
        double az = (yaw + dir) % 360.0;
        return az < 0 ? az + 360.0 : az;
    }

    public Incline_PosePosition Position(Incline_PoseSensorData data, double yaw) {
        double pitch = data.getPitch(), roll = data.getRoll();
        double tilt = Math.toRadians(90.0 - GetAngleofPoletoHorizontal(pitch, roll));
        double az = Math.toRadians(GetAngleofPoleProject(pitch, roll, yaw));
        Incline_PosePosition p = new Incline_PosePosition();
        // The tip lies opposite to where the top of the pole leans.
        p.setx(-Math.sin(tilt) * Math.sin(az));
        p.sety(-Math.sin(tilt) * Math.cos(az));
        p.seth(-Math.cos(tilt));
        p.setYaw(yaw);
        p.setYaw_2(data.getYaw_2());
        p.setYaw_Y(data.getYaw_Y());
        lastGyro = Math.sqrt(data.getGyro_x() * data.getGyro_x() + data.getGyro_y() * data.getGyro_y() + data.getGyro_z() * data.getGyro_z());
        double mx = data.getMag_x() - translation.getX();
        double my = data.getMag_y() - translation.getY();
        double mz = data.getMag_z() - translation.getZ();
        lastField = Math.sqrt(mx * mx + my * my + mz * mz);
        if (referenceField == 0.0) {
            referenceField = lastField;
        } else {
            referenceField = 0.99 * referenceField + 0.01 * lastField;
        }
        return p;
    }

    /**
     * The pole tip (ground point) below an antenna at measured (x north, y east, h) for a pole of
     * poleHeight, with the heading of magnetic correction A (the sensor's Yaw).
     */
    public Incline_Coordinate_xyh Position_Geometry_A(Incline_Coordinate_xyh measured, Incline_PoseSensorData data, double poleHeight) {
        return tipOf(measured, Position(data, data.getYaw()), poleHeight);
    }

    /** As Position_Geometry_A with the heading of magnetic correction B (Yaw_2). */
    public Incline_Coordinate_xyh Position_Geometry_B(Incline_Coordinate_xyh measured, Incline_PoseSensorData data, double poleHeight) {
        return tipOf(measured, Position(data, data.getYaw_2()), poleHeight);
    }

    private static Incline_Coordinate_xyh tipOf(Incline_Coordinate_xyh measured, Incline_PosePosition unit, double poleHeight) {
        Incline_Coordinate_xyh tip = new Incline_Coordinate_xyh();
        tip.setx(measured.getx() + unit.gety() * poleHeight);
        tip.sety(measured.gety() + unit.getx() * poleHeight);
        tip.seth(measured.geth() + unit.geth() * poleHeight);
        tip.setIsCalculateSuccess(poleHeight > 0);
        return tip;
    }

    /** Below 1 degree per second of rotation. */
    public boolean IsStationary() {
        return lastGyro < 1.0;
    }

    /** The field strength differs from its running mean by more than 15 %. */
    public boolean IsMagneticInterference() {
        return referenceField > 0.0 && Math.abs(lastField - referenceField) > 0.15 * referenceField;
    }
}
