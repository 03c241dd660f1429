package teltanex;

/**
 * One row of the Teltanex table: the stake-out target and sub-target of a stored point (see
 * app.survey.db.TeltanexRecordMapper for the columns).
 */
public class TeltanexRecord {
    public String gpsId = "";
    public com.bratania.survey.teltanex.TeltanexRecord target = new com.bratania.survey.teltanex.TeltanexRecord();
    public com.bratania.survey.teltanex.TeltanexRecord subTarget = new com.bratania.survey.teltanex.TeltanexRecord();
    public String hostImei = "";
    public String instrument = "";
    public String operatorId = "";
}
