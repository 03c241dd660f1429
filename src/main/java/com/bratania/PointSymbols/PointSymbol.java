package com.bratania.PointSymbols;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;

import app.activity.License;
import app.activity.XmlDocumentStore;
import app.dxf.shapes.ArcShape;
import app.dxf.shapes.CircleShape;
import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.LayerData;
import app.dxf.shapes.Shape;
import app.files.IdPoint3D;
import app.files.NoiseGenerator;
import app.files.Point2D;
import app.graphics.ColorPalette;
import app.map.overlay.ScreenProjection;
import app.model2.CircleGeometry;

import cad.model.Layer;

import com.bratania.cube.config.BoundingBox;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.SourceType;

/**
 * A symbol placed on a point, with its scale, angle and offset. Type 2 owns a DXF file; other
 * types resolve the file, path and base data through the manager's list by symbolId.
 */
public class PointSymbol extends XmlDocumentStore implements Serializable
{
	/**
	 * Side to diagonal ratio of a square, e.g. size 4 gives a diagonal of about 5.66.
	 */
	static protected final double sqrt2 = Math.sqrt(2.0);//used in diagonal estimation
	
	protected transient DrawingLayer symbol = null;//symbol buffer
	protected transient Path path = null;//graphic path for symbol drawing
	static protected final SymbolListManager manager = SymbolListManager.getInstance();//reference to global Symbol Manager
	
	protected int sourceType = 1;      //Symbol place data source code (1 = unassigned, 2 = own symbol file, 6 = disabled)
	protected int symbolId = -1;       //Symbol list index (-1 = no symbol)
	protected PointSymbolData relativeData = null;//Point Symbol graphic/geometric data
	
	protected PointSymbolData absoluteData = null;//Point Symbol Absolute Data
	protected String absolutePath = null;         //Path of current Symbol DXF file
	protected String dxfFileName = null;          //Name of current DXF file
	protected double size = 0.0;                  //Symbol Size
	
	protected boolean disabled = false;//true if symbol is disabled and must not be used! 

	
	
	public PointSymbol(int sourceCode) 
	{
		super();
		this.sourceType = sourceCode;
	}
	
	
	public PointSymbol(int sourceCode, int symbolId) {
		super();
		this.sourceType = sourceCode;
		this.symbolId = symbolId;		
	}
	
	
	public PointSymbol(int sourceCode, int _symbolId, PointSymbolData data) 
	{
		super();
		this.sourceType = sourceCode;
		this.symbolId = _symbolId;
		this.relativeData = data;
	}
	
	
	/**
	 * Path and file name are kept only if sourceCode and symbolId already make this symbol valid,
	 * because both setters check validity first.
	 */
	public PointSymbol(int sourceCode, int symbolId, File symbolFile) 
	{
		super();
		this.sourceType = sourceCode;
		this.symbolId = symbolId;
		this.relativeData = new PointSymbolData(false);
		
		setAbsolutePath(symbolFile.getAbsoluteFile().getParent());
		setDxfFileName(symbolFile.getName());
	}
	
	
	
	
	public PointSymbol(int sourceType, Element er) {//constructor used in XML parsing!
		super();
		this.sourceType = sourceType;
		this.relativeData = new PointSymbolData(false);
		
		synchronized(this)
		{
			try {
				
				final String docPath = er.getOwnerDocument().getDocumentURI();
				// The folder of the XML document, URL-decoded and with "file:" removed, is taken
				// as the folder of the DXF file.
				String alternativesPath = URLDecoder.decode(new File(docPath).getParent(), "UTF-8").replace("file:", "");
				
				//reads and sets XML data 
				setSymbolId(Integer.parseInt(getTagText(er, "SymbolID"	   , String.valueOf(-1))));
				// The symbol id is set first because every setter below is a no-op unless
				// isValid(true), which needs an id other than -1. A missing SymbolID tag leaves
				// all of them unset.
				setScale(Double.parseDouble(getTagText(er, "SymbolScale"   , String.valueOf(1.0))));
				setAngle(Double.parseDouble(getTagText(er, "SymbolAngle"   , String.valueOf(0.0))));
				setPointString(getTagText(er, "SymbolPoint"   , null));
				
				setDxfFileName(getTagText(er, "SymbolName"    , null)); 
				setAbsolutePath(alternativesPath);
				
				// The setters above mark the object modified, so this is cleared after them, since
				// the values match the stored XML.
				setModified(false);
				exists();
				
			}catch(UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}catch(NullPointerException ex) {
				ex.printStackTrace();
			}
		}
	}
		
	
	/**
	 * Returns null when there is no current list or it is empty. The id is a list index below the
	 * list size.
	 */
	public static PointSymbol createRandom(int sourceType, NoiseGenerator rnd)
	{
		PointSymbol retv = null;
		SymbolList list = manager.getCurrentList();
		
		if ((list != null) && (list.size() > 0)) {
			int symbolId = (int) rnd.nextInRange(0, list.size());
			PointSymbolData symbolData = new PointSymbolData(false);				
			symbolData.scale = rnd.nextInRange(0.5, 2.0);
			symbolData.angle = (int) rnd.nextInRange(0, 360);				
			symbolData.point = new Point2D(0.0F, 0.0F); 
			retv = new PointSymbol(sourceType, symbolId, symbolData);
		}
		return retv;
	}
	
	
	
	
	public static PointSymbol fromBundle(Bundle br)
	{		
		PointSymbol retv = null;
		
		// Fields are assigned directly rather than through the setters, so data is restored even
		// when the symbol is not valid.
		if ((br != null) && br.containsKey(SOURCE_TYPE_TAG)) {
			int scrtp = br.getInt(SOURCE_TYPE_TAG);
			int srcType = 1;
			
			try {
				// toBundle stores SourceType.ordinal(sourceType). An index outside the enum keeps
				// type 1.
				srcType = SourceType.values()[scrtp];
			}catch(Exception ex) {
				//unknown index: keeps the default source type
			}
			
			retv = new PointSymbol(srcType);
			retv.symbolId     = br.getInt(POINT_SYMBOL_ID_TAG   , -1);
			retv.relativeData = PointSymbolData.fromBundle(br, RELATIVE_DATA_TAG, false);
			retv.absoluteData = PointSymbolData.fromBundle(br, ABSOLUTE_DATA_TAG, true);			
			retv.absolutePath = br.getString(ABSOLUTE_PATH_TAG, null);				
			retv.dxfFileName  = br.getString(DXF_FILE_NAME_TAG, null);
		}		
		return retv;		
	}
	
	
	/**
	 * Returns the DXF file name of this symbol or, for a reference,
	 * of the symbol taken from the symbol list
	 * @param defaultValue value returned when the symbol is not valid
	 * @return
	 */
	public synchronized String getDxfFileName(String defaultValue)
	{
		if (isValid(true)) {
			// Other types take the name from the list entry with this symbolId. If there is no
			// such entry, the default is returned.
			if (sourceType == 2) {//true symbol definition with file name!
				return dxfFileName;				
			}
			//retrieves symbol definition
			PointSymbol symb = SymbolListManager.getInstance().getSymbol(getSymbolId());
			if (symb != null) {
				return symb.dxfFileName;
			}
		} 
		
		return defaultValue;
	}
	
	
	
	/**
	 * returns base file name without extension
	 * @param defaultValue
	 * @return
	 */
	public synchronized String getDxfBaseName(String defaultValue)
	{
		String retv = null;

		if (isValid(true)) {			
			final String filenm = getDxfFileName(null);
			if (filenm != null) {
				// Cuts from the last dot: "tree.dxf" gives "tree".
				retv = (filenm.lastIndexOf(".") >= 0) ? filenm.substring(0, filenm.lastIndexOf(".")) : filenm; 
			}			
		}
		if (retv == null) {//checks default
			retv = defaultValue;
		}
		return retv;
	}
	
	
	
	
	public synchronized String getFilePath(String defaultValue)
	{
		String retv = null;
		if (isValid(true)) {
			final String path = getAbsolutePath(null);
			final String filenm = getDxfFileName(null);
			if ((path != null) && (filenm != null)) {
				retv = path + File.separator + filenm;
			}
		}

		if (retv == null) {//checks default
			retv = defaultValue;
		}
		return retv;
	}
	
	
	
	public synchronized int getSymbolId() {
		return (isValid(true)) ? symbolId : -1;
	}
	
	
	public synchronized double getSize() 
	{
		if (isValid(true)) {
			// A size of 0 or less means not yet computed. clearCache sets it back to 0.
			if (size <= 0) {
				final BoundingBox box = getBounds();
				// The larger side of the bounds: bounds 4 by 2.5 give size 4.
				size = Math.max(box.getWidth(), box.getHeight());
			}
			return size;
		}else {
			return 0.0;
		}		
	}
	
	
	public synchronized File getFile() {
		if (isValid(true)) {
			final String filename = getFilePath(null);
			return (filename != null) ? new File(filename) : null;
		}
		return null;		
	}
	
	
	public synchronized Point2D getPoint(boolean isAbsolute) {		
		if (isAbsolute) {
			return (absoluteData != null) ? absoluteData.point : PointSymbolData.zeroPoint();
		}else {
			return (relativeData != null) ? relativeData.point : PointSymbolData.zeroPoint();  
		}
	}
	
	
	public synchronized double getScale(boolean isAbsolute) {
		if (isAbsolute) {
			return (absoluteData != null) ? absoluteData.scale : 1.0;
		}else {
			return (relativeData != null) ? relativeData.scale : 1.0;  
		}
	}
	
	
	
	public synchronized int getSourceType() {
		return this.sourceType;
	}

	
	
	public synchronized PointSymbolData getAbsoluteData() {
		return absoluteData;
	}
	
	
	public synchronized PointSymbolData getRelativeData() {
		return this.relativeData;
	}
	
	
	
	
	
	
	/**
	 * clears cached data of symbol (absolute data, size, loaded symbol and path)
	 */
	public synchronized PointSymbol clearCache()
	{
		absoluteData = null;//clear absolute PointSymbol cache data!
		size = 0.0;//reset symbol size value, to be computed!
		
		if (symbol != null) {
			symbol.clear();
			symbol = null;
		}
		
		if (path != null) {
			path.reset();
			path = null;
		}
		return this;
	}
	
	
	
	/**
	 * verify Symbol Point Place "validity". A valid symbol is not disabled,
	 * its source type is neither unassigned nor disabled and it has a symbol id
	 * 
	 * @param recurse if false, symbol id -2 is not valid either
	 * @return
	 */
	public synchronized boolean isValid(boolean recurse)
	{
		// Symbol id -2 passes only when recurse is true. loadSymbol and appendToXml use false, so
		// they reject it.
		boolean retv = !disabled;//true only for valid origin type
		if (retv) {
			retv = ((sourceType != 1) && 
					(sourceType != 6) 
				   );
		}
		
		if (retv) {
			if (recurse) {
				retv = (symbolId != -1);
			}else {
				retv = ((symbolId != -1) && (symbolId != -2));
			}
		}
		return retv;
	}
	
	
	
	
	
	/**
	 * resets scale so that this Symbol size is normalized to one
	 * 
	 * @return
	 */
	public synchronized PointSymbol normalize() 
	{
		// getSymbol loads the DXF file first, so getSize can measure its bounds.
		if (isValid(true) && (getSymbol() != null)) {						
			//normalization code ...
			final double symbolSize = getSize();
			// Size 4 gives scale 0.25.
			setScale(1.0/symbolSize);			
		}else {
			Log.e("PointSymbol", "Can't normalize Symbol!");
		}		
		return this;
	}
	
	
	
	
	/**
	 * Loads Symbol from its DXF file
	 * 
	 * @return true if the symbol was loaded
	 */
	public boolean loadSymbol()
	{
		synchronized(this)
		{
			// A failed attempt leaves symbol null, so every later getSymbol call tries to load the
			// file again.
			boolean performed = isValid(false) && (getFilePath(null) != null);
			
			if (performed) {
				if (exists()) {//if found file for this PointSymbol							
					symbol = new DrawingLayer();
					if (symbol.load(getFilePath(null), null)) {
						return true;
					}
					// Errors are logged only when License.isVersionAtLeast(5).
					if (License.isVersionAtLeast(5)) {
						Log.e("PointSymbol", "Error loading Symbol from file <" + getFilePath("???") + ">");
					}
				}else {//reports error
					if (License.isVersionAtLeast(5)) {
						Log.e("PointSymbol", "Symbol file <" + getFilePath("???") + "> not exist!");
					}
				}
			}else {
				if (License.isVersionAtLeast(5)) {
					Log.e("PointSymbol", "Symbol file to load not specified!");
				}
			}
			
			symbol = null;
			return false;			
		}
	}
	
	
	
	/**
	 * Like the other setters, this does nothing on an invalid symbol, so the source type and id
	 * must be set before it.
	 */
	public synchronized PointSymbol setAbsolutePath(String apath) {
		if (isValid(true)) {
			absolutePath = apath;
		}
		return this;
	}
	
		
	public synchronized PointSymbol setAngle(double newAngle) 
	{
		if (isValid(true)) {
			if (relativeData == null) {
				relativeData = new PointSymbolData(false);
			}
			// Modified is set only when the value actually changes.
			if (relativeData.angle != newAngle) {
				relativeData.angle = newAngle;
				setModified(true);
			}		
		}
		return this;
	}
	
	
	
	
	
	public synchronized PointSymbol setDxfFileName(String fName) 
	{
		if (isValid(true)) {
			dxfFileName = fName;
		}
		return this;
	}
	
	
	/**
	 * set symbol Id (-1 to disable a PointSymbol )
	 * @param id
	 * @return
	 */
	public synchronized PointSymbol setSymbolId(int id) {
		this.symbolId = id;
		return this;
	}
	
	
	
	public synchronized PointSymbol setPoint(Point2D newPoint) 
	{
		if (isValid(true)) {
			if (relativeData == null) {
				relativeData = new PointSymbolData(false);
			}
			if (!relativeData.point.equals(newPoint)) {
				relativeData.point.copyFrom(newPoint);				
				setModified(true);
			}
		}
		return this;
	}
	
	
	
	public synchronized PointSymbol setPointString(String pointValue) 
	{
		if (isValid(true)) {
			Point2D newPnt = PointSymbolData.zeroPoint();
			
			// A null or empty string gives the zero point.
			if (pointValue != null && (!pointValue.isEmpty())) {
				newPnt.parse(pointValue);			
			}
			setPoint(newPnt);
		}
		return this;
	}
	
	
	
	public synchronized PointSymbol setScale(double newScale)
	{
		if (isValid(true)) {
			if (relativeData == null) {
				relativeData = new PointSymbolData(false);
			}
			if (relativeData.scale != newScale) {
				relativeData.scale = newScale;
				setModified(true);
			}
		}
		return this;
	}
	
	
	
	
	public synchronized PointSymbol setRelativeData(PointSymbolData data) {
		if (isValid(true)) {
			if (relativeData == null) {
				relativeData = new PointSymbolData(false);
			}
			relativeData.setFrom(data);
		}
		return this;
	}

	
	
	static private final String SOURCE_TYPE_TAG = "SOURCE_TYPE";
	static private final String POINT_SYMBOL_ID_TAG = "POINT_SYMBOL_ID";
	static private final String RELATIVE_DATA_TAG = "RELATIVE_DATA";
	static private final String ABSOLUTE_DATA_TAG = "ABSOLUTE_DATA";
	static private final String ABSOLUTE_PATH_TAG = "ABSOLUTE_PATH";
	static private final String DXF_FILE_NAME_TAG = "DXF_FILE_NAME";
	
	
	public synchronized Bundle toBundle()
	{
		Bundle retv = new Bundle();
		// fromBundle maps this ordinal back through SourceType.values(). Null path or name values
		// are stored as null.
		retv.putInt(SOURCE_TYPE_TAG, SourceType.ordinal(sourceType));
		retv.putInt(POINT_SYMBOL_ID_TAG, symbolId);
		if (relativeData != null) {
			retv.putBundle(RELATIVE_DATA_TAG, relativeData.toBundle());
		}
		if (absoluteData != null) {
			retv.putBundle(ABSOLUTE_DATA_TAG, absoluteData.toBundle());
		}
		retv.putString(ABSOLUTE_PATH_TAG, absolutePath);
		retv.putString(DXF_FILE_NAME_TAG, dxfFileName);
		return retv;
	}	
		
	
	
	
	
	/**
	 * pre-computes absolute data
	 */
	public PointSymbol initAbsoluteData(long now) 
	{
		synchronized(this)
		{
			computeAbsoluteData(now);
			
			// Takes a copy of relativeData only if computeAbsoluteData left absoluteData unset.
			synchronized(this) {//initializes absolute only if absoluteData is not already set
				if (isValid(true)) {
					if (absoluteData == null) {
						absoluteData = relativeData.copy(true);					
					}
				}
			}
		}
		return this;
	}
	
	
	
	/**
	 * Rebuilds absoluteData on every call. It starts from scale 1, angle 0 and the zero point,
	 * then folds in data in order. Relative parts multiply scale and add angle and offset: list
	 * entry scale 2, angle 30 and own scale 0.5, angle 15 give scale 1, angle 45.
	 */
	public synchronized PointSymbol computeAbsoluteData(long now)
	{
		if (isValid(true)) {
			absoluteData = new PointSymbolData(true);
			
			// A type 2 symbol is its own base, so only its relative data counts.
			if (sourceType == 2) {//this is anchor of absolute Data reference!
				absoluteData.addData(relativeData);
			}else {//collects data
				final PointSymbol anchor = manager.getSymbol(symbolId);				
				if (anchor != null) {
					absoluteData.addData(anchor.relativeData);
				}
				
				// Type 3 with now >= 0 skips the layer level. Otherwise the symbol of the layer
				// record for now is applied between the list entry and this symbol.
				if ((sourceType == 3) && (now >= 0)) {
					absoluteData.addData(relativeData);
				}else {
					final Layer layer = SymbolListManager.getRecord(now);
					if (layer != null) {
						final PointSymbol layerSymbol = layer.symbol;
						if (layerSymbol != null) {
							absoluteData.addData(layerSymbol.relativeData);
						}
					}
					absoluteData.addData(relativeData);
				}				
			}
		}	
		return this;
	}
	
	
	
	
	
	
	private static final String SYMBOL_NAME_TAG = "SymbolName";
	private static final String SYMBOL_ID_TAG = "SymbolID";
	private static final String SYMBOL_SCALE_TAG = "SymbolScale";
	private static final String SYMBOL_ANGLE_TAG = "SymbolAngle";
	private static final String SYMBOL_POINT_TAG = "SymbolPoint";
	
	
	/**
	 * appends the symbol data as XML elements under the given element
	 */
	public synchronized boolean appendToXml(Document doc, Element element)
	{
		// Only relative values are written. SymbolName is the parent element of the other four
		// tags.
		if (isValid(false)) {
			Element rot = appendTextElement(doc, element, SYMBOL_NAME_TAG   , getDxfFileName("???"));			
			if (rot != null) {
				appendTextElement(doc, rot, SYMBOL_ID_TAG   , String.valueOf(symbolId));
				appendTextElement(doc, rot, SYMBOL_SCALE_TAG   , String.valueOf(getScale(false)));
				appendTextElement(doc, rot, SYMBOL_ANGLE_TAG   , String.valueOf(getAngle(false)));
				appendTextElement(doc, rot, SYMBOL_POINT_TAG   , getPoint(false).toString());
				setModified(false);
				return true;
			}				
	 	}
		return false;
	}	
		
	
	@Override
	protected synchronized boolean parseDocument(Document document)
	{
		return false;
	}
	
	
	
	
	
	
	@Override
	protected synchronized boolean buildDocument(Document doc)
	{
		return false;
	}	
	
	
	
		
	
	
	/**
	 * creates file's graphics Path (from shapes) of the current symbol
	 * the path is used for Symbol drawing on MAPs (by copy to a temporary 
	 * path) 
	 */
	public synchronized boolean buildPath()
	{
		// Y is negated throughout because screen Y grows downward while CAD Y grows upward.
		boolean performed = isValid(true) && (getSymbol() != null);

		if (performed) {			
			path = new Path();			
			path.setFillType(Path.FillType.WINDING);
			
			LayerData ld = symbol.getData();
			// The layer data lock is held for the whole pass, so the shape list cannot change
			// while it is read.
			synchronized(ld.getLock()) 
			{				
				for(int i = 0; i < ld.size(); i++) 
				{
					Shape shp = ld.get(i);
					
					switch(shp.getType().ordinal())
					{
						case 1://point: drawn as a small square
							
							float px = (float)shp.getPoint(0).xCoord;
							float py = (float)(-shp.getPoint(0).yCoord);
							
							// Half side of the marker square, in symbol units. The draw matrix
							// scales it later.
							float dlt = 1.0f;
							
							path.moveTo(px - dlt, py - dlt);
							path.lineTo(px + dlt, py - dlt);
							path.lineTo(px + dlt, py + dlt);
							path.lineTo(px - dlt, py + dlt);
							path.lineTo(px - dlt, py - dlt);
							
							break;
							
						case 2:
						case 3:
						case 6://line shapes
							
							IdPoint3D p3[] = shp.getPoints();
							
							// A single point cannot form a line. A polygon is closed back to its
							// first point.
							if (shp.size() > 1) 
							{
								path.moveTo((float)p3[0].xCoord, (float)-p3[0].yCoord);
								
								for(int j = 1; j < p3.length; j++){									
									path.lineTo((float)p3[j].xCoord, (float)-p3[j].yCoord);	//add point				
								}
								if (shp.getType() == Shape.ShapeType.etPolygon) {
									path.lineTo((float)p3[0].xCoord, (float)-p3[0].yCoord);
								}
							}
							break;
							
						case 5://circle
							
							CircleShape cshp = (CircleShape)shp;
							
							if (cshp.size() == 2) {//center and border point only (and neither start and end)
								
								Point2D p1 = cshp.getPoint(0);
								Point2D p2 = cshp.getPoint(1);
								float dx = (float)p1.xCoord - (float)p2.xCoord;
								float dy = (float)p1.yCoord - (float)p2.yCoord;
								// Distance from the center to the border point: center (0,0) and
								// border (3,4) give radius 5.
								float radius = (float)Math.sqrt(dx * dx + dy * dy);															
								path.addCircle((float)p1.xCoord, - (float)p1.yCoord, radius, Path.Direction.CW);
							}							
							break;
							
						case 7://arc: in CAD Y axis verse is counter clockwise, since graphics Path require
							//clockwise verse, we must negate Y coordinate of plane data
							
							ArcShape ashp = (ArcShape)shp;
							
							if (ashp.size() == 3) {
								
								CircleGeometry cgm = ashp.toGeometry();
								
								if (cgm != null) {
									// Radians turn into degrees and are negated with Y, so the arc
									// runs from the negated end angle to the negated start angle.
									// Start 0 and end 90 give startAngle -90 and sweep 90.
									float startAngle = -(float)Math.toDegrees(ashp.getEndAngle());
									float sweepAngle = -(float)Math.toDegrees(ashp.getStartAngle()) - startAngle;
									float radius = ashp.getRadius();								
									RectF ovr = new RectF( (float)cgm.getX() - radius, (float)-cgm.getY() - radius, (float)cgm.getX() + radius, (float)-cgm.getY() + radius);
									path.addArc(ovr, startAngle, sweepAngle);
								}	
							}							
							break;							
					}
				}
			}
			// An empty path counts as failure and is set to null, so getPath builds it again.
			performed = !path.isEmpty();			
		}
		if (!performed) {
			path = null;
		}
		return performed;
	}
	
	
	
	
	/**
	 * Returns to source type 1 and id -1. With clearFile false, the file path and name are kept.
	 */
	public synchronized void reset(boolean clearFile) {
		clearCache();
		this.sourceType = 1;
		this.symbolId = -1;				
		this.relativeData = null;
		
		if (clearFile) {
			absolutePath = null;
			dxfFileName = null;
		}		
		setModified(true);
	}
	
	
	
	
	/**
	 * 
	 * creates a PointSymbol from an existing one
	 * @param newType source type of the new PointSymbol, it controls how the newly
	 * created PointSymbol references the Symbol File; if 0 the source type of
	 * this object will be used! 
	 * 
	 * @return
	 */
	public synchronized PointSymbol copyAs(int newType)
	{
		PointSymbol retv = null;
		
		// A newType of 0 keeps this object's own source type.
		int targetType = (newType == 0) 
				? getSourceType() : newType;
				
		retv = new PointSymbol(targetType);
		retv.copyFrom(this);
		return retv;
	}
	
	
	
	
	
	
	/**
	 * copy all values from passing object
	 * @param other
	 * @return
	 */
	public synchronized PointSymbol copyFrom(PointSymbol other)
	{
		if (other.isValid(true)) {
			PointSymbolData newData = null;
			
			if (other.getRelativeData() != null) {
				// Keeps the source's absolute flag, so setFrom and addData on the copy behave as
				// on the original.
				newData = other.getRelativeData().copy(other.getRelativeData().absolute);				
			}
			
			this.symbolId = other.getSymbolId();
			this.relativeData = newData;
			// Derived caches are dropped so they are rebuilt from the copied values.
			this.absoluteData = null;
			this.symbol = null;
			this.path = null;
			
			// Only type 2 keeps a file path and name of its own. Other types resolve both through
			// the list by symbolId.
			if (this.sourceType == 2) {//true symbol definition with file name!
				this.absolutePath = other.getAbsolutePath(null);
				this.dxfFileName = other.getDxfFileName(null);
			}else {
				this.absolutePath = null;
				this.dxfFileName = null;
			}
			
			
			setModified(true);
		}else {
			reset(true);
		}
		return this;
	}
	
	
	
	
	
	
	public synchronized PointSymbol disable(boolean touchFile) 
	{
		if (touchFile) {
			// The rename must come before reset, which clears the path and name that getFile
			// needs.
			SymbolListManager.renameToDeleted(getFile());
		}
		reset(true);
		// disabled and type 6 make isValid false, so every setter becomes a no-op. Nothing in this
		// class sets disabled back.
		disabled = true;//disable symbol, is not longer used!
		sourceType = 6;
		return this;
	}
	
	
	
	
	
	/**
	 * main draw wrapper method
	 * @param projection viewport and display projection object used to draw this component 
	 * @param state state
	 * @return
	 */
	public synchronized boolean draw(ScreenProjection projection, LayerConfigManager.DrawState state)
	{
		boolean retv = isValid(true);
		if (retv) {
			// Order: scale first, then rotation, then translation to the screen position of the
			// world origin.
			Matrix matrix = new Matrix();
			Path temp = new Path();
			Paint p = new Paint();
			
			//retrieves projection parameters
			final double ang = projection.getRotation();
			final double scl = projection.getScale();
			Point2D ofs = new Point2D();
			projection.worldToScreen(0.0, 0.0, ofs);
						
			final float scale  = (float)scl;//scale factor
			final float rotate = (float)ang;//rotation angle in degrees
			final float offsetX = (float)ofs.xCoord;
			final float offsetY = (float)ofs.yCoord;
			
			if (scale != 1.0f || scale != 1.0f) {
				matrix.postScale(scale, scale);
			}			
			if (rotate != 0) {
				matrix.postRotate(rotate);
			}			
			if ((offsetX != 0) || (offsetY != 0)) {
				matrix.postTranslate(offsetX, offsetY);
			}						
			// getPath may build the path, or point it at the list entry's path, before it is
			// transformed.
			retv = getPath(true) != null; 
			
			if (retv) {
				// The transformed copy goes into temp, so the stored path keeps symbol
				// coordinates.
				path.transform(matrix, temp);
				p.setStyle(Paint.Style.STROKE);
				
				//special color indexes are drawn in black
				if ((state.levelIndex == -1) || (state.levelIndex == 0) || (state.levelIndex == 256)) {
					p.setColor(Color.BLACK);
				}else {
					int lcol = ColorPalette.indexToArgb(state.levelIndex);
					// Indexes without a palette color are drawn in black.
					if (lcol != -1) {
						p.setColor(lcol);
					}else {
						p.setColor(Color.BLACK);
					}					
				}
				state.canvas.drawPath(temp, p);
			}							
		}
		return retv;
	}
	
	
	
	
	/**
	 * check if the correspondent DXF file exists 
	 * @return
	 */
	public synchronized boolean exists()
	{
		File f = getFile();
		return (f!= null) ? f.exists() : false;
	}
	
	
	
	
	public synchronized String getAbsolutePath(String defaultValue)
	{
		String retv = null;
		
		if (isValid(true)) {
			if (sourceType == 2) {//self path data
				retv = absolutePath;
			}else {
				final int id = getSymbolId();
				
				SymbolListManager slm = SymbolListManager.getInstance();
				PointSymbol sym = slm.getSymbol(id);
				if (sym != null) {
					retv = sym.absolutePath;
				}
			}			
		}
		return retv;
	}
	
	
	
		
	public synchronized double getAngle(boolean isAbsolute) {
		if (isAbsolute) {
			return (absoluteData != null) ? absoluteData.angle : 0.0;
		}else {
			return (relativeData != null) ? relativeData.angle : 0.0;  
		}
	}
	
	
	
	
	
	@Override
	public synchronized String toString() {
		return String.format(Locale.ENGLISH, "ID:%d (%s)", symbolId, getDxfBaseName("???"));		
	}
	
	
	
	
	/**
	 * block name: DXF base name (or "block" + id) with blanks replaced by underscores
	 * @return
	 */
	public synchronized String getBlockName()
	{
		// "Tree 1.dxf" gives "Tree_1". Without a file name, id 7 gives "block7".
		return getDxfBaseName("block" + getSymbolId()).replace(" ", "_");
	}
	

	
	/**
	 * returns boundingBox of the current buffered symbol or unit size if no symbol 
	 * could be obtained
	 * @return
	 */
	public synchronized BoundingBox getBounds()
	{
		BoundingBox bx = new BoundingBox(1);
		if (isValid(true)) {
			DrawingLayer sm = getSymbol();			
			if (sm != null) {
				LayerData data = sm.getData();				
				geometry.BoundingBox box = new geometry.BoundingBox();
				// The unit box stays when the bounds cannot be computed.
				if (data.computeBounds(box, false)) {					
					box.copyTo(bx);
				}
			}	
		} 
		return bx;
	}
	
	
	
	public synchronized double getDiagonal() {				
		// Uses the absolute scale, which is 1.0 while absoluteData is unset. Size 4 and scale 0.5
		// give about 2.83.
		return (isValid(true)) ? (getSize() * getScale(true) * sqrt2) : 0.0;
	}
	
	
	
	
	public synchronized DrawingLayer getSymbol() {
		if (symbol == null) {
			loadSymbol();
		}
		return symbol;
	}
	
	
	public synchronized Path getPath(boolean loadShapes) 
	{
		if (isValid(true)) {
			// The path is built only when missing or empty. With loadShapes false, a type 2 symbol
			// does not read its file.
			if ((path == null) || (path.isEmpty())) {
				if (getSourceType() == 2) {//self path data
					if (loadShapes) {
						buildPath();
					}else {
						path = null;
					}
				}else {					
					PointSymbol sym = SymbolListManager.getInstance().getSymbol(getSymbolId());
					if (sym != null) {
						// Non-type-2 symbols hold the list entry's Path object itself.
						path = sym.getPath(loadShapes);
					}else {
						path = null;
					}					
				}
			}	
			return path;
		}else {
			return null;
		}		
	}
}
