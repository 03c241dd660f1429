/*
 * Holds magnetometer calibration for tilt compensation in a lazily created singleton that is
 * itself the CInclinePosition model. loadParameters parses an @-separated string of 21 values,
 * pushes them into the model and decides whether a calibration exists; saveCalibration later
 * updates the two bias angles and, in device mode 1, writes the full set back to the receiver as a
 * command list. The getters expose the values parsed by the last loadParameters call, which must
 * have run before saveCalibration can succeed.
 */
package gnss.solution;

import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GpsConfig;
import com.bratania.device.GpsDeviceType;

import app.command.Command;

import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.DeviceManager;

import java.util.ArrayList;
import java.util.Locale;

import library.geoposition.CInclinePosition;
import library.geoposition.Incline_MagneticCorrectParameter;
import library.geoposition.Incline_MagneticTranslationParameter;

import text.StringFormat;

public class MagneticInclineCalibration extends CInclinePosition {

    private static MagneticInclineCalibration instance;
    private Incline_MagneticCorrectParameter correctParamA = null;               // 磁力计校正参数A
    private Incline_MagneticCorrectParameter correctParamB = null;               // 磁力计校正参数B
    private Incline_MagneticTranslationParameter translationParam = null;        // 磁力计偏移参数
    private double biasAngleA = 0;                                               // 磁力计A的偏差角
    private double biasAngleB = 0;                                               // 磁力计B的偏差角
    private boolean calibrated = false;                                          // 依据校正参数是否有效来判定倾斜校正是否存在


    /**
     * Created on the first call; after resetInstance the next call returns the new object.
     */
    public static MagneticInclineCalibration getInstance() {
        if (instance == null) {
            instance = new MagneticInclineCalibration();
        }
        return instance;
    }

    public void loadParameters(String parameters){
        // The string holds at least 21 values in fixed order: a, b, c, d, e, x0, y0, z0 for
        // magnetometer A, the same eight for B, translation X, Y, Z, then bias angles A and B.
        // Fewer fields throw ArrayIndexOutOfBoundsException after the three parameter objects have
        // already been replaced; extra fields are ignored.
        String[] ss = parameters.split("@");

        translationParam = new Incline_MagneticTranslationParameter();
        correctParamA = new Incline_MagneticCorrectParameter();
        correctParamB = new Incline_MagneticCorrectParameter();
        // 获取磁力计A校正参数
        correctParamA.seta(UnitUtils.parseDouble(ss[0]));
        correctParamA.setb(UnitUtils.parseDouble(ss[1]));
        correctParamA.setc(UnitUtils.parseDouble(ss[2]));
        correctParamA.setd(UnitUtils.parseDouble(ss[3]));
        correctParamA.sete(UnitUtils.parseDouble(ss[4]));
        correctParamA.setx0(UnitUtils.parseDouble(ss[5]));
        correctParamA.sety0(UnitUtils.parseDouble(ss[6]));
        correctParamA.setz0(UnitUtils.parseDouble(ss[7]));
        // 获取磁力仪B校正参数
        correctParamB.seta(UnitUtils.parseDouble(ss[8]));
        correctParamB.setb(UnitUtils.parseDouble(ss[9]));
        correctParamB.setc(UnitUtils.parseDouble(ss[10]));
        correctParamB.setd(UnitUtils.parseDouble(ss[11]));
        correctParamB.sete(UnitUtils.parseDouble(ss[12]));
        correctParamB.setx0(UnitUtils.parseDouble(ss[13]));
        correctParamB.sety0(UnitUtils.parseDouble(ss[14]));
        correctParamB.setz0(UnitUtils.parseDouble(ss[15]));
        // 获取平移校正参数
        translationParam.setX(UnitUtils.parseDouble(ss[16]));
        translationParam.setY(UnitUtils.parseDouble(ss[17]));
        translationParam.setZ(UnitUtils.parseDouble(ss[18]));
        // 获取校正偏差角
        biasAngleA = UnitUtils.parseDouble(ss[19]);
        biasAngleB = UnitUtils.parseDouble(ss[20]);

        // 设置倾斜项校正参数
        SetMagneticCorrectPar_A(correctParamA);
        // All values reach the base model before the validity check below, so a set judged
        // uncalibrated is still applied.
        SetMagneticCorrectPar_B(correctParamB);
        SetMagneticTranslationPar(translationParam);
        SetMagneticBiasAngle_A(biasAngleA);
        SetMagneticBiasAngle_B(biasAngleB);

        boolean correctPar_Valid = true;
        double toleranceData = 0.000001;
        // Only set A decides: calibrated is false when all eight A values are within 1e-6 of zero,
        // whatever B, the translation and the angles hold.
        if (Math.abs(correctParamA.geta()) < toleranceData && Math.abs(correctParamA.getb()) < toleranceData &&
                Math.abs(correctParamA.getc()) < toleranceData && Math.abs(correctParamA.getd()) < toleranceData &&
                Math.abs(correctParamA.gete()) < toleranceData && Math.abs(correctParamA.getx0()) < toleranceData &&
                Math.abs(correctParamA.gety0()) < toleranceData && Math.abs(correctParamA.getz0()) < toleranceData) {
            correctPar_Valid = false;
        } else {
            correctPar_Valid = true;
        }
        calibrated = correctPar_Valid;
    }

    public boolean saveCalibration(double diff1, double diff2){
        GpsDeviceType device = GpsConfig.getInstance().getDeviceModel();
        ConnectionType connType = GpsConfig.getInstance().getConnectionType();
        boolean ok = false;

        // Succeeds only after loadParameters has created the three parameter objects; otherwise it
        // returns false without touching the model.
        if (correctParamA != null && correctParamB != null && translationParam != null) {
            ok = true;
            // 设置校正偏差角
            SetMagneticBiasAngle_A(diff1);
            SetMagneticBiasAngle_B(diff2);

            // 模式为1时才将校正参数发送给设备
            if (DeviceManager.getInstance().getMode() == 1 ){
                String result = "";
                // Builds the same 21-value order that loadParameters parses, each followed by @;
                // coefficients a to e get 12 decimals and the rest 6. The trailing @ is harmless
                // on reload because String.split drops trailing empty strings.
                result += StringFormat.formatWithLocale(
                        Locale.ENGLISH,
                        "%s%s%s%s",
                        StringFormat.formatWithLocale(
                                Locale.ENGLISH,
                                "%.12f@%.12f@%.12f@%.12f@%.12f@%.6f@%.6f@%.6f@",
                                correctParamA.geta(), correctParamA.getb(), correctParamA.getc(),
                                correctParamA.getd(), correctParamA.gete(), correctParamA.getx0(),
                                correctParamA.gety0(), correctParamA.getz0()),
                        StringFormat.formatWithLocale(
                                Locale.ENGLISH,
                                "%.12f@%.12f@%.12f@%.12f@%.12f@%.6f@%.6f@%.6f@",
                                correctParamB.geta(), correctParamB.getb(), correctParamB.getc(),
                                correctParamB.getd(), correctParamB.gete(), correctParamB.getx0(),
                                correctParamB.gety0(), correctParamB.getz0()),
                        StringFormat.formatWithLocale(
                                Locale.ENGLISH,
                                "%.6f@%.6f@%.6f@",
                                translationParam.getX(), translationParam.getY(), translationParam.getZ()),
                        StringFormat.formatWithLocale(
                                Locale.ENGLISH,
                                "%.6f@%.6f@",
                                diff1, diff2));
                // The string is wrapped into commands for the configured device model and
                // connection type and queued on the shared send manager.
                ArrayList<Command> write_command = DeviceHandler.getInstance().buildLabelRequest(device, connType, result, true);
                CommandSendManager.getInstance().setCommandList(write_command);     // 发送命令列表
            }
        }

        return ok;
    }

    public Incline_MagneticTranslationParameter getTranslationParameter(){
        return translationParam;
    }

    public Incline_MagneticCorrectParameter getCorrectParamA(){
        return correctParamA;
    }

    public Incline_MagneticCorrectParameter getCorrectParamB(){
        return correctParamB;
    }

    public double getBiasAngleA(){
        return biasAngleA;
    }

    public boolean isCalibrated(){
        return calibrated;
    }

    public void resetInstance(){
        // Only the static reference changes; callers holding the old object keep using it, and the
        // new one starts uncalibrated with null parameters.
        instance = new MagneticInclineCalibration();
    }

}
