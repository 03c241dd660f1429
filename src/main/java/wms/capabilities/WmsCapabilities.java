/*
 * Parses a WMS GetCapabilities XML stream into a tree of StoreBase objects and exposes the
 * version, the Capability section and a flat layer list. parse skips to the root element, returns
 * null when the root's name does not end in "Capabilities", and hands the root to readElement.
 * readElement recurses: create picks a class for each element name, and the new child gets its
 * parent link, is read to its end tag, and is then passed to the enclosing object's put. Elements
 * with no class are read by readText and put as trimmed strings. Attributes reach put as strings
 * before any child element.
 */
package wms.capabilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.store2.StoreBase;

/**
 * A WMS server's GetCapabilities answer (versions 1.1 and 1.3), read into the classes of this
 * package: each element that has a class becomes an object handed to its parent's put, attributes
 * and simple elements arrive as text.
 */
public class WmsCapabilities extends StoreBase {

    /**
     * Stays empty, not null, when the root has no version attribute.
     */
    protected String version = "";
    protected ServiceInfo service;
    protected Capability capability;

    @Override
    public void put(String tagName, Object value) {
        // Receives the root's attributes and its child elements; every other name is dropped.
        if (tagName.equals("version")) {
            this.version = (String) value;
        } else if (tagName.equals("Service")) {
            this.service = (ServiceInfo) value;
        } else if (tagName.equals("Capability")) {
            this.capability = (Capability) value;
        }
    }

    public String getVersion() {
        return version;
    }

    /** The Capability section: the requests and the top layers. */
    public Capability getLayerTree() {
        return capability;
    }

    /** Every layer, each before the layers it encloses. */
    public List<JournalWriter> getLayerList() {
        // Preorder walk: a layer is added, then its nested layers, depth first; without a
        // Capability section the list is empty.
        List<JournalWriter> all = new ArrayList<>();
        if (capability != null) {
            addAll(capability.getLayers(), all);
        }
        return all;
    }

    private static void addAll(List<JournalWriter> layers, List<JournalWriter> out) {
        for (JournalWriter layer : layers) {
            out.add(layer);
            addAll(layer.getChildren(), out);
        }
    }

    /** Reads a capabilities document; null when it is another document, IOException when cut off. */
    public static WmsCapabilities parse(InputStream in) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName gives the local name, so a prefixed element such as
            // wms:Layer still matches the names in create and in the root check.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the parser take the charset from the XML declaration or the
            // byte order mark.
            parser.setInput(in, null);
            int event = parser.next();
            // Passes over the events before the root element; a stream with no element stops at
            // END_DOCUMENT and yields null.
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            // WMT_MS_Capabilities (1.1) and WMS_Capabilities (1.3) both end with "Capabilities"; a
            // ServiceExceptionReport does not, so it yields null.
            if (event != XmlPullParser.START_TAG || !parser.getName().endsWith("Capabilities")) {
                return null;
            }
            WmsCapabilities caps = new WmsCapabilities();
            readElement(parser, caps);
            return caps;
        } catch (XmlPullParserException e) {
            // Malformed XML reaches the caller as an IOException, the one checked exception parse
            // declares.
            throw new IOException("Not a WMS capabilities document: " + e.getMessage(), e);
        }
    }

    /** The object an element becomes, or null for an element read as text. */
    private static StoreBase create(String name) {
        // Names in one case group share a class (Get and Post, LegendURL and LogoURL). A Layer
        // inside a Layer gets the same JournalWriter class, which builds the nesting.
        switch (name) {
            case "Service": return new ServiceInfo();
            case "Capability": return new Capability();
            case "Request": return new Request();
            case "GetCapabilities":
            case "GetMap":
            case "GetFeatureInfo": return new OperationType();
            case "DCPType": return new DcpType();
            case "HTTP": return new DcpType.Http();
            case "Get":
            case "Post": return new DcpType.HttpMethod();
            case "OnlineResource": return new OnlineResource();
            case "Exception": return new ExceptionFormats();
            case "KeywordList": return new Keywords();
            case "Layer": return new JournalWriter();
            case "Style": return new WmsLayerTitle();
            case "BoundingBox": return new BoundingBox();
            case "EX_GeographicBoundingBox":
            case "LatLonBoundingBox": return new GeographicBoundingBox();
            case "LegendURL":
            case "LogoURL": return new LegendUrl();
            case "ContactInformation": return new ContactInformation();
            case "ContactPersonPrimary": return new ContactPerson();
            case "ContactAddress": return new ContactAddress();
            case "AuthorityURL": return new Authority();
            default: return null;
        }
    }

    /** Reads the element the parser stands on into target, up to its end tag. */
    private static void readElement(XmlPullParser parser, StoreBase target) throws XmlPullParserException, IOException {
        // Attributes go in first, as strings keyed by attribute name, so put sees them before the
        // element's children.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            target.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        while (true) {
            int event = parser.next();
            // The recursion or readText reads each child element to its own end tag, so the
            // END_TAG met here is this element's own.
            if (event == XmlPullParser.END_TAG) {
                return;
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("The document ends inside an element");
            }
            // Text between the child elements of a complex element is dropped.
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            StoreBase child = create(name);
            if (child != null) {
                // The parent link is set before the child is read, and put runs only after the
                // child's end tag, so the parent receives a complete object.
                child.setParent(target);
                readElement(parser, child);
                target.put(name, child);
            } else {
                target.put(name, readText(parser));
            }
        }
    }

    /** The text of a simple element; nested elements are skipped. */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        // Depth 1 is the element already opened; nested start tags raise it, and the loop ends at
        // the matching end tag.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT && depth == 1) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("The document ends inside an element");
            }
        }
        return text.toString().trim();
    }
}
