package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import app.config.PrefixedMap;
import app.ntrip.CorsConnectMode;
import text.StringFormat;
import xml.HeaderParser;
import xml.XmlWriter;

/**
 * Class that holds the connection configuration parameters for NTRIP.
 */

public class NtripSettings
{
  /**
   * The constructor sets every default again. loadFromFile replaces the fields only after a
   * successful parse.
   */
  private CorsConnectMode connectMode = CorsConnectMode.CORS_CONNECT_MODE_NTRIP;// Ntrip client mode
  private String baseAntenna;// Antenna used by the base station
  private boolean autoConnect;// Auto-connect to CORS by default
  private boolean recDiffData;// Record the differential correction data
  private String ip;
  private int port;
  private String username, password;
  private String mountpoint;
  private boolean forcedGgaCoords;// Use forced coordinates in GGA sent to Caster
  private double forcedGgaLat;// Forced GGA source latitude in degrees (positive for North)
  private double forcedGgaLon;// Forced GGA source longitude in degrees (positive for East)
  /**
   * Kept within 1..30 seconds: the setter and loadFromFile clamp to that range, and getGgaDelay
   * never returns less than 1.
   */
  private int ggaDelay;// Delay in the generation of GGA sentences in seconds

  public NtripSettings()
  {
    // Default values
    connectMode = CorsConnectMode.CORS_CONNECT_MODE_NTRIP;// Default to Ntrip client mode
    ip = "127.0.0.1";
    port = 2101;
    username = "username";
    password = "password";
    mountpoint = "mountpoint";
    autoConnect = true;
    recDiffData = false;
    forcedGgaCoords = false;// Default to not use forced coordinates in GGA to Caster
    forcedGgaLat = 0d;// Default to having no forced GGA latitude in degrees
    forcedGgaLon = 0d;// Default to having no forced GGA longitude in degrees
    ggaDelay = 3;// Default 3 seconds delay in the generation of GGA sentences
    baseAntenna = "NONE";// Default to no antenna
  }

  /**
   * Boxed parameter: passing null throws NullPointerException on unboxing. The same holds for
   * setAutoConnect and setForcedGgaCoords.
   */
  public void setRecDiffData(Boolean isRecDiffData) {
    this.recDiffData = isRecDiffData;
  }

  /**
   * Builds a new instance field by field. The String fields are shared, which is enough because
   * Strings are immutable.
   */
  public NtripSettings copy()
  {
    NtripSettings copy = new NtripSettings();
    copy.autoConnect = this.autoConnect;
    copy.connectMode = this.connectMode;
    copy.ip = this.ip;
    copy.port = this.port;
    copy.username = this.username;
    copy.password = this.password;
    copy.mountpoint = this.mountpoint;
    copy.recDiffData = this.recDiffData;
    copy.forcedGgaCoords = this.forcedGgaCoords;
    copy.forcedGgaLat = this.forcedGgaLat;
    copy.forcedGgaLon = this.forcedGgaLon;
    copy.ggaDelay = this.ggaDelay;
    copy.baseAntenna = this.baseAntenna;
    return copy;
  }

  public double getForcedGgaLat() { return forcedGgaLat; }

  public double getForcedGgaLon() { return forcedGgaLon; }

  /**
   * A stored 0 is returned as 1.
   */
  public int getGgaDelay() { return Math.max(1,ggaDelay); }// default to a minimum of 1 second in GGA delay

  public String getIp() { return ip; }

  public CorsConnectMode getConnectMode() { return connectMode; }

  public String getMountpoint() { return mountpoint; }

  public String getPassword() { return password; }

  public int getPort() { return port; }

  public String getUsername() { return username; }

  public boolean isAutoConnect() { return autoConnect; }

  public boolean isForcedGgaCoords() { return forcedGgaCoords; }

  public boolean isRecDiffData() {
    return recDiffData;
  }

  public void setAutoConnect(Boolean autoConnect) {
    this.autoConnect = autoConnect;
  }

  public void setForcedGgaCoords(Boolean forcedGgaCoords) { this.forcedGgaCoords = forcedGgaCoords; }

  /**
   * Set the forced GGA coordinates source latitude.
   * @param forcedGgaLat latitude in degrees (positive for North)
   */
  public void setForcedGgaLat(double forcedGgaLat) { this.forcedGgaLat = forcedGgaLat; }

  /**
   * Set the forced GGA coordinates source longitude.
   * @param forcedGgaLon longitude in degrees (positive for East)
   */
  public void setForcedGgaLon(double forcedGgaLon) { this.forcedGgaLon = forcedGgaLon; }

  /**
   * Set the forced GGA delay in seconds
   * @param ggaDelay GGA delay in seconds
   */
  public void setGgaDelay(int ggaDelay) { this.ggaDelay = Math.min(30,Math.max(1,ggaDelay)); }// maximum delay 30 seconds

  public void setIp(String strIP) { this.ip = strIP; }

  public void setConnectMode(CorsConnectMode mode) { this.connectMode = mode; }

  public void setMountpoint(String strMountpoint) { this.mountpoint = strMountpoint; }

  /**
   * Overwrites this instance from other, unlike copy(), which creates a new instance.
   */
  public void copyFrom(NtripSettings other)
  {
    autoConnect = other.autoConnect;
    connectMode = other.connectMode;
    ip = other.ip;
    port = other.port;
    username = other.username;
    password = other.password;
    mountpoint = other.mountpoint;
    recDiffData = other.recDiffData;
    forcedGgaCoords = other.forcedGgaCoords;
    forcedGgaLat = other.forcedGgaLat;
    forcedGgaLon = other.forcedGgaLon;
    ggaDelay = other.ggaDelay;
    baseAntenna = other.baseAntenna;
  }

  public void setPassword(String password) { this.password = password; }

  public void setPort(int port) { this.port = port; }

  public void setUsername(String username) { this.username = username; }

  /**
   * Synchronized on this instance, like saveToFile, so a load and a save of the same object never
   * interleave.
   */
  protected synchronized boolean loadFromFile(String strXmlFile)
  {
    boolean ok = true;

    HeaderParser xmlParser = new HeaderParser();
    int nParseRet = xmlParser.parse(strXmlFile);
    // On a failed parse no field is touched and false is returned.
    if (nParseRet == 1)// parsed successfully
    {
      PrefixedMap prefixedMap = xmlParser.getValues();
      prefixedMap.setPrefix("head/view_config");
      String version = prefixedMap.getString("ver");

      // Keys are the lower-case forms of the tags saveToFile writes, e.g. Ntrip_IP is read as
      // ntrip_ip. Renaming a tag requires changing both places.
      prefixedMap.setPrefix("head/view_config/ntripparameter");
      connectMode = CorsConnectMode.fromCode(prefixedMap.getInt("connect_mode",0));
      ip = prefixedMap.getString("ntrip_ip");
      mountpoint = prefixedMap.getString("ntrip_mountpoint");
      password = prefixedMap.getString("ntrip_password");
      port = prefixedMap.getInt("ntrip_port",2101);
      username = prefixedMap.getString("ntrip_username");
      autoConnect = prefixedMap.getBoolean("ntrip_autoconnect",true);
      baseAntenna = prefixedMap.getString("baseantenna");
      recDiffData = prefixedMap.getBoolean("ntrip_recdiffdata", false);
      forcedGgaCoords = prefixedMap.getBoolean("ntrip_forcedggacoords", false);
      forcedGgaLat = prefixedMap.getDouble("ntrip_forcedggalat",0.0);
      forcedGgaLon = prefixedMap.getDouble("ntrip_forcedggalon",0.0);
      // Clamped like setGgaDelay: a stored 0 loads as 1 and a stored 45 as 30.
      ggaDelay = Math.min(30,Math.max(1,prefixedMap.getInt("ntrip_ggadelay",3)));// Default to a 3 second GGA delay
    }
    else ok = false;

    return ok!=false;
  }

  /**
   * The old file is deleted and the whole document is rewritten, not edited in place.
   */
  protected synchronized boolean saveToFile(String strXmlFile)
  {
    String strVersion = "1.0.1.1";// Default version

    File xmlFile = new File(strXmlFile);

    // Remove the file contents if it exists
    if (xmlFile.exists()) xmlFile.delete();

    FileWriter xmlWriter = null;
    try
    {
      // The parent directory might not exists, create folder structure as needed
      File xmlDir = xmlFile.getParentFile();
      // Directories are created first because createNewFile throws IOException when the parent
      // directory is missing.
      if (xmlDir!=null && !xmlDir.exists()) xmlDir.mkdirs();

      xmlFile.createNewFile();

      // Open serializer to generate the new contents of the file
      XmlSerializer xmlSerializer = Xml.newSerializer();
      XmlWriter writer = new XmlWriter(xmlSerializer);

      xmlWriter = new FileWriter(xmlFile);
      xmlSerializer.setOutput(xmlWriter);
      writer.writeHeader("UTF-8");

      // Root HEAD tag
      writer.writeStart("HEAD");

      // View_Config tag
      writer.writeStart("View_Config");

      // Write version tag
      writer.writeElement("Ver",strVersion);

      // Booleans are written as 1/0. Coordinates use Locale.ENGLISH with nine decimals, so the
      // separator is always a dot, e.g. 45.123456789. The delay goes through getGgaDelay, so it is
      // at least 1.
      writer.writeStart("NtripParameter");

      // Write CorsConnectMode tag
      writer.writeElement("Connect_Mode",String.valueOf(connectMode.getCode()));

      // Write ip tag
      writer.writeElement("Ntrip_IP",ip);

      // Write port tag
      writer.writeElement("Ntrip_Port",String.valueOf(port));

      // Write username tag
      writer.writeElement("Ntrip_UserName",username);

      // Write password tag
      writer.writeElement("Ntrip_Password",password);

      // Write mountpoint tag
      writer.writeElement("Ntrip_MountPoint",mountpoint);

      // Write auto-connect tag
      writer.writeElement("Ntrip_AutoConnect",autoConnect?"1":"0");

      // Write baseAntenna tag
      writer.writeElement("BaseAntenna",baseAntenna);

      // Write the recDiffData tag
      writer.writeElement("Ntrip_RecDiffData",recDiffData?"1":"0");

      // Write the forcedGgaCoords tag
      writer.writeElement("Ntrip_ForcedGGACoords",forcedGgaCoords?"1":"0");

      // Write the forcedGgaLat tag
      writer.writeElement("Ntrip_ForcedGGALat", StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f",forcedGgaLat));

      // Write the forcedGgaLon tag
      writer.writeElement("Ntrip_ForcedGGALon", StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f",forcedGgaLon));

      // Write the ggaDelay tag
      writer.writeElement("Ntrip_GGADelay",String.valueOf(getGgaDelay()));

      writer.writeEnd("NtripParameter");

      // Close the open View_Config tag
      writer.writeEnd("View_Config");

      // Close the head tag
      writer.writeEnd("HEAD");

      // endDocument and flush push the serializer's output into the FileWriter before it is
      // closed.
      xmlSerializer.endDocument();
      xmlSerializer.flush();
      xmlWriter.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      app.files.FileUtils.closeQuietly(xmlWriter);
    }

    String xmlFilePath = xmlFile.getAbsolutePath();

    AppHelper.copyDatabase(xmlFilePath);

    return true;
  }
}
