/*
 * Creates the GPSBackup table, whose columns hold position, accuracy, timing, antenna, base and
 * sensor fields. If the table already exists, it is handed to GpsCoordinateTable.ensureColumns
 * instead.
 */
package app.survey.db;

import app.files.SqliteHelper;

public final class GpsBackupTable {

    /**
     * Returns true when the table was missing, even if the helper was closed and nothing was
     * created. For an existing table it returns the result of GpsCoordinateTable.ensureColumns.
     */
    public static boolean createGpsBackupTable(SqliteHelper sqliteHelper)
    {
        boolean isCreated = false;
        if (!sqliteHelper.tableExists("GPSBackup"))
        {
            if (sqliteHelper.isOpen())
            {
                // Columns declared with DEFAULT take that value when an insert omits them. The
                // BaseChangeCorrect offsets, Pos_Delay_F, TDOP and GDOP default to 0, and
                // SensorType defaults to -1.
                sqliteHelper.execute("CREATE TABLE GPSBackup ( ID CHAR NOT NULL,Sub_Index INT,Sub_Total INT,RecordMode INT,WGS84Latitude DOUBLE,WGS84Longitude DOUBLE,WGS84Altitude DOUBLE,Undulation DOUBLE,BaseChangeCorrect_Latitude DOUBLE,BaseChangeCorrect_Longitude DOUBLE,BaseChangeCorrect_Altitude DOUBLE,Satellite_Locked INT,Satellite_Tracked INT,HRMS DOUBLE,VRMS DOUBLE,PDOP DOUBLE,HDOP DOUBLE,VDOP DOUBLE,Pos_State CHAR,Pos_Type INT,Pos_Delay INT,LocalDate DATETIME,LocalTime DATETIME,UTCDate DATETIME,UTCTime DATETIME,Velocity DOUBLE,Direction DOUBLE,DistancetoBase DOUBLE,InstrumentID CHAR,Antenna_MeasureMode INT,Antenna_MeasureHeight DOUBLE,Antenna_AntennaHeight DOUBLE,Base_ID CHAR,Base_Latitude DOUBLE,Base_Longitude DOUBLE,Base_Altitude DOUBLE,CompensationType INT,Pitch DOUBLE,Roll DOUBLE,Rot DOUBLE,GyroX DOUBLE,GyroY DOUBLE,GyroZ DOUBLE,MagneticX DOUBLE,MagneticY DOUBLE,MagneticZ DOUBLE,Magnetic2X DOUBLE,Magnetic2Y DOUBLE,Magnetic2Z DOUBLE,Yaw DOUBLE,Yaw2 DOUBLE,CorrectX DOUBLE,CorrectY DOUBLE,CorrectH DOUBLE,BaseChangeCorrect_CorrectX DOUBLE DEFAULT 0,BaseChangeCorrect_CorrectY DOUBLE DEFAULT 0,BaseChangeCorrect_CorrectH DOUBLE DEFAULT 0,HostIMEI CHAR,Pos_Delay_F DOUBLE DEFAULT 0,SensorType INT DEFAULT -1, TDOP DOUBLE DEFAULT 0,GDOP DOUBLE DEFAULT 0);");
            }
            isCreated = true;
        }
        else
        {
            // This branch attempts no creation, and the helper's open state is not checked here
            // before ensureColumns runs on GPSBackup.
            isCreated = GpsCoordinateTable.ensureColumns(sqliteHelper, "GPSBackup");
        }
        return isCreated;
    }
}
