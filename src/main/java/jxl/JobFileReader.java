package jxl;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads the coordinate system of a JobXML (.jxl) job file into a JobFileModel: the elements under
 * Environment/CoordinateSystem (SystemName, Datum with Ellipsoid, Projection, HorizontalAdjustment,
 * VerticalAdjustment). Datum rotations are read in arc seconds and the scale in ppm.
 */
public class JobFileReader {
    /** read() results. */
    public static final int READ_OK = 1;
    public static final int ERR_ACCESS_DENIED = 2;
    public static final int ERR_INVALID = 3;

    private final JobFileModel model;

    public JobFileReader(JobFileModel model) {
        this.model = model;
    }

    /** READ_OK when a coordinate system was read; ERR_ACCESS_DENIED or ERR_INVALID otherwise. */
    public int read(String path) {
        File file = new File(path);
        if (file.exists() && !file.canRead()) {
            return ERR_ACCESS_DENIED;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(in, null);
            return parse(xpp) ? READ_OK : ERR_INVALID;
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            return ERR_INVALID;
        }
    }

    private boolean parse(XmlPullParser xpp) throws IOException, XmlPullParserException {
        Deque<String> path = new ArrayDeque<>();
        boolean found = false;
        Environment2 env = model.environment;
        for (int ev = xpp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xpp.next()) {
            if (ev == XmlPullParser.START_TAG) {
                path.push(xpp.getName());
                if ("CoordinateSystem".equals(xpp.getName())) {
                    found = true;
                }
            } else if (ev == XmlPullParser.END_TAG) {
                path.pop();
            } else if (ev == XmlPullParser.TEXT && !path.isEmpty() && path.contains("CoordinateSystem")) {
                String text = xpp.getText().trim();
                if (text.isEmpty()) {
                    continue;
                }
                String tag = path.peek();
                String parent = path.size() > 1 ? path.toArray(new String[0])[1] : "";
                apply(env, parent, tag, text);
            }
        }
        return found;
    }

    private void apply(Environment2 env, String parent, String tag, String text) {
        switch (parent) {
            case "CoordinateSystem":
                if ("SystemName".equals(tag)) {
                    model.strName = text;
                }
                break;
            case "Ellipsoid":
                if ("EarthRadius".equals(tag) || "SemiMajorAxis".equals(tag)) {
                    env.ellipsoid.semiMajorAxis = Double.parseDouble(text);
                } else if ("InverseFlattening".equals(tag)) {
                    env.ellipsoid.invFlattening = Double.parseDouble(text);
                } else if ("Flattening".equals(tag)) {
                    double f = Double.parseDouble(text);
                    env.ellipsoid.invFlattening = f == 0 ? 0 : 1.0 / f;
                }
                break;
            case "Datum":
                Datum d = env.datum;
                switch (tag) {
                    case "Type":
                        d.type = "SevenParameter".equalsIgnoreCase(text) ? 2 : "ThreeParameter".equalsIgnoreCase(text) ? 1 : 0;
                        break;
                    case "TranslationX": d.shift.x = Double.parseDouble(text); break;
                    case "TranslationY": d.shift.y = Double.parseDouble(text); break;
                    case "TranslationZ": d.shift.z = Double.parseDouble(text); break;
                    case "RotationX": d.rotation.x = Double.parseDouble(text) / 3600.0; break;
                    case "RotationY": d.rotation.y = Double.parseDouble(text) / 3600.0; break;
                    case "RotationZ": d.rotation.z = Double.parseDouble(text) / 3600.0; break;
                    case "Scale": d.scale = 1.0 + Double.parseDouble(text) * 1e-6; break;
                    default: break;
                }
                break;
            case "Projection":
                Projection2 p = env.projection;
                switch (tag) {
                    case "Type": p.type = "TransverseMercator".equalsIgnoreCase(text) ? 1 : 0; break;
                    case "CentralMeridian": p.centralMeridian = Double.parseDouble(text); break;
                    case "OriginLatitude": p.referenceLatitude = Double.parseDouble(text); break;
                    case "FalseNorthing": p.tx = Double.parseDouble(text); break;
                    case "FalseEasting": p.ty = Double.parseDouble(text); break;
                    case "Scale": p.tk = Double.parseDouble(text); break;
                    case "SouthAzimuth": p.south = Boolean.parseBoolean(text); break;
                    default: break;
                }
                break;
            case "HorizontalAdjustment":
                HorizontalAdjustment h = env.horizontal;
                switch (tag) {
                    case "Type": h.type = "NoAdjustment".equalsIgnoreCase(text) ? 0 : 1; break;
                    case "OriginNorth": h.origin.north = Double.parseDouble(text); break;
                    case "OriginEast": h.origin.east = Double.parseDouble(text); break;
                    case "TranslationNorth": h.translation.north = Double.parseDouble(text); break;
                    case "TranslationEast": h.translation.east = Double.parseDouble(text); break;
                    case "Rotation": h.angle = Double.parseDouble(text); break;
                    case "Scale": h.scale = Double.parseDouble(text); break;
                    default: break;
                }
                break;
            case "VerticalAdjustment":
                VerticalAdjustment v = env.vertical;
                switch (tag) {
                    case "Type": v.type = "NoAdjustment".equalsIgnoreCase(text) ? 0 : 1; break;
                    case "OriginNorth": v.origin.north = Double.parseDouble(text); break;
                    case "OriginEast": v.origin.east = Double.parseDouble(text); break;
                    case "SlopeNorth": v.slope.north = Double.parseDouble(text); break;
                    case "SlopeEast": v.slope.east = Double.parseDouble(text); break;
                    case "ConstantAdjustment": v.dH = Double.parseDouble(text); break;
                    default: break;
                }
                break;
            default:
                break;
        }
    }
}
