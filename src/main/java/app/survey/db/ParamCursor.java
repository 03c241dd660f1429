/*
 * Resolves each column name of the GPS point tables to its index in one given cursor, once, in the
 * constructor, so that readers can fetch values by index row after row without repeating the name
 * lookups. Every field is final and set only there, and several fields are filled from a single
 * lookup, so they always hold the same int. An index only fits the cursor it came from, so a
 * cursor with another projection needs its own instance. Callers should check a field against -1
 * before passing it to a Cursor getter.
 */
package app.survey.db;

import android.database.Cursor;

/**
 * Column indexes of the GPSCoordinate and GPSBackup tables (the columns GpsCoordinateTable creates)
 * in a cursor. A column missing from the cursor gives -1. Several readers name the same column
 * differently; those names are set from the same lookup.
 */
public final class ParamCursor {
    /**
     * Index of the ID column; Sub_Index and Sub_Total go to flagsColumn and sequenceColumn.
     */
    public final int nameColumn;
    public final int flagsColumn;
    public final int sequenceColumn;
    public final int stateColumn;
    /** WGS84Latitude, WGS84Longitude, WGS84Altitude: the point's own position. */
    public final int auxLatitudeColumn;
    public final int auxLongitudeColumn;
    public final int auxAltitudeColumn;
    /** Undulation. */
    public final int measuredHeightColumn;
    /**
     * Always equal to measuredHeightColumn, since both take the one Undulation lookup.
     */
    public final int measuredHeightIndex;
    public final int dxColumn;
    public final int dyColumn;
    public final int dzColumn;
    /** Satellite_Locked, Satellite_Tracked. */
    public final int trackedCountColumn;
    /**
     * Index of Satellite_Tracked, while trackedCountColumn holds Satellite_Locked.
     */
    public final int satelliteCountColumn;
    /** HRMS, VRMS. */
    public final int horizontalErrorColumn;
    /**
     * Always equal to horizontalErrorColumn (HRMS); vsdvColumn likewise equals verticalErrorColumn
     * (VRMS).
     */
    public final int hsdvColumn;
    public final int verticalErrorColumn;
    public final int vsdvColumn;
    /**
     * Each of the five dilution-of-precision fields reads the column of the same name, with no
     * aliases.
     */
    public final int pdopColumn;
    public final int hdopColumn;
    public final int vdopColumn;
    public final int tdopColumn;
    public final int gdopColumn;
    /** Pos_State: the fix as text (NONE, SINGLE, DIF3D, FLOAT, FIXED). */
    public final int statusMarkColumn;
    /**
     * Shares the Pos_State index with statusMarkColumn.
     */
    public final int fixStatusColumn;
    /** Pos_Type: the fix code. */
    public final int positionTypeColumn;
    /** Pos_Delay (whole seconds) and Pos_Delay_F. */
    public final int positionDelayColumn;
    /**
     * Index of Pos_Delay_F, while positionDelayColumn holds Pos_Delay.
     */
    public final int preciseSpeedColumn;
    /** LocalDate, LocalTime, UTCDate, UTCTime. */
    public final int rawDateColumn;
    public final int rawTimeColumn;
    /**
     * dateColumn and timeColumn repeat rawDateColumn and rawTimeColumn (LocalDate, LocalTime), and
     * the fixed and rtk pairs below both hold UTCDate and UTCTime.
     */
    public final int dateColumn;
    public final int timeColumn;
    public final int fixedDateColumn;
    public final int fixedTimeColumn;
    public final int rtkDateColumn;
    public final int rtkTimeColumn;
    /** Velocity, Direction, DistancetoBase. */
    public final int orientationXColumn;
    public final int orientationYColumn;
    public final int orientationZColumn;
    /** InstrumentID. */
    public final int codeColumn;
    /**
     * Always equal to codeColumn; both take InstrumentID.
     */
    public final int antennaTypeIndex;
    /** Antenna_MeasureMode, Antenna_MeasureHeight, Antenna_AntennaHeight. */
    public final int measureTypeColumn;
    public final int heightModeColumn;
    /**
     * Third field on Antenna_MeasureMode, after measureTypeColumn and heightModeColumn.
     */
    public final int antennaCodeIndex;
    public final int defaultHeightColumn;
    public final int slantHeightColumn;
    public final int customHeightColumn;
    public final int verticalHeightColumn;
    public final int antennaHeightIndex;
    /**
     * Fourth field on Antenna_AntennaHeight, with customHeightColumn, verticalHeightColumn and
     * antennaHeightIndex.
     */
    public final int speedColumn;
    /** Base_ID, Base_Latitude, Base_Longitude, Base_Altitude. */
    public final int baseIdColumn;
    /**
     * Equal to baseIdColumn, and antennaOffsetX/Y/Z equal latitude, longitude and altitude, all
     * from the Base_ columns.
     */
    public final int antennaNameColumn;
    public final int latitudeColumn;
    public final int longitudeColumn;
    public final int altitudeColumn;
    public final int antennaOffsetXColumn;
    public final int antennaOffsetYColumn;
    public final int antennaOffsetZColumn;
    /** CompensationType, then the 17 pose columns Pitch ... CorrectH. */
    public final int solutionTypeColumn;
    public final int poseXColumn;
    public final int poseYColumn;
    public final int poseAltitudeColumn;
    public final int sigmaXColumn;
    public final int sigmaYColumn;
    public final int sigmaAltitudeColumn;
    public final int headingColumn;
    public final int pitchColumn;
    public final int rollColumn;
    public final int headingSigmaColumn;
    public final int pitchSigmaColumn;
    public final int rollSigmaColumn;
    public final int targetXColumn;
    public final int targetYColumn;
    public final int velocityXColumn;
    public final int velocityYColumn;
    public final int velocityAltitudeColumn;
    /** BaseChangeCorrect_CorrectX/Y/H. */
    public final int rxColumn;
    public final int ryColumn;
    public final int rzColumn;
    /** HostIMEI. */
    public final int memoColumn;
    /** SensorType. */
    public final int targetFormatColumn;

    /**
     * Calls only getColumnIndex, so it reads no row, leaves the cursor's position unchanged and
     * does not close it.
     */
    public ParamCursor(Cursor c) {
        nameColumn = c.getColumnIndex("ID");
        flagsColumn = c.getColumnIndex("Sub_Index");
        sequenceColumn = c.getColumnIndex("Sub_Total");
        stateColumn = c.getColumnIndex("RecordMode");
        auxLatitudeColumn = c.getColumnIndex("WGS84Latitude");
        auxLongitudeColumn = c.getColumnIndex("WGS84Longitude");
        auxAltitudeColumn = c.getColumnIndex("WGS84Altitude");
        // A chained assignment lets one lookup feed both fields, so these aliases cannot drift
        // apart. To point one of them at a different column, split the chain and give that field
        // its own lookup.
        measuredHeightColumn = measuredHeightIndex = c.getColumnIndex("Undulation");
        dxColumn = c.getColumnIndex("BaseChangeCorrect_Latitude");
        dyColumn = c.getColumnIndex("BaseChangeCorrect_Longitude");
        dzColumn = c.getColumnIndex("BaseChangeCorrect_Altitude");
        trackedCountColumn = c.getColumnIndex("Satellite_Locked");
        satelliteCountColumn = c.getColumnIndex("Satellite_Tracked");
        horizontalErrorColumn = hsdvColumn = c.getColumnIndex("HRMS");
        verticalErrorColumn = vsdvColumn = c.getColumnIndex("VRMS");
        pdopColumn = c.getColumnIndex("PDOP");
        hdopColumn = c.getColumnIndex("HDOP");
        vdopColumn = c.getColumnIndex("VDOP");
        tdopColumn = c.getColumnIndex("TDOP");
        gdopColumn = c.getColumnIndex("GDOP");
        statusMarkColumn = fixStatusColumn = c.getColumnIndex("Pos_State");
        positionTypeColumn = c.getColumnIndex("Pos_Type");
        positionDelayColumn = c.getColumnIndex("Pos_Delay");
        preciseSpeedColumn = c.getColumnIndex("Pos_Delay_F");
        rawDateColumn = dateColumn = c.getColumnIndex("LocalDate");
        rawTimeColumn = timeColumn = c.getColumnIndex("LocalTime");
        fixedDateColumn = rtkDateColumn = c.getColumnIndex("UTCDate");
        fixedTimeColumn = rtkTimeColumn = c.getColumnIndex("UTCTime");
        orientationXColumn = c.getColumnIndex("Velocity");
        orientationYColumn = c.getColumnIndex("Direction");
        orientationZColumn = c.getColumnIndex("DistancetoBase");
        codeColumn = antennaTypeIndex = c.getColumnIndex("InstrumentID");
        measureTypeColumn = heightModeColumn = antennaCodeIndex = c.getColumnIndex("Antenna_MeasureMode");
        defaultHeightColumn = slantHeightColumn = c.getColumnIndex("Antenna_MeasureHeight");
        // Four fields take this one index, so changing the column name here moves all four at
        // once.
        customHeightColumn = verticalHeightColumn = antennaHeightIndex = speedColumn = c.getColumnIndex("Antenna_AntennaHeight");
        baseIdColumn = antennaNameColumn = c.getColumnIndex("Base_ID");
        latitudeColumn = antennaOffsetXColumn = c.getColumnIndex("Base_Latitude");
        longitudeColumn = antennaOffsetYColumn = c.getColumnIndex("Base_Longitude");
        altitudeColumn = antennaOffsetZColumn = c.getColumnIndex("Base_Altitude");
        solutionTypeColumn = c.getColumnIndex("CompensationType");
        // Each pose field reads the column shown: for example, poseXColumn takes Pitch,
        // sigmaXColumn takes GyroX and headingColumn takes MagneticX. Readers should pick a field
        // by the column it reads.
        poseXColumn = c.getColumnIndex("Pitch");
        poseYColumn = c.getColumnIndex("Roll");
        poseAltitudeColumn = c.getColumnIndex("Rot");
        sigmaXColumn = c.getColumnIndex("GyroX");
        sigmaYColumn = c.getColumnIndex("GyroY");
        sigmaAltitudeColumn = c.getColumnIndex("GyroZ");
        headingColumn = c.getColumnIndex("MagneticX");
        pitchColumn = c.getColumnIndex("MagneticY");
        rollColumn = c.getColumnIndex("MagneticZ");
        headingSigmaColumn = c.getColumnIndex("Magnetic2X");
        pitchSigmaColumn = c.getColumnIndex("Magnetic2Y");
        rollSigmaColumn = c.getColumnIndex("Magnetic2Z");
        targetXColumn = c.getColumnIndex("Yaw");
        targetYColumn = c.getColumnIndex("Yaw2");
        velocityXColumn = c.getColumnIndex("CorrectX");
        velocityYColumn = c.getColumnIndex("CorrectY");
        velocityAltitudeColumn = c.getColumnIndex("CorrectH");
        // These are the BaseChangeCorrect_ columns, separate from the plain CorrectX/Y/H lookups
        // just above that fill the velocity fields.
        rxColumn = c.getColumnIndex("BaseChangeCorrect_CorrectX");
        ryColumn = c.getColumnIndex("BaseChangeCorrect_CorrectY");
        rzColumn = c.getColumnIndex("BaseChangeCorrect_CorrectH");
        memoColumn = c.getColumnIndex("HostIMEI");
        targetFormatColumn = c.getColumnIndex("SensorType");
    }
}
