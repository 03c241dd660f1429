/*
 * Holds one project's header, work and data options and moves them to and from two files in a
 * directory. The .GSW header is read through HeaderParser and written with XmlSerializer, and the
 * .GSS file holds the active feature-set names. loadProject fills the fields from the GSW file
 * under the work/head, work/workoption and work/dataoption prefixes, then reads the GSS file into
 * featureSets and rewrites it from memory when it is missing or foreign. saveProject writes both
 * files and succeeds only if both writes do. The GIS flag is honoured only under a pro license, on
 * load, get and set.
 */
package com.bratania.project;

import android.util.Xml;

import app.activity.AppHelper;
import app.activity.License;
import app.config.PrefixedMap;
import app.util2.ThreadUtils;
import ch.qos.logback.core.rolling.PathCheck;
import com.bratania.PointSymbols.SymbolList;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.project.data.CoordinateConversionType;
import xml.HeaderParser;
import xml.XmlWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class ProjectFile
{
	/**
	 * These defaults hold until loadProject overwrites each field from the parsed header.
	 */
	private String version = "1.0.0";
	private String name = "";
	private String operator = "";
	private String instrument = "";
	private String remark = "";
	private String createDateTime = "";

	/**
	 * The trailing comments give the lowercase keys that loadProject reads.
	 */
	private String zone = "";// = "zone";
	private String arithmeticType = "";// = "arithmetictype";
	private String teltanexPlaySound = "";// = "stakeoutplaysound";
	private boolean coordinateSystemParEncrypt = false;// = "coordinatesystemparencrypt";

	/**
	 * Saved as its code under UseCoordSystemType; loadProject also accepts the older
	 * usertcm1021_1027 flag.
	 */
	private CoordinateConversionType coordSystemType = CoordinateConversionType.LocalCoordinateConversion;

	/**
	 * Pipe-separated parameter strings, replaced by loadProject and written back unchanged by
	 * saveProject.
	 */
	private String rtcmInputEllipsoid = "0|GRS80|6378137.0|" +
			"298.257222101";
	private String rtcmInputProjectPar = "0|0|?|?|?|?|?|?|?|?";
	private String rtcmInputSevenPar = "0|0|0|?|?|?|?|?|?|?";
	private String rtcmInputFourPar = "0|0|?|?|?|?|?|?";
	private String rtcmInputHeightFitting = "0|0|?|?|?|?|?|?|?|?";
	private String rtcmInputVerticalPar = "0|0|?|?|?|?|?";
	private String rtcmInputCorrectPar = "0|0|?|?|?";
	private String rtcmInputGeoidPar = "0|0|0|?";

	private String dataFileName = "";
	private String mode = "";// = "mode";
	private String modeSub = "";// = "mode_sub";
	private String dictionaryFileName = "";
	private boolean gisProject = false;// = "isgisproject";
	/**
	 * Filled from the GSS file; getFeatureSets(false) hands out this same instance, so edits to it
	 * are saved by the next saveProject.
	 */
	private final FeatureSetSettings featureSets = new FeatureSetSettings();
	/**
	 * loadProject replaces a stored zero or negative factor with 1.0; the setter accepts any
	 * value.
	 */
	private double tsGroundToGridSf = 1.0;// = "tsgroundtogridsf"

	
	public void setInstrument(String instrument)
	{
		this.instrument = instrument;
	}
	
	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	
	
	public void setRtcmInputCorrectPar(String rtcmInputCorrectPar)
	{
		this.rtcmInputCorrectPar = rtcmInputCorrectPar;
	}
	
	
	public void setRtcmInputEllipsoid(String rtcmInputEllipsoid)
	{
		this.rtcmInputEllipsoid = rtcmInputEllipsoid;
	}
	
	public void setRtcmInputFourPar(String rtcmInputFourPar)
	{
		this.rtcmInputFourPar = rtcmInputFourPar;
	}
	
	public void setRtcmInputGeoidPar(String rtcmInputGeoidPar)
	{
		this.rtcmInputGeoidPar = rtcmInputGeoidPar;
	}
	
	public void setRtcmInputHeightFitting(String rtcmInputHeightFitting)
	{
		this.rtcmInputHeightFitting = rtcmInputHeightFitting;
	}
	
	public void setRtcmInputProjectPar(String rtcmInputProjectPar)
	{
		this.rtcmInputProjectPar = rtcmInputProjectPar;
	}
	

	public void setRtcmInputSevenPar(String rtcmInputSevenPar)
	{
		this.rtcmInputSevenPar = rtcmInputSevenPar;
	}
	
	public void setRtcmInputVerticalPar(String rtcmInputVerticalPar)
	{
		this.rtcmInputVerticalPar = rtcmInputVerticalPar;
	}
	
	public void setCoordSystemType(CoordinateConversionType coordSystemType)
	{
		this.coordSystemType = coordSystemType;
	}
	
	public boolean isGisProject() {
		
		// Without a pro license this returns false but leaves the stored field as it is.
		if (License.isProLicense()) {
			return gisProject;
		} else {
			return false; // License invalidated
		}
	}

	public double getTsGroundToGridSf() {
		return tsGroundToGridSf;
	}

	
	/**
	 * Returns true only when the GSW header parses, or, with the circumvent flag, whatever PathCheck.exists
	 * returns for the path. With that flag the GSS file is neither read nor written. After a
	 * successful parse, the result depends on the GSS step below.
	 */
	public boolean loadProject(String directory, String fileName, boolean circumventHeaderParsingForGpsOnly)
	{
		// ret stays false unless the GSW step succeeds; flagApplyDefaults marks a GSS file that is
		// unparsable or foreign.
		boolean ret = false;
		boolean flagApplyDefaults = false;
		
		// read GSW file
		String gswName = fileName + ".GSW";
		String fullPath = ThreadUtils.joinPath(directory, gswName, false);
		
		if(circumventHeaderParsingForGpsOnly)
		{
			// Only existence is checked here; no field is read or changed.
			ret = PathCheck.exists(fullPath); 
		}
		else
		{
			// Reset before parsing, so a GSW file that fails to parse leaves the flag false.
			coordinateSystemParEncrypt = false;
			HeaderParser re = new HeaderParser();
	        if (re.parseFile(fullPath) == 1 /* == successfully parsed*/) {
	            
	            PrefixedMap k = re.getValues();
				k.setPrefix("work/head");
				version = k.getString("ver");
				name = k.getString("name");
				operator = k.getString("operator");
				instrument = k.getString("instrument");
				remark = k.getString("remark");
				createDateTime = k.getString("createdatetime");
	
				k.setPrefix("work/workoption");
				zone = k.getString("zone");
				arithmeticType = k.getString("arithmetictype");
				teltanexPlaySound = k.getString("stakeoutplaysound");
				coordinateSystemParEncrypt = k.getBoolean("coordinatesystemparencrypt", false);
				
				
				// When the older key is present, true selects network mode and false selects
				// local; otherwise the numeric code decides, with local as the fallback, and this
				// is the only way to load RTCM mode.
				if(k.hasKey("usertcm1021_1027"))
				{
					if(k.getBoolean("usertcm1021_1027", false))
					{
						coordSystemType = CoordinateConversionType.unsupported_NetworkCoorinateConversion;
					}
					else
					{
						coordSystemType = CoordinateConversionType.LocalCoordinateConversion;
					}
				}
				else
				{
					int tCoordSystemType = k.getInt("usecoordsystemtype", CoordinateConversionType.LocalCoordinateConversion.getCode());
					coordSystemType = CoordinateConversionType.fromCode(tCoordSystemType);
				}
				
				rtcmInputEllipsoid = k.getString("rtcminputellipsoid");
				rtcmInputProjectPar = k.getString("rtcminputprojectpar");
				rtcmInputSevenPar = k.getString("rtcminputsevenpar");
				rtcmInputFourPar = k.getString("rtcminputfourpar");
				rtcmInputHeightFitting = k.getString("rtcminputheightfitting");
				rtcmInputVerticalPar = k.getString("rtcminputverticalpar");
				rtcmInputCorrectPar = k.getString("rtcminputcorrectpar");
				rtcmInputGeoidPar = k.getString("rtcminputgeoidpar");
	
				k.setPrefix("work/dataoption");
				dataFileName = k.getString("datafilename");
				mode = k.getString("mode");
				modeSub = k.getString("mode_sub");
				dictionaryFileName = k.getString("dictionaryfilename");
				gisProject = k.getBoolean("isgisproject", false);
				// Passing the value back through the license check turns it false without a pro
				// license, so the next save writes 0.
				gisProject = isGisProject(); // check active license
				
				tsGroundToGridSf = k.getDouble("tsgroundtogridsf", 1.0);
				// For example, a stored 0 or -2 becomes 1.0.
				if(tsGroundToGridSf <= 0) {
					tsGroundToGridSf = 1.0;
				}
	
				if(SymbolListManager.getSurveyMode() != 1) {
					String fbss = k.getString("PointSymbolsList".toLowerCase());
					// The sentinel is checked before the empty test, so a default library whose
					// name is empty still ends up as Standard.
					if(fbss.equalsIgnoreCase("*fallbacktoglobal*")) {
						fbss = SymbolListManager.getDefaultLibrary();
					}
					if(fbss.isEmpty()) {
						SymbolListManager.logDebug(this, "Project: " + name + ": defaulting to Standard library");
						fbss = "Standard";
					}
					SymbolList ss = SymbolListManager.getInstance().selectListByName(fbss);
					// A missing library is only logged; loading still succeeds.
					if(ss != null) {
						SymbolListManager.logDebug(this, "Project: " + name, ss);
					}
					else {
						SymbolListManager.logDebug(this, "Project: " + name, "No library found with name: " + fbss);
					}
				}
				ret = true;
	        }
		}

		
		// The GSS step runs only after the GSW file parsed, and never in circumvent mode.
		if(!circumventHeaderParsingForGpsOnly && ret)
		{
			// read GS Settings File   gss
			String gssName = fileName + ".GSS";
			fullPath = ThreadUtils.joinPath(directory, gssName, false);

			HeaderParser re = new HeaderParser();
			if (re.parseFile(fullPath) == 1) {
				PrefixedMap k = re.getValues();
				k.setPrefix("bratania/info");
				// Both the magic string and the version must match exactly; either mismatch counts
				// as a foreign file.
				boolean magicOk = k.getString("magic").equals("{7437C3C6-7464-40f8-805E-48891F4483C2}");
				boolean versionOk = k.getString("version").equals("1.0.0");
				// The description is read but not kept.
				k.getString("description");
				if (!magicOk || !versionOk) {
					flagApplyDefaults = true;
				}
				if (!flagApplyDefaults) {
					k.setPrefix("bratania/settings");
					featureSets.activeFeatureSetRepoFilename = k.getString("activefeaturesetrepofilename");
					// The four per-geometry names are trimmed; the repository filename is not.
					featureSets.activeFeatureSetForPoints = k.getString("activefeaturesetforpoints").trim();
					featureSets.activeFeatureSetForPolylines = k.getString("activefeaturesetforpolylines").trim();
					featureSets.activeFeatureSetForPolygons = k.getString("activefeaturesetforpolygons").trim();
					featureSets.activeFeatureSetForArcs = k.getString("activefeaturesetforarcs").trim();
					featureSets.activeFeatureSetForCircles = k.getString("activefeaturesetforcircles").trim();
				}
			} else {
				flagApplyDefaults = true;
			}

			// missing or foreign settings file: write the defaults instead
			if (flagApplyDefaults) {
				// saveSettings writes featureSets as it stands in memory, and its result becomes
				// the return value of loadProject.
				return featureSets.saveSettings(fullPath);
			}
			// A valid GSS file that was read in full.
			return true;
		}
		
		return ret;
		
	}

	
	public boolean saveProject(String directory, String fileName)
	{
		String gswName = fileName + ".GSW";
        String fullPath = ThreadUtils.joinPath(directory, gswName, false);
		File file = new File(fullPath);
		// Any existing GSW file is deleted and a new one created, so nothing of the old content
		// survives.
		if(file.exists()) {
			file.delete();
		}
		boolean ret = false;
		try {
			file.createNewFile();

			XmlSerializer ser = Xml.newSerializer();
			XmlWriter xr = new XmlWriter(ser);
			FileWriter fw = new FileWriter(file);
			ser.setOutput(fw);

			xr.writeHeader("UTF-8");
			// The element nesting mirrors the work/head, work/workoption and work/dataoption
			// prefixes read back by loadProject.
			xr.writeStart("WORK");
			xr.writeStart("HEAD");
			xr.writeElement("Ver", version);
			xr.writeElement("Name", name);
			xr.writeElement("Operator", operator);
			xr.writeElement("Instrument", instrument);
			xr.writeElement("Remark", remark);
			xr.writeElement("CreateDateTime", createDateTime);
			xr.writeEnd("HEAD");

			xr.writeStart("WorkOption");
			xr.writeElement("Zone", zone);
			xr.writeElement("ArithmeticType", arithmeticType);
			xr.writeElement("TeltanexPlaySound", teltanexPlaySound);
			// Booleans are written as 1 or 0.
			xr.writeElement("CoordinateSystemParEncrypt", coordinateSystemParEncrypt?"1":"0");

			xr.writeElement("UseCoordSystemType", String.valueOf(coordSystemType.getCode()));
			
			xr.writeElement("RtcmInputEllipsoid", rtcmInputEllipsoid);
			xr.writeElement("RtcmInputProjectPar", rtcmInputProjectPar);
			xr.writeElement("RtcmInputSevenPar", rtcmInputSevenPar);
			xr.writeElement("RtcmInputFourPar", rtcmInputFourPar);
			xr.writeElement("RtcmInputHeightFitting", rtcmInputHeightFitting);
			xr.writeElement("RtcmInputVerticalPar", rtcmInputVerticalPar);
			xr.writeElement("RtcmInputCorrectPar", rtcmInputCorrectPar);
			xr.writeElement("RtcmInputGeoidPar", rtcmInputGeoidPar);
			
			xr.writeEnd("WorkOption");
			
			xr.writeStart("DataOption");
			xr.writeElement("DataFileName", dataFileName);
			xr.writeElement("Mode", mode);
			xr.writeElement("Mode_Sub", modeSub);
			xr.writeElement("DictionaryFileName", dictionaryFileName);
			xr.writeElement("IsGISProject", gisProject ? "1" : "0");
			// The English locale keeps a decimal point, and %f gives six decimals, so 1.0 is
			// written as 1.000000.
			xr.writeElement("TSGroundToGridSF",
					String.format(Locale.ENGLISH, "%f", tsGroundToGridSf));

			if(SymbolListManager.getSurveyMode() != 1) {
				String s = SymbolListManager.getInstance().getCurrentName("Standard");
				xr.writeElement("PointSymbolsList", s);
			}
			
			xr.writeEnd("DataOption");
			
			xr.writeEnd("WORK");
			ser.endDocument();
			ser.flush();
			fw.close();
			// The copy runs only after the writer is closed, so it sees the finished file.
			AppHelper.copyDatabase(file.getAbsolutePath());
			SymbolListManager.logDebug(this, "Project: " + name, "list:" +
					SymbolListManager.getInstance().getCurrentName("null"));
			ret = true;
		} catch (IOException e) {
			// An I/O failure makes the result false, but the GSS file is still written below.
			ret = false;
		}
	    //save setup file

		String gssName = fileName + ".GSS";
	    fullPath = ThreadUtils.joinPath(directory, gssName, false);
		boolean settingsSaved = featureSets.saveSettings(fullPath);
		
		return ret && settingsSaved;
	}

	
	
	public void setGisProject(boolean val) {
		// Without a pro license the stored flag is forced to false whatever val is.
		if (License.isProLicense()) {
			gisProject = val;
		} else {
			gisProject = false; // License invalidated
		}
	}

	public void setTsGroundToGridSf(double factor) {
		tsGroundToGridSf = factor;
	}

	public CoordinateConversionType getCoordSystemType() {
		return coordSystemType;
	}

	public boolean isLocalCoordSystem() {
		return coordSystemType == CoordinateConversionType.LocalCoordinateConversion;
	}
	
	public String getCreateDateTime() {
		return createDateTime;
	}
	
	public String getDataFileName() {
		return dataFileName;
	}	

	public FeatureSetSettings getFeatureSets(boolean makeNewCopy) {
		// true returns a copy made by the copy constructor; false returns the live instance that
		// saveProject writes.
		if (makeNewCopy) {
			return new FeatureSetSettings(featureSets);// copy
		} else {
			return featureSets;
		}
	}
	
	public String getInstrument()
	{
		return instrument;
	}
	
	public String getOperator()
	{
		return operator;
	}
	
	public String getName()
	{
		return name;
	}

	
	public String getRemark()
	{
		return remark;
	}
	
	
	public String getRtcmInputCorrectPar()
	{
		return rtcmInputCorrectPar;
	}

	
	public String getRtcmInputEllipsoid()
	{
		return rtcmInputEllipsoid;
	}
	
	public String getRtcmInputFourPar()
	{
		return rtcmInputFourPar;
	}
	
	public String getRtcmInputGeoidPar()
	{
		return rtcmInputGeoidPar;
	}
	
	public String getRtcmInputHeightFitting()
	{
		return rtcmInputHeightFitting;
	}
	
	public String getRtcmInputProjectPar()
	{
		return rtcmInputProjectPar;
	}
	

	public String getRtcmInputSevenPar()
	{
		return rtcmInputSevenPar;
	}
	
	public String getRtcmInputVerticalPar()
	{
		return rtcmInputVerticalPar;
	}

	public boolean getCoordinateSystemParEncrypt() {
		return coordinateSystemParEncrypt;
	}

	public void setCoordinateSystemParEncrypt(boolean coordinateSystemParEncrypt) {
		this.coordinateSystemParEncrypt = coordinateSystemParEncrypt;
	}
	
	public void setCreateDateTime(String val) {
		this.createDateTime = val;
	}

	public void setDataFileName(String dataFileName) {
		this.dataFileName = dataFileName;
	}

}
