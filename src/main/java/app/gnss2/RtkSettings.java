package app.gnss2;

/**
 * Output interval of each NMEA sentence the receiver sends, in milliseconds (0 = off).
 */
public class RtkSettings {
    public int gga = 1000;
    public int zda = 1000;
    public int gsa = 1000;
    public int gsv = 1000;
    public int gst = 1000;
    public int vtg = 5000;
    public int rmc = 0;
    public int gll = 0;
}
