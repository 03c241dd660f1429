/*
 * A mutable bean for one pole sensor sample: every reading is a double that starts at 0 and is
 * stored without checks. CInclinePosition reads pitch, roll, yaw, gyro and magnetometer values
 * from it, and CInclineMagneticAdjust fits its Mag and Mag_2 sets separately.
 */
package library.geoposition;
/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
public class Incline_PoseSensorData {
    private double Acc_x;
    private double Acc_y;
    private double Acc_z;
    private double Gyro_x;
    private double Gyro_y;
    private double Gyro_z;
    private double Mag_x;
    private double Mag_y;
    private double Mag_z;
    private double Mag_x_2;
    private double Mag_y_2;
    private double Mag_z_2;
    private double Pitch;
    private double Roll;
    private double Rot;
    private double Yaw;
    private double Yaw_2;
    private double Yaw_Y;
    public double getAcc_x() { return Acc_x; }
    public void setAcc_x(double v) { Acc_x = v; }
    public double getAcc_y() { return Acc_y; }
    public void setAcc_y(double v) { Acc_y = v; }
    public double getAcc_z() { return Acc_z; }
    public void setAcc_z(double v) { Acc_z = v; }
    public double getGyro_x() { return Gyro_x; }
    public void setGyro_x(double v) { Gyro_x = v; }
    public double getGyro_y() { return Gyro_y; }
    public void setGyro_y(double v) { Gyro_y = v; }
    public double getGyro_z() { return Gyro_z; }
    public void setGyro_z(double v) { Gyro_z = v; }
    public double getMag_x() { return Mag_x; }
    public void setMag_x(double v) { Mag_x = v; }
    public double getMag_y() { return Mag_y; }
    public void setMag_y(double v) { Mag_y = v; }
    public double getMag_z() { return Mag_z; }
    public void setMag_z(double v) { Mag_z = v; }
    public double getMag_x_2() { return Mag_x_2; }
    public void setMag_x_2(double v) { Mag_x_2 = v; }
    public double getMag_y_2() { return Mag_y_2; }
    public void setMag_y_2(double v) { Mag_y_2 = v; }
    public double getMag_z_2() { return Mag_z_2; }
    public void setMag_z_2(double v) { Mag_z_2 = v; }
    public double getPitch() { return Pitch; }
    public void setPitch(double v) { Pitch = v; }
    public double getRoll() { return Roll; }
    public void setRoll(double v) { Roll = v; }
    public double getRot() { return Rot; }
    public void setRot(double v) { Rot = v; }
    public double getYaw() { return Yaw; }
    public void setYaw(double v) { Yaw = v; }
    public double getYaw_2() { return Yaw_2; }
    public void setYaw_2(double v) { Yaw_2 = v; }
    public double getYaw_Y() { return Yaw_Y; }
    public void setYaw_Y(double v) { Yaw_Y = v; }
}
