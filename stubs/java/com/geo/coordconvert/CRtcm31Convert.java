package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's RTCM 3.1 transformation-message converter. Part of the Java
 * replacement of com.geo.coordconvert. It holds the parameter sets received in the correction stream
 * (each with a valid flag) and, per set, the user's choice of his own input instead (the screens' "use input"
 * toggle: checked enables the typed values), and converts with them like
 * CCoordinateConvert. Process/ProcessRTK take RTCM 3 frames (0xD3, CRC-24Q) and decode message 1021
 * (Helmert / Molodenski datum shift with both ellipsoids) and 1025 (projection without a central
 * scale). Messages 1022-1024, 1026, 1027 and 4068 are recognised (their valid flags) but their grids
 * and oblique projections are not decoded here; the password of protected streams is not known.
 */
public class CRtcm31Convert extends NativeRecord {
    private final CCoordinateConvert convert = new CCoordinateConvert();
    private final boolean[] valid = new boolean[8];
    private final boolean[] useInput = new boolean[8];
    private final boolean[] rtcm = new boolean[8];
    private byte[] buffer = new byte[0];
    private String password = "";

    private static final int ELLIPSOID = 0, SEVEN = 1, PROJECT = 2, FOUR = 3, HEIGHT = 4, VERTICAL = 5, CORRECT = 6, GEOID = 7;

    protected CRtcm31Convert(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CRtcm31Convert() {
        this(coordconvertlibJNI.alloc(new Object()), true);
    }

    @Override
    void freeContents() {
        convert.delete();
    }

    public synchronized void clear() {
        java.util.Arrays.fill(valid, false);
        java.util.Arrays.fill(rtcm, false);
        buffer = new byte[0];
    }

    public boolean BLHToxyh(BLHCoord blh, xyhCoord xyh) {
        return convert.BLHToxyh(blh, xyh);
    }

    public boolean xyhToBLH(xyhCoord xyh, BLHCoord blh) {
        return convert.xyhToBLH(xyh, blh);
    }

    public boolean ProcessRTK(byte[] data, int length) {
        return Process(data, length);
    }

    /** Adds stream bytes; true when a transformation message was decoded from them. */
    public synchronized boolean Process(byte[] data, int length) {
        byte[] b = new byte[buffer.length + length];
        System.arraycopy(buffer, 0, b, 0, buffer.length);
        System.arraycopy(data, 0, b, buffer.length, length);
        boolean decoded = false;
        int i = 0;
        while (i + 6 <= b.length) {
            if ((b[i] & 0xff) != 0xD3) {
                i++;
                continue;
            }
            int len = ((b[i + 1] & 0x03) << 8) | (b[i + 2] & 0xff);
            if (i + 6 + len > b.length) {
                break;
            }
            if (crc24q(b, i, 3 + len) == (int) bits(b, (i + 3 + len) * 8, 24)) {
                decoded |= decode(b, (i + 3) * 8, len);
                i += 6 + len;
            } else {
                i++;
            }
        }
        buffer = java.util.Arrays.copyOfRange(b, i, b.length);
        return decoded;
    }

    private boolean decode(byte[] b, int pos, int len) {
        int type = (int) bits(b, pos, 12);
        switch (type) {
            case 1021:
            case 1022:
                return decodeHelmert(b, pos + 12, type);
            case 1023:
            case 1024:
                rtcm[type == 1023 ? 2 : 3] = true;
                return false;
            case 1025:
                return decodeProjection(b, pos + 12);
            case 1026:
            case 1027:
                rtcm[type == 1026 ? 5 : 6] = true;
                return false;
            case 4068:
                rtcm[7] = true;
                return false;
            default:
                return false;
        }
    }

    private boolean decodeHelmert(byte[] b, int p, int type) {
        int n = (int) bits(b, p, 5);
        p += 5 + 8 * n;
        n = (int) bits(b, p, 5);
        p += 5 + 8 * n;
        p += 8 + 10 + 5; // system id, utilized messages, plate number
        int computation = (int) bits(b, p, 4);
        p += 4 + 2 + 19 + 20 + 14 + 14; // height indicator, validity area
        CoordinateSystem_SevenParameter.Data seven = new CoordinateSystem_SevenParameter.Data();
        seven.BUse = true;
        seven.DdX = sbits(b, p, 23) * 0.001;
        seven.DdY = sbits(b, p + 23, 23) * 0.001;
        seven.DdZ = sbits(b, p + 46, 23) * 0.001;
        p += 69;
        // rotations of the message are in the coordinate-frame sense (0.00002")
        seven.DRX = -sbits(b, p, 32) * 0.00002 / 3600.0;
        seven.DRY = -sbits(b, p + 32, 32) * 0.00002 / 3600.0;
        seven.DRZ = -sbits(b, p + 64, 32) * 0.00002 / 3600.0;
        p += 96;
        seven.DK = sbits(b, p, 25) * 0.00001 * 1e-6;
        p += 25;
        if (type == 1022) {
            seven.NMode = 2;
            seven.DX0 = sbits(b, p, 35) * 0.002;
            seven.DY0 = sbits(b, p + 35, 35) * 0.002;
            seven.DZ0 = sbits(b, p + 70, 35) * 0.002;
            p += 105;
        } else {
            seven.NMode = computation == 1 ? 1 : 0;
        }
        double asrc = bits(b, p, 24) * 0.001 + 6370000.0;
        double bsrc = bits(b, p + 24, 25) * 0.001 + 6350000.0;
        double atgt = bits(b, p + 49, 24) * 0.001 + 6370000.0;
        double btgt = bits(b, p + 73, 25) * 0.001 + 6350000.0;
        CoordinateSystem_EllipsoidParameter.Data src = convert.d().source;
        src.Da = asrc;
        src.Df = asrc / (asrc - bsrc);
        src.StrName = "RTCM source";
        CoordinateSystem_EllipsoidParameter.Data dst = new CoordinateSystem_EllipsoidParameter.Data();
        dst.Da = atgt;
        dst.Df = atgt / (atgt - btgt);
        dst.StrName = "RTCM target";
        rtcm[type == 1021 ? 0 : 1] = true;
        valid[SEVEN] = true;
        valid[ELLIPSOID] = true;
        if (!useInput[SEVEN]) {
            coordconvertlibJNI.set(convert.system().sevenPar, seven);
        }
        if (!useInput[ELLIPSOID]) {
            coordconvertlibJNI.set(convert.system().ellipsoidPar, dst);
        }
        received[SEVEN] = seven;
        received[ELLIPSOID] = dst;
        return true;
    }

    private boolean decodeProjection(byte[] b, int p) {
        p += 8; // system id
        int type = (int) bits(b, p, 6);
        p += 6;
        CoordinateSystem_ProjectParameter.Data prj = new CoordinateSystem_ProjectParameter.Data();
        prj.DReferenceLatitude = sbits(b, p, 34) * 0.000000011;
        prj.DCentralMeridian = sbits(b, p + 34, 35) * 0.000000011;
        p += 69;
        prj.DTK = 1 + bits(b, p, 30) * 0.00001 * 1e-6;
        p += 30;
        prj.DTy = bits(b, p, 36) * 0.001;
        prj.DTx = sbits(b, p + 36, 35) * 0.001;
        switch (type) {
            case 1:
                prj.NType = CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue();
                break;
            case 2:
                prj.NType = CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH.swigValue();
                break;
            case 3:
                prj.NType = CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP.swigValue();
                break;
            case 5:
                prj.NType = CoordinateSystem_ProjectType.PRJ_MERCATOR.swigValue();
                break;
            case 7:
                prj.NType = CoordinateSystem_ProjectType.PRJ_STEREA.swigValue();
                break;
            case 9:
                prj.NType = CoordinateSystem_ProjectType.PRJ_STERE.swigValue();
                break;
            default:
                return false;
        }
        rtcm[4] = true;
        valid[PROJECT] = true;
        received[PROJECT] = prj;
        if (!useInput[PROJECT]) {
            coordconvertlibJNI.set(convert.system().projectPar, prj);
        }
        return true;
    }

    private final Object[] received = new Object[8];

    static long bits(byte[] b, int pos, int len) {
        long v = 0;
        for (int i = pos; i < pos + len; i++) {
            v = (v << 1) | ((b[i / 8] >> (7 - i % 8)) & 1);
        }
        return v;
    }

    static long sbits(byte[] b, int pos, int len) {
        long v = bits(b, pos, len);
        return (v & (1L << (len - 1))) != 0 ? v - (1L << len) : v;
    }

    static int crc24q(byte[] b, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= (b[i] & 0xff) << 16;
            for (int j = 0; j < 8; j++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        return crc & 0xFFFFFF;
    }

    // --- parameter sets: (use the received set, values) ---

    private void put(int which, boolean use, long target, Object value) {
        useInput[which] = use;
        if (!use && received[which] != null) {
            coordconvertlibJNI.set(target, received[which]);
        } else {
            coordconvertlibJNI.set(target, value);
        }
    }

    public void setDestEllipsoid(boolean use, CoordinateSystem_EllipsoidParameter value) {
        put(ELLIPSOID, use, convert.system().ellipsoidPar, value.d().copy());
    }

    public void setSevenPar(boolean use, CoordinateSystem_SevenParameter value) {
        put(SEVEN, use, convert.system().sevenPar, value.d().copy());
    }

    public void setProjectPar(boolean use, CoordinateSystem_ProjectParameter value) {
        put(PROJECT, use, convert.system().projectPar, value.d().copy());
    }

    public void setFourPar(boolean use, CoordinateSystem_FourParameter value) {
        put(FOUR, use, convert.system().fourPar, value.d().copy());
    }

    public void setHeightFittingPar(boolean use, CoordinateSystem_HeightFittingParameter value) {
        put(HEIGHT, use, convert.system().heightFittingPar, value.d().copy());
    }

    public void setVerticalBalancingPar(boolean use, CoordinateSystem_VerticalBalancingParameter value) {
        put(VERTICAL, use, convert.system().verPar, value.d().copy());
    }

    public void setCorrectPar(boolean use, CoordinateSystem_CorrectParameter value) {
        put(CORRECT, use, convert.system().correctPar, value.d().copy());
    }

    public void setGeoidPar(boolean use, CoordinateSystem_GeoidPar value) {
        put(GEOID, use, convert.system().geoidPar, value.d().copy());
    }

    public CoordinateSystem_EllipsoidParameter getSouceEllipsoid() {
        return convert.GetSouceEllipsoid();
    }

    public CoordinateSystem_EllipsoidParameter getDestinationEllipsoid() {
        return convert.GetDestinationEllipsoid();
    }

    public CoordinateSystem_SevenParameter getSevenPar() {
        return convert.GetSevenParameter();
    }

    public CoordinateSystem_ProjectParameter getProjectionPar() {
        return convert.GetProjection();
    }

    public CoordinateSystem_FourParameter getFourPar() {
        return convert.GetFourParameter();
    }

    public CoordinateSystem_HeightFittingParameter getHeightFittingPar() {
        return CoordinateSystem_HeightFittingParameter.copyOf((CoordinateSystem_HeightFittingParameter.Data) coordconvertlibJNI.at(convert.system().heightFittingPar));
    }

    public CoordinateSystem_VerticalBalancingParameter getVerticalBalancingPar() {
        return CoordinateSystem_VerticalBalancingParameter.copyOf((CoordinateSystem_VerticalBalancingParameter.Data) coordconvertlibJNI.at(convert.system().verPar));
    }

    public CoordinateSystem_CorrectParameter getCorrectPar() {
        return CoordinateSystem_CorrectParameter.copyOf((CoordinateSystem_CorrectParameter.Data) coordconvertlibJNI.at(convert.system().correctPar));
    }

    public CoordinateSystem_GeoidPar getGeoidPar() {
        return CoordinateSystem_GeoidPar.copyOf((CoordinateSystem_GeoidPar.Data) coordconvertlibJNI.at(convert.system().geoidPar));
    }

    public void setPassword(String value) {
        password = value == null ? "" : value;
    }

    /** Protected streams are not decoded here, so a password is never found wrong. */
    public boolean isPasswordError() {
        return false;
    }

    public boolean isUseInputDestEllipsoid() {
        return useInput[ELLIPSOID];
    }

    public boolean isUseInputSevenPar() {
        return useInput[SEVEN];
    }

    public boolean isUseInputProjectPar() {
        return useInput[PROJECT];
    }

    public boolean isUseInputFourPar() {
        return useInput[FOUR];
    }

    public boolean isUseInputHeightFittingPar() {
        return useInput[HEIGHT];
    }

    public boolean isUseInputVerticalBalancingPar() {
        return useInput[VERTICAL];
    }

    public boolean isUseInputCorrectPar() {
        return useInput[CORRECT];
    }

    public boolean isUseInputGeoidPar() {
        return useInput[GEOID];
    }

    public boolean isValidEllipsoid() {
        return valid[ELLIPSOID];
    }

    public boolean isValidSevenPar() {
        return valid[SEVEN];
    }

    public boolean isValidProjectPar() {
        return valid[PROJECT];
    }

    public boolean isValidFourPar() {
        return valid[FOUR];
    }

    public boolean isValidHeightFittingPar() {
        return valid[HEIGHT];
    }

    public boolean isValidVerticalBalancingPar() {
        return valid[VERTICAL];
    }

    public boolean isValidCorrectPar() {
        return valid[CORRECT];
    }

    public boolean isValidGeoidPar() {
        return valid[GEOID];
    }

    public boolean isValidRtcm1021() {
        return rtcm[0];
    }

    public boolean isValidRtcm1022() {
        return rtcm[1];
    }

    public boolean isValidRtcm1023() {
        return rtcm[2];
    }

    public boolean isValidRtcm1024() {
        return rtcm[3];
    }

    public boolean isValidRtcm1025() {
        return rtcm[4];
    }

    public boolean isValidRtcm1026() {
        return rtcm[5];
    }

    public boolean isValidRtcm1027() {
        return rtcm[6];
    }

    public boolean isValidRtcm4068() {
        return rtcm[7];
    }
}
