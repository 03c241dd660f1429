/*
 * Runs GeoPose sensor readings through one static CInclinePosition model and writes the
 * tilt-compensation results back into the pose. toPoseSensorData copies attitude, gyro,
 * accelerometer and both magnetometer readings into the model's input type; updateInclineState and
 * applyAntennaHeight pass that to model.Position and store the resulting angles and offsets.
 * Because the model is static, every call from every caller goes to the same instance.
 */
package gnss.solution;

import gnss.data.GeoPose;

import library.geoposition.CInclinePosition;
import library.geoposition.Incline_PosePosition;
import library.geoposition.Incline_PoseSensorData;

public class InclinePoseHelper {
    private static CInclinePosition model = new CInclinePosition();

    /**
     * Tilt and pole azimuth are always written: 90 minus the pole's angle to the horizontal gives
     * its angle from vertical, so 87 becomes a 3 degree tilt. The azimuth uses the yaw the model
     * returns, not the yaw argument. Yaw, offsets and flags are copied only while tracking.
     */
    public static void updateInclineState(GeoPose geopose, double yaw){
        // Pose updating
        Incline_PosePosition posePosition = model.Position(InclinePoseHelper.toPoseSensorData(geopose), yaw);

        // compute 杆倾斜角(单位: °)
        geopose.setTiltAngle(90 - model.GetAngleofPoletoHorizontal(geopose.getPitch(), geopose.getRoll()));

        // compute 杆投影方位角(单位: °)
        geopose.setPoleAzimuth(InclinePoseHelper.getPoleYaw(geopose.getPitch(), geopose.getRoll(), posePosition.getYaw()));

        // 依据偏心位移判定跟踪状态
        if (Math.abs(posePosition.getx()) < 10 && Math.abs(posePosition.gety()) < 10){
            // Tracking is only ever switched on here: when both horizontal offsets are under 10 it
            // is set, otherwise the flag keeps whatever value the pose already had.
            geopose.setTracking(true);
        }

        // 依据跟踪状态确定是否应用倾斜补偿结果
        if (geopose.isTracking()){
            // 设置航向角(单位: °)
            geopose.setYaw(posePosition.getYaw());

            geopose.setYaw2(posePosition.getYaw_2());

            geopose.setYawY(posePosition.getYaw_Y());

            // 设置偏心水平位移
            geopose.setOffsetX(posePosition.getx());

            // 设置偏心水平位移
            geopose.setOffsetY(posePosition.gety());

            // 设置偏心垂直位移
            geopose.setOffsetH(posePosition.geth());

            // 设置 静止状态标志
            geopose.setStationary(model.IsStationary());

            // 设置 磁力干扰标志
            geopose.setMagneticInterference(model.IsMagneticInterference());
        }
    }

    /**
     * Sets the pose's eccentric offsets for a pole of the given antenna height (metres): the
     * model's unit-pole offsets of the pose's current attitude, scaled by the height.
     */
    public static void applyAntennaHeight(GeoPose geopose, double antennaHeight) {
        // Runs the shared model again with the pose's stored yaw as input; the offsets scale
        // linearly, so an x of 0.02 with a 1.8 m height gives 0.036.
        Incline_PosePosition posePosition = model.Position(InclinePoseHelper.toPoseSensorData(geopose), geopose.getYaw());
        geopose.setOffsetX(posePosition.getx() * antennaHeight);
        geopose.setOffsetY(posePosition.gety() * antennaHeight);
        geopose.setOffsetH(posePosition.geth() * antennaHeight);
    }

    /**
     * 计算当前俯仰角和横滚角下的杆投影方位角(单位: °), 结果为负时加上360°
     * */
    public static double getPoleYaw(double pitch, double roll, double yaw) {
        // 投影方位角反向180°
        double initPoleAzim = model.GetAngleofPoleProject(pitch, roll, yaw) - 180;

        // 若方位角小于0°, 则加上360°修正为正数
        if (initPoleAzim < -1e-6) {
            // The -1e-6 tolerance leaves a model value just under 180 (result about -1e-7)
            // slightly negative instead of wrapping it to almost 360; a value of 90 becomes -90
            // and then 270.
            initPoleAzim += 360;
        }
        return initPoleAzim;
    }

    public static Incline_PoseSensorData toPoseSensorData(GeoPose geopose){
        Incline_PoseSensorData sensorData  = new Incline_PoseSensorData();
        // A null pose yields all-zero sensor data rather than a null result.
        if (geopose != null){
            // pitch & roll & rot
            sensorData.setPitch(geopose.getPitch());
            sensorData.setRoll(geopose.getRoll());
            sensorData.setRot(geopose.getRot());

            // gyro(陀螺仪)
            sensorData.setGyro_x(geopose.getGyroX());
            sensorData.setGyro_y(geopose.getGyroY());
            sensorData.setGyro_z(geopose.getGyroZ());

            // acc(加速度计)
            sensorData.setAcc_x(geopose.getAccX());
            sensorData.setAcc_y(geopose.getAccY());
            sensorData.setAcc_z(geopose.getAccZ());

            // mag(磁力计): 第一个磁力计
            sensorData.setMag_x(geopose.getMagX());
            sensorData.setMag_y(geopose.getMagY());
            sensorData.setMag_z(geopose.getMagZ());

            // mag2(第二个磁力计)
            sensorData.setMag_x_2(geopose.getMagX2());
            sensorData.setMag_y_2(geopose.getMagY2());
            sensorData.setMag_z_2(geopose.getMagZ2());
        } else {
            sensorData.setPitch(0);
            sensorData.setRoll(0);
            sensorData.setRot(0);
            sensorData.setGyro_x(0);
            sensorData.setGyro_y(0);
            sensorData.setGyro_z(0);
            sensorData.setAcc_x(0);
            sensorData.setAcc_y(0);
            sensorData.setAcc_z(0);
            sensorData.setMag_x(0);
            sensorData.setMag_y(0);
            sensorData.setMag_z(0);
            sensorData.setMag_x_2(0);
            sensorData.setMag_y_2(0);
            sensorData.setMag_z_2(0);
        }
        return sensorData;
    }
}
