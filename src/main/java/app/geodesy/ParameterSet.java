/*
 * Keeps transformation and localization settings as an ordered list of typed name and value
 * entries, with every value stored as text. The typed setters append entries, formatting numbers
 * and booleans as strings. findEntry returns the first entry matching a type and name, and the
 * getters parse its value back or fall back to a default when it is absent. The group getters
 * gather all entries of one ParamType into a plain holder object. The copy constructor duplicates
 * each Entry, so copies can be edited independently.
 */
package app.geodesy;

import app.files.CodedEnum;
import localization.OnePointLocalization;
import util.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ParameterSet implements Serializable {

  /**
   * The codes are sparse (0, 70 to 73, 80, 90, 100, then steps of 100), so fromCode scans all
   * constants instead of indexing an array.
   */
  public enum ParamType implements CodedEnum {

    Unknown (0),
    FourPar (70),             // Four-parameter transformation
    VertPar (71),             // Vertical plane
    HgtFit (72),              // Height fit
    Corr (73),                // Correction parameters
    Geoid (80),
    LocalizationInfo (90),
    OnePtLocalization (100),
    OtherCalc_1 (200),
    OtherCalc_2 (300),
    OtherCalc_3 (400),
    OtherCalc_4 (500),
    OtherCalc_5 (600),

    ;

    /**
     * values() returns a new array on every call, so one cached array serves every fromCode
     * lookup.
     */
    private static final ParamType[] allValues = ParamType.values();

    /**
     * An unmatched code maps to Unknown rather than failing; for example, fromCode(75) returns
     * Unknown.
     */
    public static ParamType fromCode(int code) {
      for (ParamType p : allValues) {
        if (p.code == code) {
          return p;
        }
      }
      return Unknown;
    }

    @Override
    public int getCode() { return code; }

    private final int code;

    ParamType(int code) {
      this.code = code;
    }
  };

  /**
   * The holder classes are plain mutable snapshots filled by the getters, and changing one does
   * not write back to the entries.
   */
  public static final class CorrectionParams {
    public boolean useFlag;
    public double deltaE;
    public double deltaN;
    public double deltaH;
  }

  public static final class FourParams {
    public boolean useFlag;
    public double centerE;
    public double centerN;
    public double rotAngle;
    public double scaleFactor;
    public double shiftE;
    public double shiftN;
  }

  public static final class GeoidParams {
    public boolean useFlag;
    public int interpMode;
    public String filePath;
  }

  public static final class HgtFitParams {
    public boolean useFlag;
    public double a0, a1, a2, a3, a4, a5;
    public double originE, originN;
  }

  public static final class VertParams {
    public boolean useFlag;
    public int mode;
    public double originE, originN;
    public double deltaH;
    public double eastSlope;
    public double northSlope;
  }

  public ParameterSet() {
    final int SIZE = 0;
    entries = new ArrayList<>(Math.max(0, SIZE));
  }

  /**
   * With clone true, a copy is stored, so later edits to the caller's Entry do not reach the set.
   * The returned value is the new entry's index, which is always the last position.
   */
  public int addEntry(Entry e, boolean clone) {
    entries.add(clone ? new Entry(e) : e);
    return entries.size() - 1;
  }

  public CorrectionParams getCorrectionParams() {
    final ParamType PT = ParamType.Corr;
    CorrectionParams r = new CorrectionParams();
    // An absent entry reads as false or 0.0, so a set with no Corr entries yields an all-zero
    // holder.
    r.useFlag = getFlag(PT, "flgUse");
    r.deltaE = getDouble(PT, "deltaE");
    r.deltaN = getDouble(PT, "deltaN");
    r.deltaH = getDouble(PT, "deltaH");
    return r;
  }

  /**
   * The type must match exactly, while the name is compared ignoring case, and "*" matches any
   * name of that type. For example, a lookup of Geoid with "FILEPATH" finds an entry named
   * "filePath". Returns null when nothing matches, and paramName must be non-null.
   */
  public Entry findEntry(ParamType type, String paramName) {
    Entry result = null;
    for (Entry e : entries) {
      if (e.type == type && (paramName.equals("*") || e.name.equalsIgnoreCase(paramName))) {
        result = e;
        break;
      }
    }
    return result;
  }

  /**
   * The iterator walks the live list, so remove or set calls through it change this set.
   */
  public ListIterator<Entry> entryIterator() {
    return entries.listIterator();
  }

  public boolean getFlag(ParamType type, String paramName) {
    Entry e = findEntry(type, paramName);
    // True only when the entry exists and its text parses to a non-zero integer; setBoolean writes
    // "1" or "0" to match.
    return e != null && NumberParser.parseInt(e.value, 0) != 0;
  }

  public double getDouble(ParamType type, String paramName) {
    Entry e = findEntry(type, paramName);
    return e != null ? NumberParser.parseDouble(e.value, 0.0) : 0.0;
  }

  public FourParams getFourParams() {
    ParamType PT = ParamType.FourPar;
    FourParams r = new FourParams();
    r.useFlag = getFlag(PT, "flgUse");
    r.centerE = getDouble(PT, "centerE");
    r.centerN = getDouble(PT, "centerN");
    r.rotAngle = getDouble(PT, "rotAngle");
    r.scaleFactor = getDouble(PT, "scaleFactor");
    r.shiftE = getDouble(PT, "shiftE");
    r.shiftN = getDouble(PT, "shiftN");
    return r;
  }

  public GeoidParams getGeoidParams() {
    final ParamType PT = ParamType.Geoid;
    GeoidParams p = new GeoidParams();
    p.useFlag = getFlag(PT, "flgUse");
    Entry e = findEntry(PT, "interpMode");
    // A missing interpMode reads as 0, and a missing filePath reads as an empty string rather than
    // null.
    p.interpMode = e != null ? NumberParser.parseInt(e.value, 0) : 0;
    e = findEntry(PT, "filePath");
    p.filePath = e != null ? e.value : "";
    return p;
  }

  public HgtFitParams getHgtFitParams() {
    ParamType PT = ParamType.HgtFit;
    HgtFitParams r = new HgtFitParams();
    r.useFlag = getFlag(PT, "flgUse");
    // The keys are written in upper case, but findEntry ignores case, so entries named "a0" to
    // "a5" are found as well.
    r.a0 = getDouble(PT, "A0");
    r.a1 = getDouble(PT, "A1");
    r.a2 = getDouble(PT, "A2");
    r.a3 = getDouble(PT, "A3");
    r.a4 = getDouble(PT, "A4");
    r.a5 = getDouble(PT, "A5");
    r.originE = getDouble(PT, "originE");
    r.originN = getDouble(PT, "originN");
    return r;
  }

  public OnePointLocalization getOnePointLocalizationParams() {
    final ParamType PT = ParamType.OnePtLocalization;
    OnePointLocalization t = new OnePointLocalization();
    t.enabled = getFlag(PT, "flgUse");
    t.adjustLocalHeights = getFlag(PT, "flgAdjustHeightsToLocal");
    Entry e = findEntry(PT, "gblRefPointName");
    // An absent or empty name becomes "", so callers never receive null.
    t.originName = e != null && !e.value.isEmpty() ? e.value : "";
    t.originGeo.latitude = getDouble(PT, "gblRefPointLat");
    t.originGeo.longitude = getDouble(PT, "gblRefPointLon");
    t.originGeo.height = getDouble(PT, "gblRefPointHeight");
    t.originEnz.east = getDouble(PT, "gblRefPointE");
    t.originEnz.north = getDouble(PT, "gblRefPointN");
    t.originEnz.height = getDouble(PT, "gblRefPointZ");
    t.originPt2.east = getDouble(PT, "lclRefPointE");
    t.originPt2.north = getDouble(PT, "lclRefPointN");
    t.originPt2.height = getDouble(PT, "lclRefPointZ");
    e = findEntry(PT, "gblDirPointName");
    t.dirName = e != null && !e.value.isEmpty() ? e.value : "";
    // An absent direction-point value becomes NaN, which lets callers tell unset from zero. The
    // reference-point values above go through getDouble and read as 0.0 when absent.
    e = findEntry(PT, "gblDirPointLat");
    t.dirGeo.latitude = e != null ? NumberParser.parseDouble(e.value, Double.NaN) : Double.NaN;
    e = findEntry(PT, "gblDirPointLon");
    t.dirGeo.longitude = e != null ? NumberParser.parseDouble(e.value, Double.NaN) : Double.NaN;
    e = findEntry(PT, "gblDirPointHeight");
    t.dirGeo.height = e != null ? NumberParser.parseDouble(e.value, Double.NaN) : Double.NaN;
    e = findEntry(PT, "gblDirPointE");
    t.dirEnz.east = e != null ? NumberParser.parseDouble(e.value, Double.NaN) : Double.NaN;
    e = findEntry(PT, "gblDirPointN");
    t.dirEnz.north = e != null ? NumberParser.parseDouble(e.value, Double.NaN) : Double.NaN;
    e = findEntry(PT, "gblDirPointZ");
    t.dirEnz.height = e != null ? NumberParser.parseDouble(e.value, Double.NaN) : Double.NaN;
    e = findEntry(PT, "lclDirPointE");
    t.dirPt2.east = e != null ? NumberParser.parseDouble(e.value, Double.NaN) : Double.NaN;
    e = findEntry(PT, "lclDirPointN");
    t.dirPt2.north = e != null ? NumberParser.parseDouble(e.value, Double.NaN) : Double.NaN;
    e = findEntry(PT, "lclDirPointZ");
    t.dirPt2.height = e != null ? NumberParser.parseDouble(e.value, Double.NaN) : Double.NaN;
    t.valid = getFlag(PT, "flgComputed");
    e = findEntry(PT, "earthRadius");
    // mean Earth radius, m
    t.earthRadius = e != null ? NumberParser.parseDouble(e.value, 6.3710088E06) : 6.3710088E06;
    e = findEntry(PT, "gridScaleFactor");
    // When absent, the scale factors default to 1.0 and the rotation defaults to angle 0, cosine 1
    // and sine 0, meaning no scaling and no rotation.
    t.projectionScale = e != null ? NumberParser.parseDouble(e.value, 1.0) : 1.0;
    e = findEntry(PT, "heightScaleFactor");
    t.heightScale = e != null ? NumberParser.parseDouble(e.value, 1.0) : 1.0;
    e = findEntry(PT, "combinedScaleFactor");
    t.combinedScale = e != null ? NumberParser.parseDouble(e.value, 1.0) : 1.0;
    e = findEntry(PT, "rotAngleCWRad");
    t.rotAngle = e != null ? NumberParser.parseDouble(e.value, 0.0) : 0.0;
    e = findEntry(PT, "rotCos");
    t.rotCos = e != null ? NumberParser.parseDouble(e.value, 1.0) : 1.0;
    e = findEntry(PT, "rotSin");
    t.rotSin = e != null ? NumberParser.parseDouble(e.value, 0.0) : 0.0;
    return t;
  }

  public VertParams getVertParams() {
    final ParamType PT = ParamType.VertPar;
    VertParams p = new VertParams();
    p.useFlag = getFlag(PT, "flgUse");
    Entry e = findEntry(PT, "mode");
    p.mode = e != null ? NumberParser.parseInt(e.value, 0) : 0;
    p.originE = getDouble(PT, "originE");
    p.originN = getDouble(PT, "originN");
    p.deltaH = getDouble(PT, "deltaH");
    p.eastSlope = getDouble(PT, "eastSlope");
    p.northSlope = getDouble(PT, "northSlope");
    return p;
  }

  /**
   * Each setter appends and never replaces. Because findEntry returns the first match, an earlier
   * entry with the same type and name still wins on read. For example, String.valueOf(0.5) is
   * stored as "0.5".
   */
  public Entry setDouble(ParamType type, String paramName, double dValue) {
    Entry item = new Entry();
    item.type = type;
    item.name = paramName;
    item.value = String.valueOf(dValue);
    entries.add(item);
    return item;
  }

  public Entry setInt(ParamType type, String paramName, int nValue) {
    Entry item = new Entry();
    item.type = type;
    item.name = paramName;
    item.value = String.valueOf(nValue);
    entries.add(item);
    return item;
  }

  public Entry setString(ParamType type, String paramName, String value) {
    Entry item = new Entry();
    item.type = type;
    item.name = paramName;
    item.value = value;
    entries.add(item);
    return item;
  }

  public Entry setBoolean(ParamType type, String paramName, boolean value) {
    Entry item = new Entry();
    item.type = type;
    item.name = paramName;
    // Storing "1" or "0" keeps the value readable by getFlag, which tests for a non-zero integer.
    item.value = String.valueOf(value ? "1" : "0");
    entries.add(item);
    return item;
  }

  /**
   * Geoid is unused if BOTH 'filePath' is empty AND 'flgUse' = 0
   */
  public boolean clearGeoidIfUnused() {
    // Returns true whenever the flag is off and the path is empty, even if no Geoid entries
    // existed to remove. Otherwise it returns false and changes nothing.
    boolean result = false;
    final ParamType PT = ParamType.Geoid;
    boolean flgUse = getFlag(PT, "flgUse");
    Entry e = findEntry(PT, "filePath");
    String filePath = e != null ? e.value : "";
    if (!flgUse && filePath.isEmpty()) {
      // The index advances only when nothing is removed, because a removal shifts later entries
      // down onto i. For example, with [Geoid, Corr, Geoid], the Geoid at 0 is removed, then Corr
      // moves i to 1, and the last Geoid is removed, leaving [Corr].
      for (int i = 0, size = entries.size(); i < size; ) {
        if (entries.get(i).type == PT) {
          entries.remove(i);
          --size;
        } else {
          ++i;
        }
      }
      result = true;
    }
    return result;
  }

  /**
   * Each Entry is copied into a new list sized to the source, so this set shares no Entry objects
   * with the source.
   */
  public ParameterSet(ParameterSet source) {
    super();
    this.entries = new ArrayList<>(source.entries.size());
    for (Entry e : source.entries) {
      this.entries.add(new Entry(e));
    };
  }

  /**
   * Order is insertion order and duplicates are allowed. CoordSystem reads this list directly from
   * within the same package.
   */
  protected List<Entry> entries;

  public static class Entry implements Serializable {
    public ParamType type = ParamType.Unknown;
    public String name = "";
    public String value = "";

    public Entry() {
    }

    public Entry(Entry source) {
      super();
      this.type = source.type;
      this.name = source.name;
      this.value = source.value;
    }

  };
};
