/*
 * Writes geometry stored in a project's SQLite database into shapefiles, one .shp/.shx/.prj set
 * per geometry type. export picks the requested types and queries the IDs of undeleted rows for
 * each: the Point table for points, CADEntities filtered by entity type and mode otherwise. It
 * then calls exportShapefile once per ID through a shared context. exportShapefile creates the
 * file set when its path is first seen, then reopens it and writes one record per call. An empty
 * coordPrefix selects longitude, latitude and altitude output; otherwise easting, northing and
 * height are written as stored.
 */
package com.bratania.gis.exp;

import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.activity.AppHelper;
import cad.model.ArcShape;
import cad.model.CadVertex;
import cad.model.CircleTool;
import cad.model.Entity;
import cad.model.EntityCursor;
import cad.model.Polyline;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.shpfileio.ShapefileHandle;
import app.project.MainController;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import encoding.Charsets;
import app.files.FileUtils;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.gis.util.GisFeatureSets;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import text.StringFormat;

public final class ShapefileExporter {
	
	/**
	 * Per-type state passed to exportShapefile for each entity. Only entityId changes between
	 * calls. writtenFiles collects the paths created for this type, so the file set is created
	 * once and later entities only write into it.
	 */
	private static final class ShapefileExportContext {
		
		public SqliteHelper database;
		public ShapeType geometryType;
		public long entityId;
		public String outputDir;
		public String coordPrefix;
		public List<String> writtenFiles;
		
		public ShapefileExportContext() {
		}
		
	}
	
	/**
	 * Input and output of export. A typeIndex below zero exports every entry in types; otherwise
	 * only types[typeIndex]. writtenFiles receives the paths created.
	 */
	public final static class ExportParams {
		
		public SqliteHelper database;
		public List<ShapeType> types;
		public int typeIndex;
		public String outputDir;
		public String coordPrefix;
		public List<String> writtenFiles;
	}

	/**
	 * Returns false only when the database is null or closed. Query or write failures for a type
	 * are printed and that type is skipped, and the method still returns true.
	 */
	public static boolean export(ExportParams param) {

		if ((param.database == null) || !param.database.isOpen()) {
			return false;
		}

		// Reuses the caller's list but clears it, so afterwards it holds only paths from this
		// call.
		if (param.writtenFiles == null) {
			param.writtenFiles = new ArrayList<String>();
		}
		else {
			param.writtenFiles.clear();
		}
		
		ArrayList<ShapeType> usefulTypes = new ArrayList<ShapeType>();
		// Example: with three types and typeIndex 2, only the third entry is exported; with
		// typeIndex -1, all three are. An index at or past the list size throws
		// IndexOutOfBoundsException before any query runs.
		if (param.typeIndex < 0) {
			usefulTypes.addAll(param.types);
		}
		else {
			usefulTypes.add(param.types.get(param.typeIndex));
		}
		
		for (ShapeType geomType : usefulTypes) {
			
			if (!usefulTypes.contains(geomType)) {
				continue;
			}
			
			String queryStatement;
			if (geomType == ShapeType.Point) {
				
				queryStatement = "SELECT ID FROM Point WHERE DeleteSign=0;";
			}
			else { 
				
				// fillShapeType writes the entity type and mode codes into these one-element
				// arrays. A false return skips the type, so no files are made for it.
				int[] overrideEntType = new int[1];
				int[] overrideEntMode = new int[1];
				if (!GisFeatureSets.fillShapeType(geomType, overrideEntType, overrideEntMode)) {
					continue;
				}
			
			queryStatement = StringFormat.format("SELECT ID FROM CADEntities WHERE Deleted=0 AND EntType=%d AND EntMode=%d;",
					overrideEntType[0], overrideEntMode[0]);
			}
			
			Cursor exportCursor = null;
			try {

				exportCursor = param.database.rawQuery(queryStatement, null);
				
				// On a fresh cursor, isAfterLast is true only for an empty result, so a type with
				// no rows creates no context and no files.
				if (exportCursor != null && !exportCursor.isAfterLast()) {
				
					ShapefileExportContext context = new ShapefileExportContext();
					context.database = param.database;
					context.geometryType = geomType;
					context.outputDir = param.outputDir;
					context.coordPrefix = param.coordPrefix;
					// A new list per type, so the path check in exportShapefile sees only files of
					// the current type.
					context.writtenFiles = new ArrayList<String>();

					if (geomType == ShapeType.Point) {

						while (exportCursor.moveToNext()) {
							context.entityId = exportCursor.getLong(0);
							exportShapefile(context);
						}

					}
					else {

						while (exportCursor.moveToNext()) {
							context.entityId = exportCursor.getLong(0);
							exportShapefile(context);
						}
					}

					// This type's paths are added only after all of its entities have been
					// written.
					param.writtenFiles.addAll(context.writtenFiles);
				}

				// Walks the whole accumulated list, so files from earlier types are passed to
				// AppHelper.copyDatabase again on every later type.
				for (String filePath : param.writtenFiles) {
					AppHelper.copyDatabase(filePath);
				}
			}
			catch (Exception e) {
				// The exception is printed and the loop moves to the next type; paths already
				// added stay in writtenFiles.
				e.printStackTrace();
			}
			finally {
				if (exportCursor != null) {
					exportCursor.close();
				}
			}
		}
		
		return true;
	}

	/**
	 * Returns false when the geometry type has no shapefile mapping, or when deleting, creating or
	 * opening the files fails. A point row that is not found writes nothing but still returns
	 * true.
	 */
	private static boolean exportShapefile(ShapefileExportContext context) {
		
		// With a null or empty outputDir, files go beside the database. A non-empty outputDir is
		// prefixed as given, so it must end with its own separator. The name becomes
		// <dir><database name from FileUtils.removeExtension><suffix>.shp, for example
		// ..._pline.shp for ordinal 2.
		String resultPath =  (context.outputDir == null) || context.outputDir.isEmpty() ? 
				new File(context.database.getPath()).getParentFile().getAbsolutePath() + "/" : context.outputDir;
		resultPath += FileUtils.removeExtension(new File(context.database.getPath()).getName());
		
		com.bratania.shpfileio.ShapeType shpGeomType;
		// Switches on the enum ordinal, so reordering ShapeType constants changes which suffix
		// and shape type each one gets.
		switch (context.geometryType.ordinal()) {
		case 1: {
			shpGeomType = com.bratania.shpfileio.ShapeType.POINTZ;
			resultPath += "_point";
		}
			break;
		case 2: {
			shpGeomType = com.bratania.shpfileio.ShapeType.POLYLINEZ;
			resultPath += "_pline";
		}
			break;
		case 3: {
			shpGeomType = com.bratania.shpfileio.ShapeType.POLYGONZ;
			resultPath += "_pgon";
		} 
			break;
		case 4: {
			shpGeomType = com.bratania.shpfileio.ShapeType.POLYLINEZ;
			resultPath += "_arc";
		} 
			break;
		case 5: {
			shpGeomType = com.bratania.shpfileio.ShapeType.POLYGONZ;
			resultPath += "_circle";
		} 
			break;
		default:
			return false;
		}
		
		resultPath += ".shp";
		
		// dbfPath holds the .prj path; all three files share the .shp base name.
		String dbfPath = FileUtils.changeExtension(resultPath, ".prj");
		String shxPath = FileUtils.changeExtension(resultPath, ".shx");
		File shpFile = new File(resultPath);
		File dbfFile = new File(dbfPath);
		File shxFile = new File(shxPath);
		
		// The file set is created only when this path is not yet in the context's list, i.e. for
		// the first entity of a type; later entities skip straight to reopening.
		ShapefileHandle shapefile = new ShapefileHandle(1);
		if (!context.writtenFiles.contains(resultPath)) {
		
			// Leftover files from an earlier export are deleted first; a failed delete aborts this
			// entity with false.
			if (shpFile.exists() && !shpFile.delete()) {
				return false;
			}
			if (shxFile.exists() && !shxFile.delete()) {
				return false;
			}
			if (dbfFile.exists() && !dbfFile.delete()) {
				return false;
			}
			
			try {
				shapefile.create(resultPath, shpGeomType);
				// Paths are recorded right after create, so a later failure in the .prj write does
				// not cause the next entity to recreate the set.
				context.writtenFiles.add(resultPath);
				context.writtenFiles.add(shxPath);
				context.writtenFiles.add(dbfPath);
				
				// The .prj content is written only for geographic output. With a coordPrefix no
				// .prj is written, though its path is still in writtenFiles.
				if (context.coordPrefix.isEmpty()) {
					FileOutputStream fileOutput = null;
					try {
						fileOutput = new FileOutputStream(dbfPath);
						byte[] dbfContent = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]".getBytes(Charsets.TEXT);
						fileOutput.write(dbfContent);
						fileOutput.close();
						// Nulling the stream after close stops the finally block from closing it a
						// second time.
						fileOutput = null;
						AppHelper.copyDatabase(dbfPath);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						if (fileOutput != null) {
							try {
								fileOutput.close();
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		try {
			// Each entity reopens the same file, then writes its one record at index -1.
			shapefile.open(resultPath, false);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		ShapefileHandle shpSimpleObject;
		// Point branch: one Point row, looked up by entityId, becomes a single-vertex record. X
		// takes longitude or easting and Y takes latitude or northing.
		if ((shpGeomType == com.bratania.shpfileio.ShapeType.POINT) || (shpGeomType == com.bratania.shpfileio.ShapeType.POINTZ)) {
			
			Cursor geometryCursor = null;
			try {
				
				geometryCursor = context.database.rawQuery("select * from Point where DeleteSign=0 and ID=?", new String[] { String.valueOf(context.entityId) });

				// A missing or deleted row writes no record.
				if ((geometryCursor != null) && geometryCursor.moveToFirst()) {

					CursorColumns posCursor = CursorCache.getPositionCursor(geometryCursor);
					shpSimpleObject = new ShapefileHandle(2);
					if (shpSimpleObject.setShapeTypeAndAllocVertices(shpGeomType, 1)) {
						if (context.coordPrefix.isEmpty()) {
							shpSimpleObject.setVertexX(0, geometryCursor.getDouble(posCursor.longitudeColumn));
							shpSimpleObject.setVertexY(0, geometryCursor.getDouble(posCursor.latitudeColumn));
							shpSimpleObject.setVertexZ(0, geometryCursor.getDouble(posCursor.altitudeColumn));
						}
						else {
							shpSimpleObject.setVertexX(0, geometryCursor.getDouble(posCursor.eastColumn));
							shpSimpleObject.setVertexY(0, geometryCursor.getDouble(posCursor.northColumn));
							shpSimpleObject.setVertexZ(0, geometryCursor.getDouble(posCursor.heightColumn));
						}
						shapefile.writeObject(-1, shapefile.createSimpleObj(shpSimpleObject));
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (geometryCursor != null) {
					geometryCursor.close();
				}
			}
		}
		else {

			// Non-point types are read from the current session's entity by ID, not from
			// CADEntities columns.
			Entity entity = MainController.getInstance().getSession().getEntityById(context.entityId);
			shpSimpleObject = new ShapefileHandle(2);
			
			// Polylines in modes 2, 3 or 4, circles and arcs are written from a computed outline.
			// All other entities are written vertex by vertex from their stored points.
			boolean passAsPoints = false;
			if (entity instanceof Polyline) {
				Polyline polyline = (Polyline) entity;
				int mode = polyline.getMode();
				passAsPoints = (mode == 2) || (mode == 3) || (mode == 4);
			}
			else {
				passAsPoints = (entity instanceof CircleTool) || (entity instanceof ArcShape);
			}
			
			if (passAsPoints) {
				
				Point3D[] outline = null;
				if (entity instanceof Polyline) {
					outline = ((Polyline) entity).getPolygonVertices(true);
				}
				else if (entity instanceof ArcShape) {				
					outline = ((ArcShape) entity).getPolylinePoints(-1);
				}
				else if (entity instanceof CircleTool) {
					outline = ((CircleTool) entity).getOutlinePoints(-1);
				}
				// When no outline is returned, a fixed two-point outline from (-100, -100, -10) to
				// (100, 100, 10) is written instead, and it is never coordinate-converted.
				boolean isDefaultOutline = false;
				if (outline == null) {
					outline = new Point3D[] {
							new Point3D(-100.0f, -100.0f, -10.0f),
							new Point3D(100.0f, 100.0f, 10.0f)	
					};
					isDefaultOutline = true;
				}
				int vertexCount = outline.length; 
				shpSimpleObject.setShapeTypeAndAllocVertices(shpGeomType, vertexCount);
				Point3D xyh;
				// Outline points are projected x, y, h and are written unchanged when a
				// coordPrefix is set. Otherwise each is converted with y passed first, then x, and
				// written as longitude, latitude, altitude.
				if (isDefaultOutline || !context.coordPrefix.isEmpty()) {
					for (int i = 0; i < vertexCount; ++i) {
						xyh = outline[i];
						shpSimpleObject.setVertexX(i, xyh.xCoord);
						shpSimpleObject.setVertexY(i,xyh.yCoord);
						shpSimpleObject.setVertexZ(i,xyh.zCoord);
					}
				}
				else {
					// One pooled coordinate is reused for every vertex and returned to the pool
					// after the loop.
					PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
					for (int i = 0; i < vertexCount; ++i) {
						xyh = outline[i];
						CoordinateSystemManager.getInstance().convertXyhToBlh(xyh.yCoord, xyh.xCoord, xyh.zCoord, blh, null);
						double latitude = blh.getLatitude();
						double longitude = blh.getLongitude();
						double altitude = blh.getAltitude();
						shpSimpleObject.setVertexX(i, longitude);
						shpSimpleObject.setVertexY(i, latitude);
						shpSimpleObject.setVertexZ(i, altitude);
					}
					blh.recycle();
				}
			}
			else {
				
				// A closed entity gets one extra slot so its first vertex can be repeated at the
				// end. Example: a closed 4-vertex entity allocates 5 vertices, and index 4
				// receives a copy of vertex 0.
				int vertexCount = entity.getVertexCount();
				boolean needClone = entity.isClosed() ? true : false;
				shpSimpleObject.setShapeTypeAndAllocVertices(shpGeomType, vertexCount + (needClone ? 1 : 0));
				EntityCursor vertexGetter = new EntityCursor((entity), true);
				long pointRecordId = -1;
				// coordinates of the first vertex, repeated at the end of a closed shape
				double hValue = 0.0;
				double xCoord = 0.0;
				double yCoord = 0.0;
				double recordHValue = 0.0;
				double recordXCoord = 0.0;
				double recordYCoord = 0.0;
				// Stops at vertexCount or when the cursor has no more vertices, whichever comes
				// first.
				for (int i = 0 ; (i < vertexCount) && vertexGetter.hasNext(); ++i) {
					CadVertex vertex = vertexGetter.next();

					pointRecordId = vertex.getPointId();
					// a linked point record supplies the stored coordinates of the vertex
					Cursor geometryCursor = null;
					// A vertex that has a point ID takes its coordinates from that Point row. If
					// the row is missing or deleted, pointRecordId is reset to -1, so the block
					// below falls back to the vertex's own coordinates.
					if (pointRecordId >= 0) {
						
						try {
							
							geometryCursor = context.database.rawQuery(
									"select * from Point where DeleteSign=0 and ID=?", new String[] {String.valueOf(pointRecordId)});
							
							if ((geometryCursor != null) && geometryCursor.moveToFirst()) {
								
								CursorColumns posCursor = CursorCache.getPositionCursor(geometryCursor);
								if (context.coordPrefix.isEmpty()) {
									recordYCoord = geometryCursor.getDouble(posCursor.latitudeColumn);
									recordXCoord = geometryCursor.getDouble(posCursor.longitudeColumn);
									recordHValue = geometryCursor.getDouble(posCursor.altitudeColumn);
									shpSimpleObject.setVertexX(i, recordXCoord);
									shpSimpleObject.setVertexY(i, recordYCoord);
									shpSimpleObject.setVertexZ(i, recordHValue);
									// Only vertex 0 is captured for the closing repeat.
									if (i == 0) {
										yCoord = recordYCoord;
										xCoord = recordXCoord;
										hValue = recordHValue;						
									}									
								}
								else {
									recordXCoord = geometryCursor.getDouble(posCursor.eastColumn);
									recordYCoord = geometryCursor.getDouble(posCursor.northColumn);
									recordHValue = geometryCursor.getDouble(posCursor.heightColumn);
									shpSimpleObject.setVertexX(i, recordXCoord);
									shpSimpleObject.setVertexY(i, recordYCoord);
									shpSimpleObject.setVertexZ(i, recordHValue);
									if (i == 0) {
										yCoord = recordYCoord;
										xCoord = recordXCoord;
										hValue = recordHValue;						
									}									
								}
							}
							else {
								pointRecordId = -1;
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						} 
						finally {
							if (geometryCursor != null) {
								geometryCursor.close();
							}
						}
					}
					
					// Fallback for vertices without a usable Point row. It uses the vertex's own
					// easting, northing and elevation, converted to longitude, latitude and
					// altitude for geographic output.
					if (pointRecordId < 0) {
						
						if (context.coordPrefix.isEmpty()) {
							
							// Each fallback vertex obtains its own pooled coordinate and recycles
							// it before the next vertex.
							PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
							CoordinateSystemManager.getInstance().convertXyhToBlh(vertex.getNorthing(), vertex.getEasting(), vertex.getElevation(), blh, null);
							double latitude = blh.getLatitude();
							double longitude = blh.getLongitude();
							double altitude = blh.getAltitude();
							shpSimpleObject.setVertexX(i, longitude);
							shpSimpleObject.setVertexY(i, latitude);
							shpSimpleObject.setVertexZ(i, altitude);
							if (i == 0) {
								yCoord = latitude;
								xCoord = longitude;
								hValue = altitude;						
							}
							
							blh.recycle();
						}
						else {
							recordXCoord = vertex.getEasting();
							recordYCoord = vertex.getNorthing();
							recordHValue = vertex.getElevation();
							shpSimpleObject.setVertexX(i, recordXCoord);
							shpSimpleObject.setVertexY(i, recordYCoord);
							shpSimpleObject.setVertexZ(i, recordHValue);
							if (i == 0) {
								yCoord = recordYCoord;
								xCoord = recordXCoord;
								hValue = recordHValue;						
							}
						}
					}
				}
				
				// Closes the ring by writing the captured first vertex at index vertexCount, the
				// extra slot allocated above.
				if (needClone) {
					shpSimpleObject.setVertexX(vertexCount, xCoord);
					shpSimpleObject.setVertexY(vertexCount, yCoord);
					shpSimpleObject.setVertexZ(vertexCount, hValue);
				}
			}
			
			// Each non-point entity produces exactly one record, whichever path filled its
			// vertices.
			shapefile.writeObject(-1, shapefile.createSimpleObj(shpSimpleObject));
		}
		// Reached after the record attempt even if a point row was not found, so the file is
		// closed before the next entity reopens it.
		shapefile.close();
		return true;
	}
}
