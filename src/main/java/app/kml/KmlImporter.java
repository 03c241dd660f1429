/*
 * importFile parses the file with Jsoup and walks every Placemark element. Each placemark whose
 * Point coordinates give a longitude and latitude becomes a SurveyPoint that is added to
 * PointLayer, stored as station records and linked to its coordinate origin. It returns true once
 * the loop ends, even if nothing was imported. It returns false when the database is closed, the
 * path is empty or unreadable, or any exception occurs.
 */
package app.kml;

import app.activity.CoordHolder;
import app.activity.ExtendedTaskCallbacks;
import app.activity.License;

import cad.model.CadDocument;
import cad.model.Layer;
import cad.model.LayerManager;

import com.bratania.base.LongOpDialog;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.LocationSource;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.files.SqliteHelper;

import geodesy2.SettingsStore;

import java.io.File;
import java.util.List;
import java.util.Locale;


import org.jsoup.select.Selector;

import util.CoordOriginWriter;

import app.project.MainController;

import app.survey.db.PointImport;

import text.StringFormat;

import util.NumberParser;

/**
 * Imports the Placemark points of one KML file into the open project, converting each
 * longitude/latitude/altitude into project coordinates. The progress listener, if set, must also
 * implement LongOpDialog.ProgressCallback, or the cast throws.
 */
public class KmlImporter {

	/**
	 * importFile trims filePath in place, and a null path becomes "", so the caller sees the
	 * trimmed value afterwards.
	 */
	public static final class ImportSettings {
		public ExtendedTaskCallbacks progressListener;
		public String filePath;
	}
	
	private ImportSettings settings;
	private MainController app;
	private CadDocument project;
	
	public KmlImporter(ImportSettings settings) {

		this.settings = settings;

		this.app = MainController.getInstance();
		this.project = app.getSession();
		
	}	
	
	public boolean importFile() {

		// The start report is sent before any check, so a false return can follow it with no
		// progress calls.
		if(settings.progressListener != null)
			((LongOpDialog.ProgressCallback) settings.progressListener).reportStart();
		
		if(app == null || !app.isDatabaseOpen())
			return false;

        try {
			
        	settings.filePath = settings.filePath != null ? settings.filePath.trim() : "";
        	if(settings.filePath.isEmpty())
        		return false;
            
        	File file = new File(settings.filePath);
            if (file.isDirectory() || !file.exists() || !file.canRead())
            	return false;

        	SqliteHelper db = MainController.getInstance().getDatabase();
    		
        	// This local shadows the settings field: in the loop, settings is this SettingsStore
        	// and this.settings is the ImportSettings.
        	SettingsStore settings = new SettingsStore();
        	
            // Jsoup's default HTML parser lowercases tag names, which is why nodeName() is
            // compared with "folder" below.
            Document doc	=	Jsoup.parse(file, "UTF-8", file.getAbsolutePath());
            
            // Points go under the root layer's minimum id unless a folder chooses another layer.
            long rootId			= 	project.getRootLookup().getMinId();
            
            int index = 0;
            // index counts every placemark and drives progress. k counts only imported points and
            // drives default names.
            int k = 0;
            int lastProgress = 0;
            
            List<Element> inPlacemarks = (List<Element>) Selector.select("Placemark", doc);
            for(Element element : inPlacemarks) {
            	
            	if(this.settings.progressListener != null) {
            		
            		// Example: with 250 placemarks, index 5 gives 2.0, so progress 2. It is
            		// reported only when it changes, and index 0 gives 0, which is never reported.
            		double fraction = 100.0 * index / inPlacemarks.size();
            		int progress = (int)Math.floor(fraction);
            		
            		if(progress != lastProgress) {
            			((LongOpDialog.ProgressCallback) this.settings.progressListener).reportProgress(progress);
            			lastProgress = progress;
            		}

            	}
            	
            	long parentId = rootId;
            	
            	// A placemark inside a named folder goes to the layer matching that folder's name
            	if(License.isVersionAtLeast(5)) {
            		
    	            // Only the placemark's direct parent is checked, so placemarks outside a
    	            // folder element keep rootId.
    	            Element folderName, folder = element.parent();
    	            if(folder != null && folder.nodeName().equals("folder") && (folderName = Selector.selectFirst("name", folder)) != null && folderName.hasText()) {
    	            	
    	            	Layer layer;
    	
    	            	LayerManager layers = project.getRootLookup();
    	            	
    	            	// The folder's name is tried first as a layer name, then as a layer uuid.
    	            	// If neither matches, the last layer is used.
    	            	layer = layers.findByName(folderName.text());
    	            	if(layer == null) {
    		            	layer = layers.findByUuid(folderName.text());
    		            	if(layer == null) {
    		            		layer = layers.getLast();
    		            	}
    	            	}
    	            	
    	            	parentId = layer.id;
    	            	
    	            }
            	
            	}
	            
	            // The first name element anywhere inside the placemark is used, not only a direct
	            // child.
	            Element name = Selector.selectFirst("name", element);
	            
	            Element point = Selector.selectFirst("Point", element);
				if(point != null) {

		            Element coordinates =  Selector.selectFirst("coordinates", point);
					if(coordinates != null && coordinates.hasText()) {
						
			            // Only the first coordinate tuple is read, in KML order: "-3.7,40.4,650"
			            // gives longitude -3.7, latitude 40.4 and altitude 650.
			            String[] token = coordinates.text().split(",");
			            if (token.length >= 2) {
			            	
			            	double point_lon = Double.NaN;
			            	double point_lat = Double.NaN;
			            	double point_alt = Double.NaN;
			            	
			            	point_lon = NumberParser.parseDouble(token[0], Double.NaN);

			            	point_lat = NumberParser.parseDouble(token[1], Double.NaN);

			            	if(token.length >= 3) {
			            		point_alt = NumberParser.parseDouble(token[2], Double.NaN);
			            	}
			            	
			            	// A placemark skipped here still advances index but not k, so default
			            	// names stay consecutive over imported points.
			            	if(!Double.isNaN(point_lon) && !Double.isNaN(point_lat)) {
	
				            	// A missing or unparsable altitude becomes 0 rather than rejecting
				            	// the point.
				            	if(Double.isNaN(point_alt))
				            		point_alt = 0.0;
				            	
				            	// The SettingsStore is reset before each conversion, so nothing
				            	// carries over from the previous point.
				            	settings.clear();
				            	
				            	String pointName = name != null ? name.text()		: null;
				            	
				            	// The number is k+1 before k is incremented, so it counts named
				            	// points too: named, named, unnamed gives "K3". The else belongs
				            	// to the inner if.
				            	if(pointName == null || pointName.isEmpty())
									if(License.isVersionAtLeast(5))
										pointName = StringFormat.formatWithLocale(Locale.ENGLISH, "K%d", k+1);
									else
										pointName = StringFormat.formatWithLocale(Locale.ENGLISH, "KMLPt%d", k+1);

				            	String featureCode	= "";
				            	k++;
				            	
				            	SurveyPoint surveyPoint = new SurveyPoint();
				            	
				            	surveyPoint.setPointType			   		(PointType.POINT_TYPE_INPUT);
				            	surveyPoint.setLastModified			   		(0);
				            	surveyPoint.setPlaneScale			   		(0.0);
				            	surveyPoint.setPdop					   		(0.0);
				            	surveyPoint.setAntennaHeight		   		(0.0);
				            	surveyPoint.setMeasuredHeight		   		(0.0);
				            	surveyPoint.setScale				   		(0.0);
				            	surveyPoint.setSlopeDistance		   		(0.0);
				            	surveyPoint.setConversionType		   		(CoordinateConversionType.LocalCoordinateConversion);
				            	surveyPoint.setRecordSource					(LocationSource.GPS);
				            	surveyPoint.setAccuracyE					(point_lat);
				            	surveyPoint.setAccuracyN					(point_lon);
				            	surveyPoint.setAccuracyU					(point_alt);
				            	// Note the argument order: latitude before longitude, unlike the
				            	// KML tuple.
				            	CoordHolder xyh = CoordinateSystemManager.getInstance().blhToXyhResult(point_lat, point_lon, point_alt, settings);
				            	surveyPoint.setCoordEastingValue	   		(xyh.getX());
				            	surveyPoint.setEasting				   		(xyh.getY());
				            	surveyPoint.setCoordElevation	   	   		(xyh.getH());
				            	surveyPoint.setFeatureCode			   		(featureCode);
				            	surveyPoint.setPointName			   		(pointName);
				            	surveyPoint.setComment				   		("KML");
				            	surveyPoint.setDescription			   		("");
				            	surveyPoint.setParentId							(parentId);

				            	PointLayer.getInstance().addPoint(surveyPoint,  false, true);
				            	
				    			// The trimmed file path is passed as the record source. The
				    			// returned observation id is linked next.
				    			long observationId = PointImport.addStationRecordsToCurrentDb(this.settings.filePath, true, false, surveyPoint);
				    			// This runs last, after addPoint and the station records, and uses
				    			// the point's row id.
				    			CoordOriginWriter.write(db, 0, surveyPoint.getRowId(), observationId);
			            	}

			            }
					}
				}
				
				index++;
			}
			
			return true;
		}
		catch (Exception exception) {
			// Any failure, including from the layer lookup or the conversion, ends the import with
			// false. Points added before it are not removed here.
			exception.printStackTrace();
		}
		
		return false;
	}
	
}
