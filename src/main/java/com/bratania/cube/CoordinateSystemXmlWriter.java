/*
 * Adds coordinate system details to an XML file on disk, then writes the file back over itself.
 * writeCoordinateSystem first asks the CoordinateSystemManager for a ProjectSettings snapshot. It
 * then parses the file at the given path into a DOM and appends a CoordinateSystemEx element under
 * the first HEAD element. When the license check passes, that element also gets a
 * OnePtLocalization block filled from the manager's correctSettings object. The DOM is serialized
 * to the same path before AppHelper.copyDatabase is called with it, and any exception is printed
 * rather than rethrown.
 */
package com.bratania.cube;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.activity.AppHelper;
import app.activity.License;
import localization.OnePointLocalization;

public final class CoordinateSystemXmlWriter {

    private static final String[] ZERO_VALUE = {"0"};
    private static final String[] ONE_VALUE = {"1"};

    /**
     * Reads and rewrites the file at path in place, and the void return tells the caller nothing
     * about failure. The settings snapshot is taken before the file is opened, so it is built even
     * when parsing later fails.
     */
    public static void writeCoordinateSystem(String path, CoordinateSystemManager dbHandler) {
        final ProjectSettings cs = dbHandler.buildCoordinateSystem();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        // Parsed without namespaces or DTD validation, so tags are matched by their plain names
        // below.
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        try {
            // Asks the parser not to expand external general or parameter entities. A parser that
            // rejects a feature throws here and keeps its own default, and if the first call
            // throws, the second is skipped. The catch lets the write go on either way.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }

        // Declared outside the try so the finally block can reach it.
        FileInputStream in = null;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();

            in = new FileInputStream(path);
            // The whole file is loaded into a DOM here, and that DOM, not the original bytes, is
            // what gets written back.
            Document document = builder.parse(new InputSource(in));

            NodeList headElements = document.getElementsByTagName("HEAD");
            if (headElements != null) {
                // Only the first HEAD element in document order gets the new block.
                Element head = (Element) headElements.item(0);

                // A new CoordinateSystemEx is appended on every call, so running this twice on the
                // same file leaves two such children under HEAD.
                Element csEx = document.createElement("CoordinateSystemEx");
                head.appendChild(csEx);

                Element uuidEx = document.createElement("UUID");
                uuidEx.setTextContent(cs.getUuid());
                csEx.appendChild(uuidEx);

                Element originalRSUUID = document.createElement("OriginalRSUUID");
                originalRSUUID.setTextContent(cs.getSecondaryUuid());
                csEx.appendChild(originalRSUUID);

                Element country = document.createElement("Country");
                country.setTextContent(cs.getLabel());
                csEx.appendChild(country);

                Element isLocalization = document.createElement("IsLocalization");
                csEx.appendChild(isLocalization);
                // IsLocalization carries its flag as a value attribute rather than as text: "1"
                // only when getState() returns 2, and "0" for any other state.
                isLocalization.setAttribute("value",
                		cs.getState() == 2 ? "1" : "0");

                // The OnePtLocalization block is written when either license check passes;
                // otherwise CoordinateSystemEx ends with IsLocalization.
                if (License.isFullVersion() || License.isAtLeastVersion(License.versionTwo)) {
            		OnePointLocalization opl = dbHandler.correctSettings;
                    Element CXSettings = document.createElement("OnePtLocalization");
                    csEx.appendChild(CXSettings);

                    Element version = document.createElement("Version");
                    // Fixed text, not read from the settings.
                    version.setTextContent("1.0.0");
                    CXSettings.appendChild(version);
                    
                    Element use = document.createElement("Use");
                    // Each boolean in this block is written as "1" or "0" text.
                    use.setTextContent(opl.enabled ? "1" : "0");
                    CXSettings.appendChild(use);

                    Element adjustHeightsToLocal = document.createElement("AdjustHeightsToLocal");
                    adjustHeightsToLocal.setTextContent(opl.adjustLocalHeights ? "1" : "0");
                    CXSettings.appendChild(adjustHeightsToLocal);

                    Element computed = document.createElement("Computed");
                    computed.setTextContent(opl.valid ? "1" : "0");
                    CXSettings.appendChild(computed);

                    Element gblRefName = document.createElement("gblRefPointName");
                    // Two points follow, reference and direction. Each has a name and latitude,
                    // longitude and height from originGeo or dirGeo. Then come east, north and
                    // height from originEnz or dirEnz as the gbl values, and from originPt2 or
                    // dirPt2 as the lcl values.
                    gblRefName.setTextContent(opl.originName);
                    CXSettings.appendChild(gblRefName);

                    Element gblRefLat = document.createElement("gblRefPointLat");
                    // Double.toString switches to exponent form for very small or large values, so
                    // 0.0001 is written as "1.0E-4" and 10000000.0 as "1.0E7"; whatever reads this
                    // file has to accept both forms.
                    gblRefLat.setTextContent(Double.toString(opl.originGeo.latitude));
                    CXSettings.appendChild(gblRefLat);

                    Element gblRefLon = document.createElement("gblRefPointLon");
                    gblRefLon.setTextContent(Double.toString(opl.originGeo.longitude));
                    CXSettings.appendChild(gblRefLon);

                    Element gblRefH = document.createElement("gblRefPointHEll");
                    gblRefH.setTextContent(Double.toString(opl.originGeo.height));
                    CXSettings.appendChild(gblRefH);

                    Element gblRefE = document.createElement("gblRefPointE");
                    gblRefE.setTextContent(Double.toString(opl.originEnz.east));
                    CXSettings.appendChild(gblRefE);

                    Element gblRefN = document.createElement("gblRefPointN");
                    gblRefN.setTextContent(Double.toString(opl.originEnz.north));
                    CXSettings.appendChild(gblRefN);

                    Element gblRefZ = document.createElement("gblRefPointZ");
                    gblRefZ.setTextContent(Double.toString(opl.originEnz.height));
                    CXSettings.appendChild(gblRefZ);
                    
                    Element lclRefE = document.createElement("lclRefPointE");
                    lclRefE.setTextContent(Double.toString(opl.originPt2.east));
                    CXSettings.appendChild(lclRefE);
                    
                    Element lclRefN = document.createElement("lclRefPointN");
                    lclRefN.setTextContent(Double.toString(opl.originPt2.north));
                    CXSettings.appendChild(lclRefN);

                    Element lclRefZ = document.createElement("lclRefPointZ");
                    lclRefZ.setTextContent(Double.toString(opl.originPt2.height));
                    CXSettings.appendChild(lclRefZ);


                    Element gblDirName = document.createElement("gblDirPointName");
                    gblDirName.setTextContent(opl.dirName);
                    CXSettings.appendChild(gblDirName);

                    Element gblDirLat = document.createElement("gblDirPointLat");
                    gblDirLat.setTextContent(Double.toString(opl.dirGeo.latitude));
                    CXSettings.appendChild(gblDirLat);

                    Element gblDirLon = document.createElement("gblDirPointLon");
                    gblDirLon.setTextContent(Double.toString(opl.dirGeo.longitude));
                    CXSettings.appendChild(gblDirLon);

                    Element gblDirH = document.createElement("gblDirPointHEll");
                    gblDirH.setTextContent(Double.toString(opl.dirGeo.height));
                    CXSettings.appendChild(gblDirH);
                    
                    Element gblDirE = document.createElement("gblDirPointE");
                    gblDirE.setTextContent(Double.toString(opl.dirEnz.east));
                    CXSettings.appendChild(gblDirE);

                    Element gblDirN = document.createElement("gblDirPointN");
                    gblDirN.setTextContent(Double.toString(opl.dirEnz.north));
                    CXSettings.appendChild(gblDirN);

                    Element gblDirZ = document.createElement("gblDirPointZ");
                    gblDirZ.setTextContent(Double.toString(opl.dirEnz.height));
                    CXSettings.appendChild(gblDirZ);
                    
                    Element lclDirE = document.createElement("lclDirPointE");
                    lclDirE.setTextContent(Double.toString(opl.dirPt2.east));
                    CXSettings.appendChild(lclDirE);
                    
                    Element lclDirN = document.createElement("lclDirPointN");
                    lclDirN.setTextContent(Double.toString(opl.dirPt2.north));
                    CXSettings.appendChild(lclDirN);

                    Element lclDirZ = document.createElement("lclDirPointZ");
                    lclDirZ.setTextContent(Double.toString(opl.dirPt2.height));
                    CXSettings.appendChild(lclDirZ);
                    
                    Element er = document.createElement("earthRadius");
                    er.setTextContent(Double.toString(opl.earthRadius));
                    CXSettings.appendChild(er);
                    
                    Element gsf = document.createElement("gridScaleFactor");
                    gsf.setTextContent(Double.toString(opl.projectionScale));
                    CXSettings.appendChild(gsf);
                    
                    Element hcf = document.createElement("heightScaleFactor");
                    hcf.setTextContent(Double.toString(opl.heightScale));
                    CXSettings.appendChild(hcf);
                    
                    Element csf = document.createElement("combinedScaleFactor");
                    csf.setTextContent(Double.toString(opl.combinedScale));
                    CXSettings.appendChild(csf);
                    
                    Element rotAngleCW = document.createElement("rotAngleCW");
                    // rotAngle is converted from radians to degrees before writing, so a stored
                    // Math.PI / 2 comes out as about 90.
                    rotAngleCW.setTextContent(Double.toString(Math.toDegrees(opl.rotAngle)));
                    CXSettings.appendChild(rotAngleCW);
                }
            }

            // The read stream is closed before the same path is opened for writing.
            in.close();

            File outFile = new File(path);

            // A transformer made without a stylesheet copies the DOM unchanged into the output.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StreamResult result = new StreamResult(outFile);
            DOMSource source = new DOMSource(document);

            // Overwrites the file at path with the edited document.
            transformer.transform(source, result);

            // Runs only after the transform has returned, so it sees the rewritten file; it is
            // skipped when any earlier step throws.
            AppHelper.copyDatabase(path);
        } catch (Exception e) {
            // An exception stops the remaining steps and is only printed; nothing is returned or
            // rethrown.
            e.printStackTrace();
        } finally {
            // Closing a FileInputStream a second time has no effect, so on the normal path this
            // does nothing; when parsing throws, it releases the stream.
            app.files.FileUtils.closeQuietly(in);
        }
    }
}
