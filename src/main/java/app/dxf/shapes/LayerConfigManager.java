/*
 * Keeps an ordered list of layer style entries, each linked to a loaded file object, and stores
 * that list as XML in the config folder. The shared instance reads the file when it is first
 * requested and passes each entry to addLayer. addLayer opens a ShapeLayer when
 * AntennaCodes.layerKind of the entry's width is 1, and a DrawingLayer when it is 2. Entries are
 * matched to their loaded objects by a case-insensitive comparison of the label with the object's
 * path or file name. Selection stores hits in ResultCache with indexes into the active entry list,
 * and later lookups use those indexes to find the layer again. Drawing rebuilds an off-screen
 * bitmap only after markDirty, then copies it to the screen and outlines the selected shapes.
 */
package app.dxf.shapes;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import app.activity.AppHelper;
import app.dxf.enums.ScaleUnit;
import app.files.Point2D;
import app.map.overlay.ScreenProjection;
import geometry.BoundingBox;
import paths.PathKey;
import paths.PathManager;
import unnamed.AntennaCodes;
import util.NumberParser;

/**
 * Combines the persisted layer order, the loaded layer objects and a cached rendering under one
 * lock, since every public instance method is synchronized on the single instance.
 */
public class LayerConfigManager {

    /**
     * The folder key that both the constructor and save use to build the path of LayerConfig.cfg.
     */
    private static final PathKey configFolder = PathKey.Folder_Config;

    /**
     * Created lazily by getInstance and never reset, so the file is loaded at most once per
     * process.
     */
    private static LayerConfigManager instance = null;

    /**
     * A snapshot of the visible and flagged layers, rebuilt by buildActiveEntries.
     * CacheRecord.layerIndex values are positions in this list, not in layers. It stays null until
     * the first rebuild.
     */
    private List<TypedName> activeEntries = null;

    /**
     * Set to false when draw begins and to true when renderToCache starts rebuilding the bitmap,
     * so after a draw it tells whether a rebuild was attempted.
     */
    protected static boolean drawing;

    /**
     * Set by markDirty and cleared only after a bitmap has been rendered successfully, so a failed
     * allocation is retried on the next draw.
     */
    private boolean needsRedraw;
    private android.graphics.Bitmap cachedBitmap;
    /**
     * Style entries in drawing order, with index 0 drawn first. The list order is the order
     * written to the file, and moveUp and moveDown reorder it.
     */
    private List<StyleSettings> layers = null;

    /**
     * Loaded objects for kind-2 entries, matched to layers by getFileName rather than by position.
     */
    private List<DrawingLayer> mapLayers = null;

    /**
     * Loaded objects for kind-1 entries, matched to layers by getPath rather than by position.
     */
    private List<ShapeLayer> dataLayers = null;

    /**
     * Protected so only getInstance, subclasses or the package create instances. Any failure to
     * build the parser or to parse the file ends loading early and leaves the manager with no
     * layers, or with those added so far.
     */
    protected LayerConfigManager() {

        needsRedraw = false;
        cachedBitmap = null;

        layers = new ArrayList<>();

        mapLayers = new ArrayList<>();

        dataLayers = new ArrayList<>();

        // Obtains the ResultCache singleton before any layers are loaded.
        ResultCache.getInstance();

        PathManager manager = PathManager.getInstance();

        String fileName = manager.getFilePath(configFolder, "LayerConfig.cfg" );

        // Load the stored layer configuration
        synchronized (this) {

            File file = new File(fileName);

            // A missing or zero-length file is treated as having no saved layers, and the
            // constructor returns with empty lists.
            if (file.exists() && file.length() != 0) {

                DocumentBuilder dBuilder;

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

                // Refuse document type declarations so no external entities are resolved
                try {
                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ignored) {
                }
                // Also keeps entity references unexpanded, which adds to the doctype refusal above
                // in case that feature is unsupported and its exception is ignored.
                dbFactory.setExpandEntityReferences(false);

                try {
                    dBuilder = dbFactory.newDocumentBuilder();
                } catch (Exception e) {
                    return;
                }

                Document doc;

                try {
                    doc = dBuilder.parse(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A file that cannot be parsed leaves all three lists empty. Nothing is
                    // written back here, so the bad file remains on disk until the next save
                    // replaces it.
                    return;
                }

                Element root = doc.getDocumentElement();

                // getElementsByTagName searches all descendants, so LayerConfigItem elements at
                // any depth under the root are loaded in document order.
                NodeList nList = root.getElementsByTagName("LayerConfigItem");

                // Removes any entries before the file's items are added, so the list mirrors the
                // file.
                layers.clear();

                for (int index = 0; index < nList.getLength(); index++) {

                    Element entry = (Element) nList.item(index);

                    // Each field is read only when its tag occurs exactly once in the item. A
                    // missing or repeated tag leaves the StyleSettings default in place.
                    StyleSettings item = new StyleSettings();

                    NodeList theList;

                    theList = entry.getElementsByTagName("DataType");
                    if( theList.getLength() == 1 ) {
                        int temp = Integer.parseInt(
                            ((Text) theList.item(0).getFirstChild())
                                .getNodeValue() );

                        // The stored number goes through AntennaCodes.toDataType and is kept in
                        // width. saveConfig writes it back through fromDataType, and layerKind
                        // later uses it to choose the layer class.
                        item.width = AntennaCodes.toDataType(temp);
                    }

                    theList = entry.getElementsByTagName("LayerPathFileName");
                    if( theList.getLength() == 1 ) {
                        Text value = (Text) theList.item(0).getFirstChild();
                        if( value != null )
                            item.label = value.getNodeValue();
                    }

                    theList = entry.getElementsByTagName("LayerName");
                    if( theList.getLength() == 1 ) {
                        Text value = (Text) theList.item(0).getFirstChild();
                        if( value != null )
                            item.description = value.getNodeValue();
                    }

                    theList = entry.getElementsByTagName("EntityType");
                    if( theList.getLength() == 1 ) {
                        int temp = Integer.parseInt(
                            ((Text) theList.item(0).getFirstChild())
                                .getNodeValue() );

                        // Maps the stored entity code to pointSize: 0 becomes 2, 1 becomes 3, 2
                        // becomes 4, and any other code becomes 1. For example, a stored 1 gives
                        // pointSize 3. addLayer may then overwrite this value with the type
                        // reported by the loaded file.
                        int size = 1;
                        switch( temp ) {case 0: size = 2; break;case 1: size = 3; break;case 2: size = 4; break;}
                        item.pointSize = size;
                    }

                    theList = entry.getElementsByTagName("Display");
                    if( theList.getLength() == 1 ) {
                        // Boolean.parseBoolean yields true only for the text "true" in any case,
                        // so any other text turns the layer off.
                        boolean state = Boolean.parseBoolean(
                            ((Text) theList.item(0).getFirstChild())
                                .getNodeValue() );

                        item.visible = state;
                    }

                    theList = entry.getElementsByTagName("BorderColor");
                    if( theList.getLength() == 1 ) {
                        int color = Integer.parseInt(
                            ((Text) theList.item(0).getFirstChild())
                                .getNodeValue() );

                        item.colorSecond = color;
                    }

                    theList = entry.getElementsByTagName("FillColor");
                    if( theList.getLength() == 1 ) {
                        int color = Integer.parseInt(
                            ((Text) theList.item(0).getFirstChild())
                                .getNodeValue() );

                        item.colorThird = color;
                    }

                    theList = entry.getElementsByTagName("DisplayLabel");
                    if( theList.getLength() == 1 ) {
                        boolean state = Boolean.parseBoolean(
                            ((Text) theList.item(0).getFirstChild())
                                .getNodeValue() );

                        item.enabled = state;
                    }

                    theList = entry.getElementsByTagName("LabelIndex");
                    if( theList.getLength() == 1 ) {
                        int size = Integer.parseInt(
                            ((Text) theList.item(0).getFirstChild())
                                .getNodeValue() );

                        item.style = size;
                    }

                    theList = entry.getElementsByTagName("LabelColor");
                    if( theList.getLength() == 1 ) {
                        int color = Integer.parseInt(
                            ((Text) theList.item(0).getFirstChild())
                                .getNodeValue() );

                        item.colorFirst = color;
                    }

                    theList = entry.getElementsByTagName("LayerSelect");
                    if( theList.getLength() == 1 ) {
                        boolean state = Boolean.parseBoolean(
                            ((Text) theList.item(0).getFirstChild())
                                .getNodeValue() );

                        item.flagged = state;
                    }

                    theList = entry.getElementsByTagName("LayerDistanceUnit");
                    if( theList.getLength() == 1 ) {
                        Text value = (Text) theList.item(0).getFirstChild();
                        // The unit index falls back to 1 and the multiplier, below, to 1.0 when
                        // passed to NumberParser. Both values are set on the entry's scaleUnit
                        // before addLayer, so a DrawingLayer opens with them.
                        int unitNum = NumberParser.parseInt( value.getNodeValue(), 1 );
                        item.scaleUnit.setUnitIndex( unitNum );
                    }

                    theList = entry.getElementsByTagName("LayerDistScaleFactor");
                    if( theList.getLength() == 1 ) {
                        Text value = (Text) theList.item(0).getFirstChild();
                        double mult = NumberParser.parseDouble( value.getNodeValue(), 1.0d );
                        item.scaleUnit.setMultiplier(mult);
                    }

                    // The lock is already held by the enclosing block and is reentrant. addLayer
                    // drops entries whose label is already loaded and those whose file fails to
                    // open, so the list in memory can be shorter than the file.
                    synchronized (this) {

                        // Passing false loads the layer without saving, so the file is not
                        // rewritten during startup.
                        addLayer(item, false);

                    }

                }

            }

        }
    }

    /**
     * Rebuilds the whole XML document from layers and overwrites the file. Entry order and field
     * names match what the constructor reads, so a save followed by a load restores the same list.
     * Any failure is printed and otherwise ignored, leaving the previous file contents or a partly
     * written file.
     */
    private synchronized void saveConfig(String fileName) {

            DocumentBuilder dBuilder;

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

            try {
                dBuilder = dbFactory.newDocumentBuilder();
            } catch (Exception e) {
                return;
            }

            Document doc = dBuilder.newDocument();

            // The root and Edition elements are written for the file format only, since the loader
            // reads nothing but the LayerConfigItem elements.
            Element rootElement = doc.createElement("LayerConfigManage");
            doc.appendChild(rootElement);

            // Version identifier

            Element edition = doc.createElement("Edition");
            rootElement.appendChild(edition);

            Element var = doc.createElement("Var");
            edition.appendChild(var);

            Text text = doc.createTextNode("1.1.0.1");
            var.appendChild(text);

            for (int index = 0; index < layers.size(); index++) {

                Element entry;

                StyleSettings item = layers.get(index);

                entry = doc.createElement("LayerConfigItem");
                rootElement.appendChild(entry);

                Element dataType = doc.createElement("DataType");
                entry.appendChild(dataType);

                Text data = doc.createTextNode(Integer.toString(AntennaCodes.fromDataType(item.width)));
                dataType.appendChild(data);

                Element pathFileName = doc.createElement("LayerPathFileName");
                entry.appendChild(pathFileName);

                Text pathData = doc.createTextNode(item.label);
                pathFileName.appendChild(pathData);

                Element layerName = doc.createElement("LayerName");
                entry.appendChild(layerName);

                Text layerData = doc.createTextNode(item.description);
                layerName.appendChild(layerData);

                Element entityType = doc.createElement("EntityType");
                entry.appendChild(entityType);

                // Written as the reverse of the loader's 0→2, 1→3, 2→4 mapping, going through
                // AntennaCodes.fromEntityType.
                int entity = AntennaCodes.fromEntityType(item.pointSize);

                Text entityData = doc.createTextNode( Integer.toString(entity));
                entityType.appendChild(entityData);

                Element displayEl = doc.createElement("Display");
                entry.appendChild(displayEl);

                Text displayData = doc.createTextNode(Boolean.toString(item.visible));
                displayEl.appendChild(displayData);

                Element borderColor = doc.createElement("BorderColor");
                entry.appendChild(borderColor);

                Text borderData = doc.createTextNode(Integer.toString(item.colorSecond));
                borderColor.appendChild(borderData);

                Element fillColor = doc.createElement("FillColor");
                entry.appendChild(fillColor);

                Text fillData = doc.createTextNode(Integer.toString(item.colorThird));
                fillColor.appendChild(fillData);

                Element displayLabel = doc.createElement("DisplayLabel");
                entry.appendChild(displayLabel);

                Text labelData = doc.createTextNode(Boolean.toString(item.enabled));
                displayLabel.appendChild(labelData);

                Element labelIndex = doc.createElement("LabelIndex");
                entry.appendChild(labelIndex);

                Text indexData = doc.createTextNode(Integer.toString(item.style));
                labelIndex.appendChild(indexData);

                Element labelColor = doc.createElement("LabelColor");
                entry.appendChild(labelColor);

                Text colorData = doc.createTextNode(Integer.toString(item.colorFirst));
                labelColor.appendChild(colorData);

                Element layerSelect = doc.createElement("LayerSelect");
                entry.appendChild(layerSelect);

                Text selectData = doc.createTextNode(Boolean.toString(item.flagged));
                layerSelect.appendChild(selectData);

                Element distanceUnit = doc.createElement("LayerDistanceUnit");
                entry.appendChild(distanceUnit);

                // The unit index and multiplier are written with String.valueOf, which the loader
                // parses back with defaults of 1 and 1.0.
                Text distData = doc.createTextNode( String.valueOf( item.scaleUnit.getUnitIndex() ) );
                distanceUnit.appendChild(distData);

                Element unitScale = doc.createElement("LayerDistScaleFactor");
                entry.appendChild(unitScale);

                Text scaleData = doc.createTextNode( String.valueOf( item.scaleUnit.getMultiplier() ) );
                unitScale.appendChild(scaleData);
            }

            try {
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                DOMSource source = new DOMSource(doc);
                // The stream is closed in the finally block even if transform throws. The
                // exception then reaches the outer catch, and copyDatabase is skipped.
                FileOutputStream out = new FileOutputStream(fileName);
                try {
                    StreamResult stream = new StreamResult( out );
                    transformer.transform(source, stream);
                } finally {
                    out.close();
                }
                // Runs only after the file was written and closed without an exception.
                AppHelper.copyDatabase(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    /**
     * Lazily creates the single manager. The method is static synchronized, so concurrent first
     * calls construct and load the file only once.
     */
    @SuppressLint("UseSparseArrays")
    public static synchronized LayerConfigManager getInstance() {

        if (instance == null) {

            instance = new LayerConfigManager();

        }

        return instance;

    }

    /**
     * Rebuilds the off-screen bitmap only when needsRedraw is set, and otherwise keeps the
     * previous image. The bitmap matches the size of the target canvas at the time of the rebuild.
     * It is not resized on later draws until markDirty is called again.
     */
    private synchronized void renderToCache(ScreenProjection m, DrawState rs) {

        if (needsRedraw) {

            // The previous bitmap is recycled before a new one is allocated, which keeps two
            // full-screen bitmaps from being held at once.
            if (cachedBitmap != null) {

                cachedBitmap.recycle();

                cachedBitmap = null;

            }

            drawing = true;
            try {
                // Create a new bitmap with current screen dimensions and transparency
                cachedBitmap = android.graphics.Bitmap.createBitmap(
                        rs.canvas.getWidth(),
                        rs.canvas.getHeight(),
                        android.graphics.Bitmap.Config.ARGB_8888
                );
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
                cachedBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                cachedBitmap = null;
            }

            // When allocation failed, cachedBitmap stays null, needsRedraw stays true, and draw
            // skips the cached image.
            if (cachedBitmap != null) {
                android.graphics.Canvas cacheCanvas = new android.graphics.Canvas(cachedBitmap);

                // Copies the state so the layers draw onto the bitmap's canvas while the caller's
                // state keeps pointing at the screen canvas. Other fields such as clipBounds refer
                // to the same objects.
                DrawState cacheRs = new DrawState(rs);
                cacheRs.canvas = cacheCanvas;

                // Layers are painted in list order, so later entries appear on top. Hidden layers,
                // entries whose loaded object is missing and kinds other than 1 and 2 are skipped.
                for (int index = 0; index < layers.size(); index++) {
                    StyleSettings layer = layers.get(index);
                    if (layer.visible) {
                        int type = AntennaCodes.layerKind(layer.width);
                        switch (type) {
                            case 1: {
                                ShapeLayer shapeLayer = findDataLayer(layer.label);
                                if (shapeLayer != null) {
                                    shapeLayer.draw(cacheRs, layer);
                                }
                            }
                            break;

                            case 2: {
                                DrawingLayer mapLayer = findMapLayer(layer.label);
                                if (mapLayer != null) {
                                    mapLayer.draw(m, cacheRs);
                                }
                            }
                            break;
                        }
                    }
                }

                needsRedraw = false;
            }
        }
    }


    /**
     * Writes the current list to LayerConfig.cfg in the config folder.
     */
    public synchronized void save() {

        PathManager manager = PathManager.getInstance();
        String fileName = manager.getFilePath(configFolder, "LayerConfig.cfg");


        saveConfig(fileName);

    }

    /**
     * Replaces the entry at index only when the new one has the same label (ignoring case), width
     * and pointSize. These are the fields that tie an entry to its loaded object, so only style
     * values can change here. On success it marks the cache dirty and saves.
     */
    public synchronized boolean updateLayer(int index, StyleSettings item) {

        if( index < 0 || index >= layers.size() )
            return false;

        StyleSettings temp = layers.get(index);

        if( temp.label.compareToIgnoreCase(item.label ) != 0 || temp.width != item.width
                || temp.pointSize != item.pointSize )
            return false;

        layers.set(index,item);

        markDirty();

        save();

        return true;

    }

    /**
     * Turns an active-entry index into the style entry with the same label. It returns null when
     * activeEntries has not been built, when the index is out of range, or when no entry has that
     * label.
     */
    private StyleSettings findActiveLayer(int activeIndex) {

        if( activeEntries == null || activeIndex < 0 || activeIndex >= activeEntries.size() )
            return null;

        String name = activeEntries.get(activeIndex).name;

        for (int index = 0; index < layers.size(); index++) {
            StyleSettings layer = layers.get(index);
            if (layer.label.compareToIgnoreCase(name) == 0)
                return layer;
        }

        return null;
    }

    /**
     * Finds the shape a selection record points to. It goes from the record's active index to the
     * style entry, then to the loaded object of that entry's kind, then looks up the record's key.
     * Kind 1 uses getDrawing and kind 2 uses getData. Any other kind, or an unknown active index,
     * returns null.
     */
    public synchronized Shape findItem(CacheRecord cache) {

        StyleSettings item = findActiveLayer(cache.layerIndex);

        if( item != null ) {

            int type = AntennaCodes.layerKind(item.width);

            switch (type) {

                case 1: {

                    ShapeLayer theLayer = findDataLayer(item.label);

                    LayerData elems = theLayer.getDrawing();

                    return elems.findShape(cache.key);

                }

                case 2: {

                    DrawingLayer theLayer = findMapLayer(item.label);

                    LayerData elems = theLayer.getData();

                    return elems.findShape(cache.key);

                }

            }

        }
        return null;
    }


    /**
     * Returns etInvalid when the record no longer resolves to a shape, otherwise the shape's own
     * type.
     */
    public synchronized Shape.ShapeType getItemState( CacheRecord cache ) {

        Shape entity = findItem(cache);

        if( entity == null )

            return Shape.ShapeType.etInvalid;

        return entity.getType();

    }

    /**
     * Matches by label ignoring case, so it finds the position of an entry with the same file even
     * if it is a different object. It returns -1 when there is none.
     */
    public synchronized int indexOf(StyleSettings item) {

        for (int index = 0; index < layers.size(); index++) {

            StyleSettings layer = layers.get(index);

            if (layer.label.compareToIgnoreCase(item.label) == 0) {

                return index;

            }

        }

        return -1;

    }

    /**
     * The index refers to activeEntries, which must already be built. The method returns the
     * description of the style entry with that active entry's label, or an empty string when no
     * entry matches.
     */
    public synchronized String getLabel(int index) {

        for (int temp = 0; temp < layers.size(); temp++) {

            StyleSettings layer = layers.get(temp);

            if (layer.label.compareToIgnoreCase(activeEntries.get(index).name) == 0) {

                return layer.description;

            }

        }

        return "";

    }

    /**
     * Resolves the record the same way findItem does and returns the shape's size(), or 0 when the
     * record cannot be resolved.
     */
    public synchronized int getItemCount(CacheRecord cache) {

        StyleSettings item = findActiveLayer(cache.layerIndex);

        if( item != null ) {

            int type = AntennaCodes.layerKind(item.width);

            Shape entity = null;

            switch (type) {

                case 1: {

                    ShapeLayer theLayer = findDataLayer(item.label);

                    LayerData elems = theLayer.getDrawing();

                    entity = elems.findShape(cache.key);

                }
                break;

                case 2: {

                    DrawingLayer theLayer = findMapLayer(item.label);

                    LayerData elems = theLayer.getData();

                    entity = elems.findShape(cache.key);

                }
                break;

            }

            if (entity != null) {

                return entity.size();

            }

        }

        return 0;
    }

    /**
     * Returns true only when the record resolves to a shape whose type is in the given list. An
     * empty list always gives false.
     */
    public synchronized boolean containsItem( CacheRecord cache, List<Shape.ShapeType> types) {

        Shape entity = findItem(cache);

        if( entity == null )

            return false;

        Shape.ShapeType temp = entity.getType();

        int found = types.indexOf(temp);

        return (found >= 0);

    }

    /**
     * Opens the file as a DrawingLayer with the given scale unit. It returns null if open reports
     * failure, and does not add the layer to any list.
     */
    public synchronized DrawingLayer createMapLayer(String fileName, ScaleUnit extra) {

        DrawingLayer theMap = new DrawingLayer();

        if( !theMap.open(fileName, extra ) )
            return null;

        return theMap;

    }

    /**
     * Loads the file as a ShapeLayer. It returns null if load fails, and does not add the layer to
     * any list.
     */
    public synchronized ShapeLayer createDataLayer(String fileName) {

        ShapeLayer shp = new ShapeLayer();

        if( !shp.load(fileName ) )
            return null;

        return shp;

    }

    /**
     * Reopens the file of the entry at index and swaps the new object into the matching slot of
     * dataLayers or mapLayers. The old object is closed only after the new one opened. If the
     * entry has no loaded object or the reopen fails, the old object stays and the result is
     * false. Success marks the cache dirty but does not save, because the entry itself is
     * unchanged.
     */
    public synchronized boolean reloadLayer( int index ) {

        boolean found = false;

        if( index >= 0 && index < layers.size() )
            found = true;
        else
            return false;

        StyleSettings item = layers.get(index);

        int temp = 0;

        int type = AntennaCodes.layerKind(item.width);

        switch (type) {

            case 1: {

                found = false;

                // temp holds the slot of the matching loaded object so the replacement keeps its
                // position.
                for (int temp2 = 0; temp2 < dataLayers.size(); temp2++) {

                    ShapeLayer theShapes = dataLayers.get(temp2);

                    if (item.label.compareToIgnoreCase(theShapes.getPath()) == 0) {

                        temp = temp2;

                        found = true;

                        break;

                    }

                }

                if (found) {

                    ShapeLayer theShapes = createDataLayer(item.label);

                    if( theShapes == null ) {
                        found = false;
                    } else {
                        dataLayers.get(temp).close();
                        dataLayers.set(temp, theShapes);
                        found = true;
                    }
                }

            }
            break;

            case 2: {

                found = false;

                for (int temp2 = 0; temp2 < mapLayers.size(); temp2++) {

                    DrawingLayer theLayer = mapLayers.get(temp2);

                    if (item.label.compareToIgnoreCase(theLayer.getFileName()) == 0) {

                        temp = temp2;

                        found = true;

                        break;

                    }

                }

                if (found) {

                    DrawingLayer tempLayer = createMapLayer(item.label, item.scaleUnit );

                    if( tempLayer == null ) {
                        found = false;
                    }

                    if( found) {
                        mapLayers.get(temp).close();
                        mapLayers.set(temp, tempLayer);
                    }

                }

            }
            break;

            // Entries of any other kind have nothing to reload.
            default:

                found = false;

        }

        if (found) {

            markDirty();

            return true;

        }

        return false;

    }

    /**
     * Hit-tests the point against each active layer and fills ResultCache with one record per hit,
     * replacing any earlier selection. Records hold the position in the freshly rebuilt
     * activeEntries, so they are valid only until that list is rebuilt. The result is true when at
     * least one hit was recorded.
     */
    public synchronized boolean fillSelection( ScreenProjection m,
                        boolean onlyClaimed, int maxCount,
                        Point2D pt, int tolerance, boolean exact ) {

        ResultCache cache = ResultCache.getInstance();

        cache.clear();

        // Rebuilding here keeps activeEntries in step with the indexes written into the records
        // below.
        activeEntries = buildActiveEntries();

        // Keeps the last found layer data when a later layer is missing
        LayerData elemList = null;

        // Counts layers that produced hits, not single hits. For example, with maxCount 2 the loop
        // stops after the second layer with hits, and a maxCount of 0 or less stops after the
        // first.
        int matches = 0;

        for (int index = 0; index < activeEntries.size(); index++) {

            TypedName item = activeEntries.get(index);

            switch (item.type) {

                case 2: {

                    // When onlyClaimed is true, type-2 entries are skipped entirely. Type-3
                    // entries still run and receive the flag in hitTestMap.
                    if( !onlyClaimed ) {

                        ShapeLayer shp = findDataLayer(item.name);

                        if (shp != null)
                            elemList = shp.getDrawing();

                        if (elemList != null) {

                            // The layer data's lock is held over both the hit test and the reading
                            // of its hits, so the hits read are the ones from this test.
                            synchronized (elemList.getLock()) {

                                if (elemList.hitTest(m, pt, tolerance, exact)) {

                                    List<Long> lst = new ArrayList<Long>();

                                    for (int temp = 0; temp < elemList.getHitCount(); temp++) {

                                        LayerData.Entry ent = elemList.getHit(temp);

                                        CacheRecord cached = new CacheRecord();

                                        cached.kind = 2;
                                        cached.layerIndex = index;
                                        cached.key = ent.key;
                                        cached.subIndex = ent.subIndex;

                                        ResultCache.getInstance().add(cached);

                                        lst.add(ent.key);

                                    }

                                    // Besides one record per hit, the cache also stores all keys
                                    // found in this layer under its active index.
                                    ResultCache.getInstance().putValues(index, lst);

                                    matches++;

                                }

                            }

                        }

                    }

                }
                break;

                case 3: {

                    // Type-3 entries are searched as map layers. This type value is the entry's
                    // width and is not the layerKind result used elsewhere.
                    DrawingLayer dmap = findMapLayer(item.name);

                    if (dmap != null)
                        elemList = dmap.getData();

                    if (elemList != null) {

                        synchronized (elemList.getLock()) {

                            if (elemList.hitTestMap(m, onlyClaimed, pt, tolerance, exact)) {

                                List<Long> lst = new ArrayList<Long>();

                                for (int temp = 0; temp < elemList.getHitCount(); temp++) {

                                    LayerData.Entry ent = elemList.getHit(temp);

                                    CacheRecord cached = new CacheRecord();

                                    cached.kind = 3;
                                    cached.layerIndex = index;
                                    cached.key = ent.key;
                                    cached.subIndex = ent.subIndex;

                                    ResultCache.getInstance().add(cached);

                                    lst.add(ent.key);

                                }

                                ResultCache.getInstance().putValues(index, lst);

                                matches++;

                            }

                        }

                    }

                }
                break;

            }

            // The limit is only checked once at least one layer matched
            if (matches > 0 && matches >= maxCount)
                break;

        }

        // Counts records across all layers, so this is true when any layer had a hit.
        return (ResultCache.getInstance().size() > 0);

    }

    /**
     * Only flags the cached bitmap for rebuilding. The rebuild happens in the next renderToCache
     * call made by draw.
     */
    public synchronized void markDirty() {

        needsRedraw = true;

    }

    /**
     * Adds the entry after loading its file, unless an entry with the same label, ignoring case,
     * already exists; in that case it returns false. The entry is appended only if the file
     * loaded. For kinds other than 1 and 2 nothing is added and the result is false. The file is
     * saved only when persist is true and the add succeeded.
     */
    public synchronized boolean addLayer(StyleSettings item, boolean persist) {

        boolean found = false;

        for (int index = 0; index < layers.size(); index++) {

            StyleSettings theItem = layers.get(index);

            if (theItem.label.compareToIgnoreCase(item.label) == 0) {

                found = true;

                break;

            }

        }

        if (!found) {

            boolean ok = false;

            int type = AntennaCodes.layerKind(item.width);

            switch (type) {

                case 1: {

                    ShapeLayer theShapes = createDataLayer(item.label);

                    if( theShapes == null )
                        ok = false;
                    else
                        ok = true;

                    if (ok) {

                        // The entry's pointSize is replaced by the shape type read from the file,
                        // so a saved value that disagrees with the file is corrected on load.
                        if( item.pointSize != theShapes.getShapeType() )
                            item.pointSize = theShapes.getShapeType();

                        dataLayers.add(theShapes);

                        layers.add(item);

                    }

                }
                break;

                case 2: {

                    DrawingLayer theMap = createMapLayer(item.label, item.scaleUnit);

                    if( theMap == null )
                        ok = false;
                    else
                        ok = true;

                    if (ok) {

                        // Map layers always get pointSize 1, whatever value was loaded or passed
                        // in.
                        item.pointSize = 1;

                        mapLayers.add(theMap);

                        layers.add(item);

                    }

                }

            }

            if (ok && persist)

                save();

            return ok;

        }

        return false;

    }

    /**
     * Case-insensitive search of the loaded map layers by file name. It returns null when none
     * matches, and fileName must not be null.
     */
    public synchronized DrawingLayer findMapLayer(String fileName) {

        for (int temp = 0; temp < mapLayers.size(); temp++) {

            DrawingLayer theMap = mapLayers.get(temp);

            if (fileName.compareToIgnoreCase(theMap.getFileName()) == 0) {

                return theMap;

            }

        }

        return null;
    }

    /**
     * Returns the entry itself rather than a copy, so changes to it are seen by the manager
     * without markDirty or save. It returns null when the index is out of range.
     */
    public synchronized StyleSettings getLayer(int index) {

        if( index < 0 || index >= layers.size() )
            return null;

        StyleSettings item = layers.get(index);

        return item;

    }

    /**
     * Returns the layers list object itself, so callers see and can change the manager's order.
     */
    public synchronized List<StyleSettings> getLayers() {

        return layers;

    }

    /**
     * Indexes the last list built by buildActiveEntries. It throws if that list has not been built
     * or the index is outside it.
     */
    public synchronized TypedName getActiveEntry(int index) {

        return activeEntries.get(index);

    }

    /**
     * Replaces activeEntries with the visible and flagged entries in layer order. Only the data
     * type from width and the label are kept. For example, with layers A (visible, flagged), B
     * (hidden, flagged) and C (visible, flagged), the list is A then C, and C gets active index 1.
     */
    public synchronized List<TypedName> buildActiveEntries() {

        activeEntries = new ArrayList<TypedName>();

        for (int index = 0; index < layers.size(); index++) {

            StyleSettings item = layers.get(index);

            if (item.visible && item.flagged) {

                TypedName actItem = new TypedName();

                actItem.type = item.width;

                actItem.name = item.label;

                activeEntries.add(actItem);

            }

        }

        return activeEntries;

    }

    public synchronized int getLayerCount() {

        return layers.size();

    }

    /**
     * Resets mbr and unions into it the extents of each visible layer whose loaded object supplies
     * bounds. It returns true when at least one union happened, so false means mbr is still in its
     * reset state.
     */
    public synchronized boolean queryLayers(BoundingBox mbr) {

        // One box is reused for every layer. Each layer's fillBounds or getExtents call writes
        // into it before the union.
        BoundingBox theBox = new BoundingBox();

        mbr.reset();

        boolean layerChosen = false;

        // Keeps its value for a visible layer whose data is not loaded
        boolean bFound = false;

        for (int index = 0; index < layers.size(); index++) {

            StyleSettings item = layers.get(index);

            if (item.visible) {

                int type = AntennaCodes.layerKind(item.width);

                switch (type) {

                    case 1: {

                        for (int temp = 0; temp < dataLayers.size(); temp++) {

                            ShapeLayer dataFile = dataLayers.get(temp);

                            if (item.label.compareToIgnoreCase(dataFile.getPath()) == 0) {

                                bFound = dataFile.fillBounds(theBox);

                                break;

                            }

                        }

                    }
                    break;

                    case 2: {

                        for (int temp = 0; temp < mapLayers.size(); temp++) {

                            DrawingLayer theMap = mapLayers.get(temp);

                            if (item.label.compareToIgnoreCase(theMap.getFileName()) == 0) {

                                bFound = theMap.getExtents(theBox);

                                break;

                            }

                        }

                    }
                    break;

                }

                if (bFound) {

                    mbr.union(theBox);

                    layerChosen = true;

                }

            }

        }

        return layerChosen;

    }

    /**
     * Case-insensitive search of the loaded data layers by path. It returns null when none
     * matches, and fileName must not be null.
     */
    public synchronized ShapeLayer findDataLayer(String fileName) {

        for (int temp = 0; temp < dataLayers.size(); temp++) {

            ShapeLayer theShapes = dataLayers.get(temp);

            if (fileName.compareToIgnoreCase(theShapes.getPath()) == 0) {

                return theShapes;

            }

        }

        return null;

    }

    /**
     * Swaps the entry with the one below it. The last entry wraps and swaps with the first: with 3
     * entries, index 2 advances to 3, found stays 0, and entries 2 and 0 trade places. A
     * single-entry list or a bad index returns false. On success it marks the cache dirty and
     * saves.
     */
    public synchronized boolean moveDown(int index) {

        if (index < 0 || index >= layers.size())

            return false;

        if (layers.size() == 1)

            return false;

        StyleSettings item = layers.get(index);

        int found = 0;

        index++;

        if (index < layers.size())

            found = index;

        // At this point index is the old index plus one, so index - 1 is the moved entry's
        // original slot.
        layers.set(index - 1, layers.get(found));

        layers.set(found, item);

        markDirty();

        save();

        return true;

    }

    /**
     * Swaps the entry with the one above it. The first entry wraps and swaps with the last: with 3
     * entries, index 0 drops to -1, found stays 2, and entries 0 and 2 trade places. A
     * single-entry list or a bad index returns false. On success it marks the cache dirty and
     * saves.
     */
    public synchronized boolean moveUp(int index) {

        if (index < 0 || index >= layers.size() )

            return false;

        if (layers.size() == 1)

            return false;

        StyleSettings item = layers.get(index);

        int found = layers.size() - 1;

        index--;

        if (index >= 0)

            found = index;

        // Swap the layers

        layers.set(index + 1, layers.get(found));

        layers.set(found, item);

        markDirty();

        save();

        return true;

    }

    /**
     * Rebuilds the cached bitmap when needed, copies it onto rs.canvas at the origin, and then
     * outlines each selected shape from type-2 active entries in red. The outline step needs
     * activeEntries from a previous selection and a non-empty ResultCache, and it does nothing
     * without them.
     */
    public synchronized void draw( ScreenProjection m, DrawState rs) {

        drawing = false;

        renderToCache(m, rs);

        // The visible area (ScreenMapConverter's two-argument rect shape), then the cached layers
        // onto the main canvas

        m.buildRectShape(rs.clipBounds, null);

        if (cachedBitmap != null) {
            rs.canvas.drawBitmap(cachedBitmap, 0, 0, new Paint());
        }

        if( activeEntries == null || activeEntries.size() < 1 )
            return;

        ResultCache rc = ResultCache.getInstance();

        if (rc.size() < 1)
            return;

        // The outline pen uses one solid style with opaque red at width 2.
        LineStyle pen = new LineStyle();

        pen.dashFlags = new int[1];
        pen.dashFlags[0] = 0;
        pen.colors = new int[1];
        pen.colors[0] = 0xFFFF0000;
        pen.widths = new int[1];
        pen.widths[0] = 2;
        pen.scale = 2;

        // Canvases narrower than 600 pixels use scale 1 instead of 2.
        if( rs.canvas.getWidth() < 600 )
            pen.scale = 1;

        LayerData elemList = null;

        for (int iRec = 0; iRec < ResultCache.getInstance().size(); iRec++) {

            CacheRecord cached = ResultCache.getInstance().get(iRec);

            // Records with kind 4 are never outlined.
            if (cached == null || cached.kind == 4)

                continue;

            // The record's layerIndex must still be a valid position in activeEntries, which holds
            // while the list is not rebuilt after fillSelection.
            if (activeEntries.get(cached.layerIndex).type == 2) {

                ShapeLayer shp = findDataLayer(activeEntries.get(cached.layerIndex).name);

                if (shp != null)
                    elemList = shp.getDrawing();

                if (elemList == null)

                    continue;

                Shape entity = elemList.findShape(cached.key);

                if (entity == null)

                    continue;

                // The shape's lock is held while its points are converted to screen coordinates.
                synchronized (entity) {

                    pen.draw(rs, entity.toFloatArray(m));

                }

            }

        }

    }

    /**
     * Removes the entry at index and closes its loaded object. If no loaded object matches, the
     * entry is still removed. An entry of any other kind is left in place and the result is false.
     * On success it marks the cache dirty and saves.
     */
    public synchronized boolean removeLayer( int index ) {

        if( index < 0 || index >= layers.size() )
            return false;

        StyleSettings item = layers.get(index);

        int found = 0;

        int type = AntennaCodes.layerKind(item.width);

        switch (type) {

            case 1: {

                for (int temp = 0; temp < dataLayers.size(); temp++) {

                    ShapeLayer theLayer = dataLayers.get(temp);

                    if (item.label.compareToIgnoreCase(theLayer.getPath()) == 0) {

                        found = temp;

                        theLayer.close();

                        dataLayers.remove(found);

                        break;

                    }

                }

            }
            break;

            case 2: {

                for (int temp = 0; temp < mapLayers.size(); temp++) {

                    DrawingLayer theLayer = mapLayers.get(temp);

                    if (item.label.compareToIgnoreCase(theLayer.getFileName()) == 0) {

                        found = temp;

                        theLayer.close();

                        mapLayers.remove(found);

                        break;

                    }

                }

            }
            break;

            default:

                return false;

        }

        // Removing the entry shifts later positions down by one. Active indexes in ResultCache are
        // not changed here.
        layers.remove(index);

        markDirty();

        save();

        return true;

    }

    /**
     * Drawing target and view settings passed to layers. renderToCache copies it to draw into the
     * bitmap instead of the screen.
     */
    public static final class DrawState {

        public Canvas canvas;
        public int width, height;
        public Rect clipBounds;
        public ScreenProjection renderer;
        public boolean hasAlpha;
        public int levelIndex;
        public boolean flipped;
        public float scale;

        public DrawState() {
            canvas = null;
            width = 0; height = 0;
            clipBounds = null;
            renderer = null;
            hasAlpha = false;
            // The level index starts at -1 and the remaining fields start empty until setTarget or
            // the caller fills them.
            levelIndex = -1;
            flipped = false;
            scale = 0;
        }

        /**
         * Takes width, height and clip bounds from the canvas at call time, so it must be called
         * again if the canvas size or clip changes.
         */
        public void setTarget(Canvas c) {
            this.canvas = c;
            this.width = c.getWidth();
            this.height = c.getHeight();
            this.clipBounds = c.getClipBounds();
        }

        /**
         * Copies each field by assignment. The canvas, clipBounds and renderer references are
         * shared with the source, so replacing canvas on the copy leaves the source untouched.
         */
        public DrawState(DrawState rs) {
            this.canvas = rs.canvas;
            this.width = rs.width;
            this.height = rs.height;
            this.clipBounds = rs.clipBounds;
            this.renderer = rs.renderer;
            this.hasAlpha = rs.hasAlpha;
            this.levelIndex = rs.levelIndex;
            this.flipped = rs.flipped;
            this.scale = rs.scale;

        }
    }

}
