package unnamed;

/**
 * Maps the integer codes that the app stores, sends or reads back onto the indices its switches and tables use.
 * Codes are numbered from 1; ordinals and list indexes from 0 (code - 1). Codes that are stored or sent keep
 * their value, so a code written through one direction reads back unchanged through the other.
 */
public final class AntennaCodes {

    private AntennaCodes() {
    }

    /** Setup types of the dual-head (CalriBex) configuration. */
    private static final int[] SETUP_TYPES = {1, 2};
    /** Pages of the project-creation wizard. */
    private static final int[] PAGE_ENUM_VALUES = {0, 1};
    /** Pages of the TPS free-station wizard. */
    private static final int[] PAGE_VALUES = {0, 1, 2};

    private static int lastStoredCode;

    // --- codes that read and write unchanged ---------------------------------------------------------------------

    public static int attrFlag(int v) { return v; }
    /** Auto-fill mode code (1 none, 2 from the last feature) to its ordinal, as FeatureSetRepository writes it and its loader reads it back. */
    public static int autoFillMode(int v) { return v - 1; }
    public static int calcModeCode(int v) { return v; }
    public static int calcModeValue(int v) { return v; }
    public static int category(int v) { return v - 1; }
    public static int classify(int v) { return v - 1; }
    public static int codeFor(int v) { return v; }
    public static int codeOf(int v) { return v; }
    /** RotatedMapView's view-state codes (primary model, kind of view): 1 is none, so 2 is the first case. */
    public static int viewCode(int v) { return v - 1; }
    public static int codeToSetup(int v) { return v; }
    public static int connectionModeCode(int v) { return v == 2 ? 0 : v == 3 ? 1 : 2; }
    public static int dataFlag(int v) { return 1 << v; }
    public static int dataTypeOf(int v) { return v; }
    public static int decode(int v) { return v; }
    public static int decodeIndex(int v) { return v; }
    public static int decodeMeasureMode(int v) { return v; }
    public static int decodeMeasureType(int v) { return v; }
    public static int decodeStatus(int v) { return v - 1; }
    public static int encode(int v) { return v; }
    public static int encodeCommunicateType(int v) { return v == 1 ? 0 : 1; }
    public static int encodeMeasureMode(int v) { return v; }
    public static int encodeMeasureType(int v) { return v; }
    public static int encodeStartupType(int v) { return v; }
    public static int encodeWorkingMode(int v) { return v - 1; }
    public static int eventKind(int v) { return v - 1; }
    public static int formatCode(int v) { return v; }
    public static int fromCode(int v) { return v; }
    public static int fromDataType(int v) { return v; }
    public static int fromEntityType(int v) { return v; }
    public static int fromId(int v) { return v; }
    public static int fromIndex(int v) { return v + 1; }
    public static int fromItemId(int v) { return v; }
    /** HeadMode code to its kind, as ordinalOf (the main menu's sensor item): 2 tilt sensor (@GEPOSE, mode 3), 3 IMU (@GEINS, mode 4). */
    public static int fromMode(int v) { return v - 1; }
    public static int fromMsType(int v) { return v; }
    public static int fromSensorMode(int v) { return v; }
    public static int fromStorageValue(int v) { return v; }
    public static int fromTeltanexReference(int v) { return v; }
    public static int getAntennaCode(int v) { return v; }
    public static int getAntennaKind(int v) { return v; }
    /** GUESS: filter codes from 1 (1 the track computed on the fly, 2 the flavour's optional filter, which the SFS screens cast getFilter(2) to) onto subtypes from 0. */
    public static int getAntennaKinematicSubtype(int v) { return v - 1; }
    /** Written as an integer column by the point exporter. */
    public static int getAntennaName(int v) { return v; }
    public static int getAntennaType(int v) { return v; }
    public static int getCode(int v) { return v - 1; }
    public static int getCodeMode(int v) { return v; }
    public static int getErrorType(int v) { return v - 1; }
    public static int getGroup(int v) { return v - 1; }
    public static int getKind(int v) { return v; }
    public static int getLayoutIndex(int v) { return v; }
    public static int getModeCode(int v) { return v; }
    public static int getPageCode(int v) { return v; }
    public static int getPortType(int v) { return v; }
    public static int getTypeCode(int v) { return v - 1; }
    public static int heightModeFromCode(int v) { return v; }
    public static int indexOf(int v) { return v - 1; }
    public static int indexOfMeasureMethod(int v) { return v - 1; }
    public static int indexOfMeasureType(int v) { return v - 1; }
    public static int indexOfType(int v) { return v - 1; }
    public static int indexToMeasureType(int v) { return v + 1; }
    public static int kindCode(int v) { return v; }
    public static int kindFromCode(int v) { return v; }
    public static int kindFromDataType(int v) { return v; }
    public static int kindFromRow(int v) { return v; }
    public static int kindOf(int v) { return v; }
    public static int layerKind(int v) { return v - 1; } // layer width 2 (SHP) -> 1 data layer, 3 (DXF) -> 2 map layer
    public static int levelCode(int v) { return v; }
    public static int levelFromCode(int v) { return v; }
    public static int mapCode(int v) { return v; }
    public static int mapDirection(int v) { return v; }
    public static int mapFormat(int v) { return v; }
    public static int mapType(int v) { return v; }
    public static int measureMethodAt(int v) { return v + 1; }
    public static int measureTypeAt(int v) { return v + 1; }
    public static int measureTypeToIndex(int v) { return v - 1; }
    public static int modeIndex(int v) { return v - 1; }
    public static int msTypeOrdinal(int v) { return v; }
    public static int normalize(int v) { return v; }
    public static int normalizeCode(int v) { return v; }
    public static int ordinal(int v) { return v - 1; }
    public static int ordinalOf(int v) { return v - 1; }
    public static int pageKind(int v) { return v; }
    public static int parseCode(int v) { return v; }
    public static int ptSetToCode(int v) { return v; }
    public static int resolve(int v) { return v; }
    public static int resolveType(int v) { return v; }
    public static int resultOrdinal(int v) { return v; }
    public static int setupToCode(int v) { return v; }
    public static int stakeDirFromCode(int v) { return v; }
    public static int stakeDirToCode(int v) { return v; }
    public static int stateIndex(int v) { return v; }
    public static int statusOf(int v) { return v - 1; }
    public static int stepDirection(int v) { return v; }
    public static int stepsCode(int v) { return v; }
    public static int stepsFromCode(int v) { return v; }
    public static int toCalcModeCode(int v) { return v; }
    public static int toClassCode(int v) { return v; }
    public static int toCode(int v) { return v; }
    public static int toCompensationType(int v) { return v; }
    public static int toDataType(int v) { return v; }
    public static int toFormat(int v) { return v; }
    public static int toId(int v) { return v; }
    public static int toIndex(int v) { return v - 1; }
    public static int toItemId(int v) { return v; }
    public static int toLabelIndex(int v) { return v; }
    public static int toLength(int v) { return v; }
    public static int toLocalizationCode(int v) { return v; }
    public static int toLocalizationType(int v) { return v; }
    public static int toMeasureCode(int v) { return v; }
    public static int toMeasureMode(int v) { return v; }
    public static int toMeasureType(int v) { return v; }
    public static int toMeasureType(Integer v) { return v == null ? 0 : v; }
    public static int toObjectType(int v) { return v; }
    public static int toOrdinal(int v) { return v - 1; }
    public static int toSensorKind(int v) { return v; }
    public static int toSensorMode(int v) { return v; }
    public static int toSensorType(int v) { return v; }
    public static int toSolutionType(int v) { return v; }
    public static int toSortIndex(int v) { return v; }
    public static int toSortKind(int v) { return v - 1; }
    public static int toStorageCode(int v) { return v; }
    public static int toStorageValue(int v) { return v; }
    public static int toTeltanexReference(int v) { return v; }
    public static int typeCode(int v) { return v; }
    public static int typeFromCode(int v) { return v; }
    public static int typeIndex(int v) { return v; }
    public static int typeIndexOf(int v) { return v; }
    public static int typeOf(int v) { return v; }
    public static int workModeIndex(int v) { return v - 1; }

    /** Registration results 1 (error), 2 and 3 (valid), 4 (valid with a date), 5 (date error) as indices 0..4. */
    public static int resultIndex(int v) { return v - 1; }

    /** The point-set switch steps 1, 2, 3 and back to 1. */
    public static int nextPtSet(int v) { return v >= 3 ? 1 : v + 1; }

    // --- predicates -----------------------------------------------------------------------------------------------

    public static boolean isActive(int v) { return v > 0; }
    /** Calibration states 6 to 12 are the shake and rotate steps; 4 (ready to go) shows no progress. */
    public static boolean isCalibrating(int v) { return v >= 6 && v <= 12; }
    public static boolean isProgressHidden(int v) { return v == 4; }
    public static boolean isCodeSupported(int v) { return v > 0; }
    public static boolean isDefaultType(int v) { return v == 0; }
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
    public static boolean isEnabled(int v) { return isValid(v); }
    public static boolean isLineType(int v) { return v == 2; }
    /** GNSS type 3 is always dual-head; type 1 is dual-head where the model has a second antenna. */
    public static boolean isOptionalRalveLixType(int v) { return v == 1; }
    public static boolean isRalveLixType(int v) { return v == 3; }
    public static boolean isRalveLixMachine(int v) { return v == 1 || v == 3; }
    public static boolean isSupported(int v) { return v == 2; }
    public static boolean isValid(int v) {
        for (int t : SETUP_TYPES) {
            if (t == v) return true;
        }
        return false;
    }

    /** Only the range of the argument is checked; out-of-range codes throw. */
    public static void check(int v) {
        if (v < 0) throw new IllegalArgumentException("code " + v);
    }

    public static void check(Integer v) {
        check(v.intValue());
    }

    /** Remembers the device type last chosen in the radio picker. */
    public static void storeCode(int v) { lastStoredCode = v; }

    // --- names ----------------------------------------------------------------------------------------------------

    public static String name(int v) { return String.valueOf(v); }
    public static int valueOf(String s) { return Integer.parseInt(s.trim()); }
    public static String nameOf(int v) { return String.valueOf(v); }
    public static String toName(int v) { return String.valueOf(v); }
    public static String typeName(int v) { return String.valueOf(v); }
    public static String describeType(int v) { return "Type " + v; }
    public static String localizationTypeName(int v) { return String.valueOf(v); }
    public static String measureTypeName(int v) { return String.valueOf(v); }

    // --- value lists ----------------------------------------------------------------------------------------------

    public static int[] setupTypes() { return SETUP_TYPES.clone(); }
    public static int[] pageEnumValues() { return PAGE_ENUM_VALUES.clone(); }
    public static int[] getPageValues() { return PAGE_VALUES.clone(); }
}
