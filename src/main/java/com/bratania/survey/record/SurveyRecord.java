/*
 * Holds one parameter row of a survey point and fills it from a database cursor. Name, flags, code
 * and memo stay on the record, while position, accuracy, epochs, antenna and attitude go into
 * pointData, antenna height details into orientation and two offset triples into referenceOffset.
 * loadFromCursor reads only the current row and leaves the cursor where it is. The attitude part
 * is kept on pointData in one of two forms, a target pose or a target line, chosen from the target
 * format column and, for other formats, from the pose and target values.
 */
package com.bratania.survey.record;

import android.database.Cursor;

import app.gnss2.AntennaHeight;
import app.gnss2.FixStatus;
import app.gnss2.GnssTime;
import app.survey.db.CursorCache;
import app.survey.db.ParamCursor;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.RotationMatrix;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import unnamed.AntennaCodes;

public class SurveyRecord {

    public String pointName = "";
    public String memo = "";
    public int flags = 0;
    public int sequence = 0;
    public int state = 0;
    public String code = "";
    /**
     * Receives the antenna measure type and the default and custom heights read by loadFromCursor.
     */
    public AntennaHeight orientation = new AntennaHeight();
    public GpsPosData pointData = new GpsPosData();
    /**
     * Takes two triples from the row: dLatitude, dLongitude and dAltitude from the dx, dy and dz
     * columns, and dx, dy and dh from the rx, ry and rz columns.
     */
    public RotationMatrix referenceOffset = new RotationMatrix(0);

    //列索引总是从游标重新获取
    public void loadFromCursor(Cursor cursor, ParamCursor columns) {
        ParamCursor cursorColumns = CursorCache.getParamCursor(cursor);

        this.pointName = cursor.getString(cursorColumns.nameColumn);
        this.flags = cursor.getInt(cursorColumns.flagsColumn);
        this.sequence = cursor.getInt(cursorColumns.sequenceColumn);
        // pointData is marked valid before any value is read, so it stays valid even if a later
        // column read throws.
        this.pointData.setValid(true);
        this.state = cursor.getInt(cursorColumns.stateColumn);
        this.pointData.setGeodeticPosition(
                cursor.getDouble(cursorColumns.latitudeColumn),
                cursor.getDouble(cursorColumns.longitudeColumn),
                cursor.getDouble(cursorColumns.altitudeColumn));
        this.pointData.setMeasuredHeight(cursor.getDouble(cursorColumns.measuredHeightColumn));
        this.referenceOffset.dLatitude = cursor.getDouble(cursorColumns.dxColumn);
        this.referenceOffset.dLongitude = cursor.getDouble(cursorColumns.dyColumn);
        this.referenceOffset.dAltitude = cursor.getDouble(cursorColumns.dzColumn);
        this.pointData.setTrackedCount(cursor.getInt(cursorColumns.trackedCountColumn));
        this.pointData.setSatelliteCount(cursor.getInt(cursorColumns.satelliteCountColumn));
        this.pointData.setVerticalError(cursor.getDouble(cursorColumns.verticalErrorColumn));
        this.pointData.setHorizontalError(cursor.getDouble(cursorColumns.horizontalErrorColumn));
        this.pointData.setHdop(cursor.getDouble(cursorColumns.hdopColumn));
        this.pointData.setPdop(cursor.getDouble(cursorColumns.pdopColumn));
        this.pointData.setVdop(cursor.getDouble(cursorColumns.vdopColumn));
        this.pointData.setRms(cursor.getDouble(cursorColumns.tdopColumn));
        this.pointData.setDataAge(cursor.getDouble(cursorColumns.gdopColumn));
        this.pointData.setStatusMark(cursor.getString(cursorColumns.statusMarkColumn));
        this.pointData.setFixStatus(FixStatus.fromValue(cursor.getInt(cursorColumns.fixStatusColumn)));
        // A preciseSpeed index of -1 means the cursor lacks that column, and speed then comes from
        // the integer speed column.
        if (cursorColumns.preciseSpeedColumn != -1) {
            this.pointData.setSpeed((float) cursor.getDouble(cursorColumns.preciseSpeedColumn));
        } else {
            this.pointData.setSpeed(cursor.getInt(cursorColumns.speedColumn));
        }
        // Date and time are stored as separate strings and joined with one space before parsing;
        // the raw and fixed epochs are each built this way.
        this.pointData.addRawEpoch(UnitUtils.parseDateTime(
                cursor.getString(cursorColumns.rawDateColumn) + " " + cursor.getString(cursorColumns.rawTimeColumn)));
        this.pointData.addFixedEpoch(UnitUtils.parseDateTime(
                cursor.getString(cursorColumns.fixedDateColumn) + " " + cursor.getString(cursorColumns.fixedTimeColumn)));
        // Writes through the orientation object pointData returns: the Y column goes to height, Z
        // to north and X to east.
        Point3f orientation = this.pointData.getOrientation();
        orientation.height = cursor.getFloat(cursorColumns.orientationYColumn);
        orientation.north = cursor.getFloat(cursorColumns.orientationZColumn);
        orientation.east = cursor.getFloat(cursorColumns.orientationXColumn);
        this.code = cursor.getString(cursorColumns.codeColumn);
        this.orientation.setMeasureType(AntennaCodes.toMeasureType(cursor.getInt(cursorColumns.measureTypeColumn)));
        this.orientation.setDefaultHeight(cursor.getDouble(cursorColumns.defaultHeightColumn));
        this.orientation.setCustomHeight(cursor.getDouble(cursorColumns.customHeightColumn));
        this.pointData.getAntennaModel().setBaseId(cursor.getString(cursorColumns.antennaNameColumn));
        this.pointData.getAntennaModel().setBaseLatitude(cursor.getDouble(cursorColumns.antennaOffsetXColumn));
        this.pointData.getAntennaModel().setBaseLongitude(cursor.getDouble(cursorColumns.antennaOffsetYColumn));
        this.pointData.getAntennaModel().setBaseAltitude(cursor.getDouble(cursorColumns.antennaOffsetZColumn));
        this.pointData.setSolutionType(AntennaCodes.toSolutionType(cursor.getInt(cursorColumns.solutionTypeColumn)));

        int fixType = cursor.getInt(cursorColumns.targetFormatColumn);
        // Maps the stored format to a start type: -1 gives 2, 0 gives 3, 1 gives 4, and any other
        // value gives 1.
        int startType = fixType != -1 ? (fixType != 0 ? (fixType != 1 ? 1 : 4) : 3) : 2;
        // Type 1 turns into 4 only when the pose has a non-zero component and both target values
        // are zero; e.g. pose (0.5, 0, 0) with target (0, 0) is read as a target line, while an
        // all-zero pose stays a target pose.
        if (startType == 1) {
            double x = cursor.getDouble(cursorColumns.poseXColumn);
            double y = cursor.getDouble(cursorColumns.poseYColumn);
            double altitude = cursor.getDouble(cursorColumns.poseAltitudeColumn);
            if (x != 0.0d || y != 0.0d || altitude != 0.0d) {
                double targetX = cursor.getDouble(cursorColumns.targetXColumn);
                double targetY = cursor.getDouble(cursorColumns.targetYColumn);
                if (targetX == 0.0d && targetY == 0.0d) {
                    startType = 4;
                }
            }
        }
        // Every type except 4 fills a target pose and clears the target line, so pointData ends
        // with one attitude form.
        if (startType != 4) {
            this.pointData.setTargetLine(null);
            GeoPose target = this.pointData.getOrCreateTargetPoint();
            // The profiler section is ended in finally, so it closes even when a column read
            // throws.
            try {
                target.getProfiler().begin("initFromCursor");
                target.setPitch(cursor.getDouble(cursorColumns.poseXColumn));
                target.setRoll(cursor.getDouble(cursorColumns.poseYColumn));
                target.setRot(cursor.getDouble(cursorColumns.poseAltitudeColumn));
                target.setGyroX(cursor.getDouble(cursorColumns.sigmaXColumn));
                target.setGyroY(cursor.getDouble(cursorColumns.sigmaYColumn));
                target.setGyroZ(cursor.getDouble(cursorColumns.sigmaAltitudeColumn));
                target.setMagX(cursor.getDouble(cursorColumns.headingColumn));
                target.setMagY(cursor.getDouble(cursorColumns.pitchColumn));
                target.setMagZ(cursor.getDouble(cursorColumns.rollColumn));
                target.setMagX2(cursor.getDouble(cursorColumns.headingSigmaColumn));
                target.setMagY2(cursor.getDouble(cursorColumns.pitchSigmaColumn));
                target.setMagZ2(cursor.getDouble(cursorColumns.rollSigmaColumn));
                target.setYaw(cursor.getDouble(cursorColumns.targetXColumn));
                target.setYaw2(cursor.getDouble(cursorColumns.targetYColumn));
                target.setOffsetX(cursor.getDouble(cursorColumns.velocityXColumn));
                target.setOffsetY(cursor.getDouble(cursorColumns.velocityYColumn));
                target.setOffsetH(cursor.getDouble(cursorColumns.velocityAltitudeColumn));
            } finally {
                target.getProfiler().endSection("initFromCursor");
            }
        } else {
            // Type 4 clears the target pose and builds a target line whose time comes from the
            // fixed epoch read above, so the fixed date and time must be set before this point.
            this.pointData.setTarget(null);
            AttitudeData attitudeData = new AttitudeData();
            int hour;
            int minute;
            short milliseconds;
            GnssTime fixedEpochs;
            attitudeData.valid = true;
            fixedEpochs = this.pointData.getFixedEpochs();
            hour = fixedEpochs.getHour();
            attitudeData.filter.hour = (byte) (hour & 0xFF);
            minute = fixedEpochs.getMinute();
            attitudeData.filter.minute = (byte) (minute & 0xFF);
            // Milliseconds become centiseconds by dividing by 10, e.g. 456 ms gives 45; hour and
            // minute are kept in their low byte.
            milliseconds = (short) (fixedEpochs.getMillisecond() / 10);
            attitudeData.filter.centiseconds = (short) (milliseconds & 0xFFFF);
            // Only pitch, roll and yaw come from the row. All other line values are zero,
            // with quality flags fixed at 2.
            attitudeData.latitude = 0.0d;
            attitudeData.longitude = 0.0d;
            attitudeData.altitude = 0.0d;
            attitudeData.northSpeed = 0.0d;
            attitudeData.eastSpeed = 0.0d;
            attitudeData.upSpeed = 0.0d;
            attitudeData.heading = 0.0d;
            attitudeData.pitch = 0.0d;
            attitudeData.pitch = cursor.getDouble(cursorColumns.poseXColumn);
            attitudeData.roll = cursor.getDouble(cursorColumns.poseYColumn);
            attitudeData.yaw = cursor.getDouble(cursorColumns.targetXColumn);
            attitudeData.sigmaX = 0.0d;
            attitudeData.sigmaY = 0.0d;
            attitudeData.speedError = 0.0d;
            attitudeData.northError = 0.0d;
            attitudeData.eastError = 0.0d;
            attitudeData.upError = 0.0d;
            attitudeData.rollError = 0.0d;
            attitudeData.headingError = 0.0d;
            attitudeData.pitchError = 0.0d;
            attitudeData.qualityFlags = 2;
            attitudeData.ageSeconds = 0.0d;
            this.pointData.setTargetLine(attitudeData);
        }
        // The second offset triple is read after the attitude data, and memo is the last column
        // read.
        this.referenceOffset.dx = cursor.getDouble(cursorColumns.rxColumn);
        this.referenceOffset.dy = cursor.getDouble(cursorColumns.ryColumn);
        this.referenceOffset.dh = cursor.getDouble(cursorColumns.rzColumn);
        this.memo = cursor.getString(cursorColumns.memoColumn);
    }
}
