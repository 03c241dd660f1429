/*
 * Builds a map from region id to Drawable by reading an XML atlas whose elements carry an id and a
 * pixel rectangle, then cropping each wanted rectangle out of one shared bitmap. The constructor
 * opens the XML stream and decodes the image up front, either from app assets or from the file
 * system depending on the datasource code. load() then parses the XML into document and calls
 * parseRegions, which reads document, bitmap, ids and context. load() closes the XML stream in
 * every case, so each instance loads only once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.files.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AtlasLoader {
    public Context context;
    public Set<String> ids;
    public InputStream xmlStream;
    public InputStream imageStream;
    public Document document;
    public Bitmap bitmap;

    /**
     * Datasource 1 treats both paths as asset names and 4 treats them as file paths; any other
     * value opens nothing and leaves ids unset. For 4, the image is decoded only when the text
     * after the last dot of imagePath is png, jpg or img, so "icons.png" loads both streams while
     * "icons.webp" opens only the XML. The image stream is closed right after decoding, while the
     * XML stream stays open for load().
     */
    public AtlasLoader(Context context, String atlasPath, String imagePath, Set<String> ids, int datasource)
            throws IOException {
        this.context = context;
        if (datasource == 1) {
            this.xmlStream = context.getAssets().open(atlasPath);
            this.imageStream = context.getAssets().open(imagePath);
            this.ids = ids;
            this.bitmap = BitmapFactory.decodeStream(this.imageStream);
            this.imageStream.close();
        } else if (datasource == 4) {
            String[] split = imagePath.split("\\.");
            String extension = split[split.length - 1];
            if (extension.equals("png") || extension.equals("jpg") || extension.equals("img")) {
                this.xmlStream = new FileInputStream(atlasPath);
                this.imageStream = new FileInputStream(imagePath);
                this.ids = ids;
                this.bitmap = BitmapFactory.decodeStream(this.imageStream);
                this.imageStream.close();
            } else {
                this.xmlStream = new FileInputStream(atlasPath);
            }
        }
    }

    private Document parseXml() throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        factory = DocumentBuilderFactory.newInstance();
        // External general and parameter entities are switched off before the builder is made; a
        // parser that rejects either feature throws here, and parsing then goes on with its
        // defaults.
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // the parser does not support these features
        }
        factory.setIgnoringElementContentWhitespace(true);
        factory.setIgnoringComments(true);
        builder = factory.newDocumentBuilder();
        return builder.parse(xmlStream);
    }

    private Map<String, Drawable> parseRegions() {
        Map<String, Drawable> regions;
        // Only the first atlas element is read. Its child list also holds text nodes, which have
        // no attributes and are skipped below.
        Node atlas = document.getElementsByTagName("atlas").item(0);
        NodeList regionsList = atlas.getChildNodes();
        if (regionsList.getLength() == 0) {
            regions = new HashMap<>();
            return regions;
        }
        // Working on a copy lets each found id be removed without changing the caller's set. The
        // loop ends as soon as the copy is empty, so an empty ids set yields an empty map and a
        // repeated id later in the XML is ignored.
        Set<String> desiredRegions = new HashSet<>(this.ids);
        regions = new HashMap<>();

        for (int i = 0; i < regionsList.getLength() && !desiredRegions.isEmpty(); ++i) {
            Node child = regionsList.item(i);
            NamedNodeMap attributes = child.getAttributes();
            if (attributes != null) {
                Node idNode = attributes.getNamedItem("id");
                if (idNode != null) {
                    if (desiredRegions.contains((idNode.getNodeValue()))) {
                        Node posNode = attributes.getNamedItem("pos");
                        // pos holds four space-separated integers, read as x, y, width and height
                        // in bitmap pixels; pos="0 32 16 16" crops the 16 by 16 square whose
                        // top-left corner is at (0, 32).
                        String[] posStrings = posNode.getNodeValue().split(" ");
                        Bitmap cropped = Bitmap.createBitmap(bitmap, Integer.parseInt(posStrings[0]), Integer.parseInt(posStrings[1]), Integer.parseInt(posStrings[2]), Integer.parseInt(posStrings[3]));
                        Drawable drawable = new BitmapDrawable(context.getResources(), cropped);
                        regions.put(idNode.getNodeValue(), drawable);
                        desiredRegions.remove(idNode.getNodeValue());
                    }
                }
            }
        }
        return regions;
    }

    /**
     * Returns null when reading or parsing the XML fails, after printing and logging the
     * exception; ids absent from the atlas are simply missing from the returned map.
     */
    public Map<String, Drawable> load() {
        Map<String, Drawable> res = null;

        try
          {
            document = parseXml();
            res = parseRegions();
          }
        catch (SAXException e) {
            e.printStackTrace();
            Log.d("AtlasDebug", "" + e.toString());
          }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.d("AtlasDebug", "" + e.toString());
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.d("AtlasDebug", "" + e.toString());
        }
        finally {
            // Closing in finally releases the XML stream on success and failure alike, so a second
            // call on the same instance reads from a closed stream.
            FileUtils.closeQuietly(xmlStream);
        }
        return res;
    }
}
