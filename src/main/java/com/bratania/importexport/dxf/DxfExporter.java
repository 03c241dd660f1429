/*
 * Writes a survey project to a DXF text file. exportFile opens the output and writes the HEADER,
 * CLASSES, TABLES, BLOCKS, ENTITIES and OBJECTS sections in that order, then the end-of-file
 * marker. Point records come from a RecordCursor that is rewound with moveToFirst for each pass
 * and closed after the last one. CAD shapes come from the session document's entity table and go
 * through writeEntity to the circle, arc and polyline writers. Every writer shares one
 * DxfExportSettings for handles, unit conversion, number formatting and the version switch, and
 * queues groups that flushLines pushes to the writer exportFile creates.
 */
package com.bratania.importexport.dxf;

import android.content.Context;
import android.database.SQLException;

import app.activity.AppHelper;
import app.activity.License;
import app.files.GeoMath;
import app.files.Point3D;
import app.graphics.ThreePointCircle;
import app.project.MainController;

import cad.model.ArcShape;
import cad.model.CadDocument;
import cad.model.CadEntitiesTable;
import cad.model.CadVertex;
import cad.model.CircleTool;
import cad.model.Entity;
import cad.model.EntityCursor;
import cad.model.ImageObject;
import cad.model.Layer;
import cad.model.LayerManager;
import cad.model.PointEntity;
import cad.model.Polyline;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.PointSymbolWriter;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.base.UnitUtils;
import com.bratania.survey.record.PointRecord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import encoding.Charsets;

import text.StringFormat;

import util.ProjectionContext;

/**
 * exportFile assigns the inherited writer field at the start of each export, so the private write
 * methods only produce output while an exportFile call is running.
 */
public final class DxfExporter extends DxfWriter {

    /**
     * Source of the open database and of the CAD session; exportFile returns false at once when it
     * is null or its database is closed.
     */
    private final MainController project;

    /**
     * Only stores the controller; no file or writer is opened until exportFile runs.
     */
    public DxfExporter(Context context, MainController mainController) {
        super(context);
        this.project = mainController;
    }

    // ── CIRCLE ───────────────────────────────────────────────────────────────

    private void writeCircle(final CircleTool circle, final Layer layer, final DxfExportSettings settings) {
        // Fewer than two defining vertices give no circle, so nothing is written for the entity.
        final int vertexCount = circle.getVertexCount();
        if (vertexCount < 2) return;

        // Only the first two or three vertices are read; any further vertices of the circle tool
        // are ignored.
        final EntityCursor cur = new EntityCursor(circle, true);
        final Point3D p1 = cur.next().positionOrCopy(true);
        final Point3D p2 = cur.next().positionOrCopy(true);

        final ThreePointCircle tpc = new ThreePointCircle();
        double z;
        // With two vertices the first is the center and the second a point on the rim, so the
        // radius is their plan distance, e.g. p1=(0,0,2) and p2=(3,4,4) give r=5 and z=3.
        if (vertexCount == 2) {
            z = (p1.zCoord + p2.zCoord) * 0.5;
            final double r = p1.distanceTo2D(p2);
            tpc.setCenter(p1.xCoord, p1.yCoord, r);
        } else {
            // With three or more vertices the circle goes through the first three, and its
            // elevation is their mean height.
            final Point3D p3 = cur.next().positionOrCopy(true);
            z = (p1.zCoord + p2.zCoord + p3.zCoord) / 3.0;
            tpc.setThreePoints(p1, p2, p3);
        }
        // tpc.valid is false when the fit fails, and then no CIRCLE record is started, so the
        // output never holds a half-written entity.
        if (!tpc.valid) return;

        // Flattening happens after the center and radius are fitted, so only the written elevation
        // changes, not the plan geometry.
        if (settings.force2D) z = 0;

        // Standard DXF group codes follow: 0 is the entity type, 5 the handle, 330 the owner, 100
        // a subclass marker, 8 the layer, 6 the line type and 62 the color.
        writeGroup(0, "CIRCLE");
        // Handle, owner and subclass groups are written only when the settings report version 10
        // or later; below that the entity carries layer, style and geometry alone.
        if (settings.isVersionAtLeast(10)) {
            writeGroup(5, settings.nextHandle());
            writeGroup(330, settings.handleFor("Model_Space"));
            writeGroup(100, "AcDbEntity");
        }
        writeGroup(8, sanitizeName(layer.name));
        // A null name (line type id -1) means no group 6, so the circle takes its layer's line
        // type.
        final String lt = lineTypeName(circle.getLineTypeId());
        if (lt != null) writeGroup(6, lt);
        final int color = circle.getColorId();
        // 0 = BYBLOCK, 256 = BYLAYER
        if (color != 0 && color != 256)
            writeGroup(62, String.valueOf(color));
        if (settings.isVersionAtLeast(10)) writeGroup(100, "AcDbCircle");
        // Group 10/20/30 is the center and 40 the radius, each formatted by settings.formatLength
        // with 5 as its digits argument.
        writeGroup(10, settings.formatLength(tpc.center.xCoord, 5));
        writeGroup(20, settings.formatLength(tpc.center.yCoord, 5));
        writeGroup(30, settings.formatLength(z,                  5));
        writeGroup(40, settings.formatLength(tpc.radius,         5));

        this.flushLines();
    }

    // ── Entity dispatch ───────────────────────────────────────────────────────

    private void writeEntity(final Entity entity, final Layer layer, final DxfExportSettings settings) {
        // Any exception from a writer is rethrown unchecked, so exportFile's loop catches it,
        // stops the export and returns false.
        try {
            // Hidden-layer entities are dropped only when the settings ask for it; otherwise
            // visibility has no effect on output.
            if (settings.exportDontExportHiddenEntities && !entity.isLayerVisible())
                return;

            // The type code selects the concrete class the entity is cast to; codes outside 1 to 5
            // write nothing and only flush.
            switch (entity.getType()) {
                case 1 :
                    // point entities produce no output here
                    final PointEntity pointEntity = (PointEntity) entity;
                    break;
                case 2 :
                    final Polyline pline = (Polyline) entity;
                    // When hasVertices is false the whole polyline is written once with run index
                    // -1; otherwise each vertex run becomes its own POLYLINE record, so one entity
                    // with three runs yields three records.
                    if (!pline.hasVertices()) {
                        writePolyline(pline, layer, settings, -1, null);
                    } else {
                        final List<Polyline.VertexRun> runs = pline.getRuns();
                        for (int runIdx = 0; runIdx < runs.size(); runIdx++) {
                            writePolyline(pline, layer, settings, runIdx, runs);
                        }
                    }
                    break;
                case 3 :
                    writeCircle((CircleTool) entity, layer, settings);
                    break;
                case 4 :
                    writeArc((ArcShape) entity, layer, settings);
                    break;
                case 5 :
                    // image entities produce no output here
                    final ImageObject imageObject = (ImageObject) entity;
                    break;
            }
            // Flushing after every entity keeps the pending group count small between entities.
            this.flushLines();
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    // ── POLYLINE ─────────────────────────────────────────────────────────────

    private void writePolyline(final Polyline pline, final Layer layer,
            final DxfExportSettings settings,
            final int runIndex, final List<Polyline.VertexRun> runs) {
        final int vertexCount = pline.getVertexCount();
        final int polyMode = pline.getMode();
        // A polyline with fewer vertices than segments writes nothing, not even the POLYLINE
        // header.
        if (vertexCount < pline.getSegmentCount()) return;

        final boolean closed = pline.isClosed();

        writeGroup(0, "POLYLINE");
        // vertices and SEQEND reference the model space block as owner
        String ownerHandle;
        if (settings.isVersionAtLeast(10)) {
            writeGroup(5, settings.nextHandle());
            ownerHandle = settings.handleFor("Model_Space");
            writeGroup(330, ownerHandle);
            writeGroup(100, "AcDbEntity");
        } else {
            ownerHandle = "";
        }
        writeGroup(8, sanitizeName(layer.name));
        final String lt = lineTypeName(pline.getLineTypeId());
        if (lt != null) writeGroup(6, lt);
        final int color = pline.getColorId();
        if (color != 0 && color != 256)
            writeGroup(62, String.valueOf(color));
        if (settings.isVersionAtLeast(10)) writeGroup(100, "AcDb3dPolyline");
        // Group 66 set to 1 says vertex records follow, and the header point after it is the
        // origin converted to drawing units.
        writeGroupInt(66, 1);
        writeLines(formatPoint(settings.toDrawingUnits(0.0), settings.toDrawingUnits(0.0), settings.toDrawingUnits(0.0)));
        // Bit 8 marks a 3D polyline and bit 1 a closed one, so a closed 3D polyline gets 9 and a
        // closed polyline under force2D gets 1.
        int flags = settings.force2D ? 0 : 8;
        if (closed) flags |= 1;
        writeGroupInt(70, flags);

        // Flag 32 marks each vertex as a 3D polyline vertex; it is dropped together with bit 8
        // under force2D so header and vertices agree.
        final int vertexFlags = settings.force2D ? 0 : 32;

        // Modes 2, 3 and 4 take their vertices from getPolygonVertices and not from the entity
        // cursor.
        if (polyMode == 2 || polyMode == 3 || polyMode == 4) {
            final Point3D[] pts = pline.getPolygonVertices(true);
            final Point3D[] ptsToWrite;
            // When no polygon vertices are returned, two fixed corner points are written so the
            // POLYLINE still has vertices before its SEQEND.
            if (pts == null) {
                ptsToWrite = new Point3D[2];
                ptsToWrite[0] = new Point3D(-100.0F, -100.0F, -10.0F);
                ptsToWrite[1] = new Point3D( 100.0F,  100.0F,  10.0F);
            } else {
                ptsToWrite = pts;
            }
            for (final Point3D p : ptsToWrite) {
                final double x = p.xCoord, y = p.yCoord;
                final double z = !settings.force2D ? p.zCoord : 0.0;
                writeGroup(0, "VERTEX");
                if (settings.isVersionAtLeast(10)) {
                    writeGroup(5, settings.nextHandle());
                    writeGroup(330, ownerHandle);
                    writeGroup(100, "AcDbEntity");
                }
                writeGroup(8, sanitizeName(layer.name));
                if (settings.isVersionAtLeast(10)) {
                    writeGroup(100, "AcDbVertex");
                    writeGroup(100, "AcDb3dPolylineVertex");
                }
                writeGroup(10, settings.formatLength(x, 5));
                writeGroup(20, settings.formatLength(y, 5));
                writeGroup(30, settings.formatLength(z, 5));
                writeGroupInt(70, vertexFlags);
                // Pending groups are flushed when lineCount passes 64, which bounds the queue on
                // long polylines.
                if (this.lineCount > 64) this.flushLines();
            }
        } else {
            final EntityCursor cur = new EntityCursor(pline, true);
            // Without runs the cursor is walked to its end and every vertex is written, with
            // elevation zeroed under force2D.
            if (!pline.hasVertices()) {
                while (cur.hasNext()) {
                    final CadVertex vertex = cur.next();
                    final double x = vertex.getEasting(), y = vertex.getNorthing();
                    final double z = settings.force2D ? 0.0 : vertex.getElevation();
                    writeGroup(0, "VERTEX");
                    if (settings.isVersionAtLeast(10)) {
                        writeGroup(5, settings.nextHandle());
                        writeGroup(330, ownerHandle);
                        writeGroup(100, "AcDbEntity");
                    }
                    writeGroup(8, sanitizeName(layer.name));
                    if (settings.isVersionAtLeast(10)) {
                        writeGroup(100, "AcDbVertex");
                        writeGroup(100, "AcDb3dPolylineVertex");
                    }
                    writeGroup(10, settings.formatLength(x, 5));
                    writeGroup(20, settings.formatLength(y, 5));
                    writeGroup(30, settings.formatLength(z, 5));
                    writeGroupInt(70, vertexFlags);
                    if (this.lineCount > 64) this.flushLines();
                }
            } else {
                // Only the vertices of the requested run are written: the first is found by
                // seeking to run.start, the rest by stepping the same cursor.
                final Polyline.VertexRun run = runs.get(runIndex);
                int count = run.count;
                // For a closed polyline the run's last vertex is left out, and bit 1 of group 70
                // tells the reader to join the ends.
                if (closed) count--;
                for (int j = 0; j < count; j++) {
                    final CadVertex vertex;
                    // E.g. run.start=4 and count=5 on a closed polyline seeks to vertex 4 and
                    // steps three more times, writing at most four vertices.
                    if (j == 0) vertex = cur.seek(run.start);
                    else vertex = cur.next();
                    // A missing vertex is skipped but still uses up one step of the loop, so the
                    // run ends with fewer VERTEX records.
                    if (vertex == null) continue;
                    final double x = vertex.getEasting(), y = vertex.getNorthing();
                    final double z = (!settings.force2D ? vertex.getElevation() : 0.0);
                    writeGroup(0, "VERTEX");
                    if (settings.isVersionAtLeast(10)) {
                        writeGroup(5, settings.nextHandle());
                        writeGroup(330, ownerHandle);
                        writeGroup(100, "AcDbEntity");
                    }
                    writeGroup(8, sanitizeName(layer.name));
                    if (settings.isVersionAtLeast(10)) {
                        writeGroup(100, "AcDbVertex");
                        writeGroup(100, "AcDb3dPolylineVertex");
                    }
                    writeGroup(10, settings.formatLength(x, 5));
                    writeGroup(20, settings.formatLength(y, 5));
                    writeGroup(30, settings.formatLength(z, 5));
                    writeGroupInt(70, vertexFlags);
                    if (this.lineCount > 64) this.flushLines();
                }
            }
        }

        // SEQEND ends the vertex list; from version 10 on it also gets a handle, the same owner
        // and layer 0.
        writeGroup(0, "SEQEND");
        if (settings.isVersionAtLeast(10)) {
            writeGroup(5, settings.nextHandle());
            writeGroup(330, ownerHandle);
            writeGroup(100, "AcDbEntity");
            writeGroup(8, "0");
        }
        this.flushLines();
    }

    // ── BLOCKS / ATTRIB ───────────────────────────────────────────────────────

    private void writeBlocks(final RecordCursor cursor, final ProjectionContext ctx) {
        // An empty cursor writes no blocks; the cursor is left wherever moveToFirst put it.
        if (!cursor.moveToFirst()) return;

        // One block per point record, named Pt_Sy_ followed by the point id; records that read as
        // null are skipped but the cursor still advances.
        while (cursor.hasCurrent()) {
            final PointRecord point = cursor.readRecord();
            if (point != null) {
                final long layerId = point.layerId;
                // With no layer lookup or an unknown layer id the block and its contents go on
                // layer 0.
                final Layer layer = (ctx.layers != null ? ((LayerManager) ctx.layers).findById(layerId) : null);
                final String layerName = (layer != null ? sanitizeName(layer.name) : "0");

                // The block record handle comes from the same key writeBlockRecords uses, so each
                // BLOCK's owner group points at the BLOCK_RECORD written for that point.
                final String ptBlockRecordHandle = ((DxfExportSettings) ctx.settings).handleFor("BLKREC_P_S_" + point.id);
                final String blockHandle = ((DxfExportSettings) ctx.settings).nextHandle();

                writeGroup(0, "BLOCK");
                if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                    writeGroup(5, blockHandle);
                    writeGroup(330, ptBlockRecordHandle);
                    writeGroup(100, "AcDbEntity");
                }
                writeGroup(8, layerName);
                if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                    writeGroup(100, "AcDbBlockBegin");
                }
                // The base point is the origin, so texts and symbols inside the block are placed
                // relative to the point where the block is inserted.
                writeGroup(2, "Pt_Sy_" + point.id);
                writeGroupInt(70, 0);
                writeGroup(10, "0.0");
                writeGroup(20, "0.0");
                writeGroup(30, "0.0");
                writeGroup(3, "");
                writeGroup(1, "");
                if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                    writeGroup(4, "PtTxtAndSym");
                }

                PointSymbol symbol = null;

                // A symbol is used only when symbols are exported as blocks and a current symbol
                // list exists; the point's own symbol wins over its layer's.
                if (((DxfExportSettings) ctx.settings).exportPtSymbolsAsBlocks && SymbolListManager.getInstance().getCurrentList() != null) {
                    symbol = point.symbol;
                    if (symbol != null && symbol.isValid(false)) {
                        // The point's symbol is initialised with -1 and the layer's symbol with
                        // the layer id, before the symbol writer adds its reference.
                        symbol.initAbsoluteData(-1L);
                    } else {
                        symbol = null;
                    }

                    if (symbol == null && layer != null) {
                        final PointSymbol layerSymbol = layer.symbol;
                        if (layerSymbol != null && layerSymbol.isValid(false)) {
                            symbol = layer.symbol;
                            symbol.initAbsoluteData(layerId);
                        }
                    }

                    if (symbol != null) {
                        ((PointSymbolWriter) ctx.symbolWriter).writeBlockReference(point, symbol, layerName, ((DxfExportSettings) ctx.settings), true);
                    }
                }

                // Without a usable symbol the block gets a plain POINT at its origin, so every
                // block still has geometry.
                if (symbol == null) {
                    final String pointString = formatPoint(((DxfExportSettings) ctx.settings).toDrawingUnits(0.0), ((DxfExportSettings) ctx.settings).toDrawingUnits(0.0), ((DxfExportSettings) ctx.settings).toDrawingUnits(0.0));
                    writeGroup(0, "POINT");
                    if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                        writeGroup(5, ((DxfExportSettings) ctx.settings).nextHandle());
                        writeGroup(100, "AcDbEntity");
                    }
                    writeGroup(8, layerName);
                    writeGroup(6, "CONTINUOUS");
                    if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                        writeGroup(100, "AcDbPoint");
                    }
                    writeLines(new String[] { pointString });
                }
                this.flushLines();

                // With attributes off, the texts are written as TEXT entities at the block origin
                // owned by this block's handle; with attributes on, an ATTDEF is written per
                // enabled field, and with none enabled the block holds no text.
                if (!((DxfExportSettings) ctx.settings).exportPtTextsAsAttributes) {
                    writeText(point, 0.0, ctx, true, blockHandle);
                } else if (((DxfExportSettings) ctx.settings).exportPtNames || ((DxfExportSettings) ctx.settings).exportPtCodes || ((DxfExportSettings) ctx.settings).exportPtHeights) {
                    // textOrder stacks the attribute definitions downward, one line per field that
                    // is switched on.
                    int textOrder = 1;
                    if (((DxfExportSettings) ctx.settings).exportPtNames) {
                        writeGroup(0, "ATTDEF");
                        if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                            writeGroup(5, ((DxfExportSettings) ctx.settings).nextHandle());
                            writeGroup(330, ptBlockRecordHandle);
                            writeGroup(100, "AcDbEntity");
                        }
                        writeGroup(8, ((DxfExportSettings) ctx.settings).layerNameForPtNames);
                        if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                            writeGroup(100, "AcDbText");
                        }
                        // The insertion point is offset 0.1 text heights right and textOrder times
                        // 1.1 text heights down; with textSize 2 the names ATTDEF sits at (0.2,
                        // -2.2).
                        writeGroup(10, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 + ((DxfExportSettings) ctx.settings).textSize * 0.1));
                        writeGroup(20, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 - (textOrder) * ((DxfExportSettings) ctx.settings).textSize * 1.1));
                        writeGroup(30, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0));
                        writeGroup(40, ((DxfExportSettings) ctx.settings).formatCoordinate(((DxfExportSettings) ctx.settings).textSize));
                        writeGroup(1, "");
                        writeGroup(7, "STANDARD");
                        writeGroup(11, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 + ((DxfExportSettings) ctx.settings).textSize * 0.1));
                        // Group 11/21/31 is the second alignment point, at (textOrder+1) text
                        // heights down; with textSize 2 the names ATTDEF gets (0.2, -4.0).
                        writeGroup(21, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 - (textOrder + 1) * ((DxfExportSettings) ctx.settings).textSize));
                        writeGroup(31, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0));
                        if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                            writeGroup(100, "AcDbAttributeDefinition");
                        }
                        // Prompt (3) and tag (2) are both NAME, and 70 set to 0 leaves the
                        // attribute with no special flags.
                        writeGroup(3, "NAME");
                        writeGroup(2, "NAME");
                        writeGroupInt(70, 0);
                        textOrder++;
                    }

                    if (((DxfExportSettings) ctx.settings).exportPtCodes) {
                        writeGroup(0, "ATTDEF");
                        if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                            writeGroup(5, ((DxfExportSettings) ctx.settings).nextHandle());
                            writeGroup(330, ptBlockRecordHandle);
                            writeGroup(100, "AcDbEntity");
                        }
                        writeGroup(8, ((DxfExportSettings) ctx.settings).layerNameForPtCodes);
                        if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                            writeGroup(100, "AcDbText");
                        }
                        // Same layout as the name definition, one line lower when names are also
                        // exported; with textSize 2 and both on it sits at (0.2, -4.4).
                        writeGroup(10, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 + ((DxfExportSettings) ctx.settings).textSize * 0.1));
                        writeGroup(20, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 - (textOrder) * ((DxfExportSettings) ctx.settings).textSize * 1.1));
                        writeGroup(30, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0));
                        writeGroup(40, ((DxfExportSettings) ctx.settings).formatCoordinate(((DxfExportSettings) ctx.settings).textSize));
                        writeGroup(1, "");
                        writeGroup(7, "STANDARD");
                        writeGroup(11, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 + ((DxfExportSettings) ctx.settings).textSize * 0.1));
                        writeGroup(21, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 - (textOrder + 1) * ((DxfExportSettings) ctx.settings).textSize));
                        writeGroup(31, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0));
                        if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                            writeGroup(100, "AcDbAttributeDefinition");
                        }
                        writeGroup(3, "CODE");
                        writeGroup(2, "CODE");
                        writeGroupInt(70, 0);
                        textOrder++;
                    }

                    if (((DxfExportSettings) ctx.settings).exportPtHeights) {
                        writeGroup(0, "ATTDEF");
                        if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                            writeGroup(5, ((DxfExportSettings) ctx.settings).nextHandle());
                            writeGroup(330, ptBlockRecordHandle);
                            writeGroup(100, "AcDbEntity");
                        }
                        writeGroup(8, ((DxfExportSettings) ctx.settings).layerNameForPtHeights);
                        if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                            writeGroup(100, "AcDbText");
                        }
                        writeGroup(10, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 + ((DxfExportSettings) ctx.settings).textSize * 0.1));
                        writeGroup(20, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 - (textOrder) * ((DxfExportSettings) ctx.settings).textSize * 1.1));
                        writeGroup(30, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0));
                        writeGroup(40, ((DxfExportSettings) ctx.settings).formatCoordinate(((DxfExportSettings) ctx.settings).textSize));
                        // Unlike the name and code definitions, the height definition gets the
                        // default value "0" in group 1.
                        writeGroup(1, "0");
                        writeGroup(7, "STANDARD");
                        writeGroup(11, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 + ((DxfExportSettings) ctx.settings).textSize * 0.1));
                        writeGroup(21, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0 - (textOrder + 1) * ((DxfExportSettings) ctx.settings).textSize));
                        writeGroup(31, ((DxfExportSettings) ctx.settings).formatCoordinate(0.0));
                        if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                            writeGroup(100, "AcDbAttributeDefinition");
                        }
                        writeGroup(3, "HEIGHT");
                        writeGroup(2, "HEIGHT");
                        writeGroupInt(70, 0);
                    }
                }

                // ENDBLK closes the block; from version 10 on it is owned by the same block record
                // and placed on the block's layer.
                writeGroup(0, "ENDBLK");
                if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                    writeGroup(5, ((DxfExportSettings) ctx.settings).nextHandle());
                    writeGroup(330, ptBlockRecordHandle);
                    writeGroup(100, "AcDbEntity");
                    writeGroup(8, layerName);
                    writeGroup(100, "AcDbBlockEnd");
                }
            }

            cursor.moveToNext();
        }
    }

    /**
     * Writes one BLOCK_RECORD per point record, in the same cursor order that writeBlocks later
     * uses for the matching BLOCK entries.
     */
    private void writeBlockRecords(final RecordCursor cursor, final ProjectionContext ctx) {
        if (!cursor.moveToFirst()) return;

        while (cursor.hasCurrent()) {
            final PointRecord point = cursor.readRecord();
            if (point != null) {
                final long layerId = point.layerId;
                if (ctx.layers != null) {
                    ((LayerManager) ctx.layers).findById(layerId);
                }

                writeGroup(0, "BLOCK_RECORD");
                if (((DxfExportSettings) ctx.settings).isVersionAtLeast(10)) {
                    // The handle comes from handleFor with the BLKREC_P_S_ key and the point id,
                    // the same key writeBlocks uses to set each block's owner.
                    writeGroup(5, ((DxfExportSettings) ctx.settings).handleFor("BLKREC_P_S_" + point.id));
                    writeGroup(330, ((DxfExportSettings) ctx.settings).handleFor("TableBLOCKRECORD"));
                    writeGroup(100, "AcDbSymbolTableRecord");
                    writeGroup(100, "AcDbBlockTableRecord");
                }
                // Group 2 must equal the BLOCK name Pt_Sy_ plus the point id so the record and the
                // block refer to the same point.
                writeGroup(2, "Pt_Sy_" + point.id);
                writeGroupInt(340, 0);
                writeGroupInt(70, 1);
            }

            cursor.moveToNext();
        }
    }

    // ── ARC ───────────────────────────────────────────────────────────────────

    private void writeArc(final ArcShape arc, final Layer layer, final DxfExportSettings settings) {
        // An arc needs three defining vertices: start, a point on the arc and end; with fewer
        // nothing is written.
        if (arc.getVertexCount() < 3) return;

        final EntityCursor cur = new EntityCursor(arc, true);
        final Point3D p1 = cur.next().positionOrCopy(true);
        final Point3D p2 = cur.next().positionOrCopy(true);
        final Point3D p3 = cur.next().positionOrCopy(true);

        // Elevations are zeroed before the fit, so under force2D the circle is fitted in plan and
        // the written z is 0.
        if (settings.force2D)
            p1.zCoord = p2.zCoord = p3.zCoord = 0;

        final ThreePointCircle tpc = new ThreePointCircle();
        tpc.setThreePoints(p1, p2, p3);
        if (!tpc.valid) return;

        // The sign of this cross product of p1−p2 and p3−p2 gives the turning direction; for
        // p1=(1,0), p2=(0,1), p3=(-1,0) it is -1−1=-2, so clockWise is -1.
        final int clockWise = ((p3.yCoord - p2.yCoord) * (p1.xCoord - p2.xCoord)
                                - (p1.yCoord - p2.yCoord) * (p3.xCoord - p2.xCoord)) < 0.0 ? -1 : 1;

        // Each angle is π/2 minus the GeoMath.bearing from the center to an end point, later
        // turned into degrees for groups 50 and 51.
        double a1 = Math.PI / 2 - GeoMath.bearing(tpc.center, p1);
        double a2 = Math.PI / 2 - GeoMath.bearing(tpc.center, p3);
        // When clockWise is positive the ends are swapped, so p3's angle becomes the start angle
        // and p1's the end angle.
        if (clockWise > 0) { final double swap = a1; a1 = a2; a2 = swap; }
        final double ang1 = GeoMath.radiansToDegrees(a1);
        final double ang2 = GeoMath.radiansToDegrees(a2);

        writeGroup(0, "ARC");
        if (settings.isVersionAtLeast(10)) {
            writeGroup(5, settings.nextHandle());
            writeGroup(330, settings.handleFor("Model_Space"));
            writeGroup(100, "AcDbEntity");
        }
        writeGroup(8, sanitizeName(layer.name));
        final String lt = lineTypeName(arc.getLineTypeId());
        if (lt != null) writeGroup(6, lt);
        final int color = arc.getColorId();
        if (color != 0 && color != 256)
            writeGroup(62, String.valueOf(color));
        if (settings.isVersionAtLeast(10)) writeGroup(100, "AcDbCircle");
        // The arc's elevation is the mean of the three vertex heights after any force2D zeroing.
        final double z = (p1.zCoord + p2.zCoord + p3.zCoord) / 3.0;
        writeGroup(10, settings.formatLength(tpc.center.xCoord, 5));
        writeGroup(20, settings.formatLength(tpc.center.yCoord, 5));
        writeGroup(30, settings.formatLength(z, 5));
        writeGroup(40, settings.formatLength(tpc.radius, 5));
        if (settings.isVersionAtLeast(10)) writeGroup(100, "AcDbArc");
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so the
        // angles stay readable as DXF numbers.
        writeGroup(50, StringFormat.formatWithLocale(Locale.ENGLISH, "%f", ang1));
        writeGroup(51, StringFormat.formatWithLocale(Locale.ENGLISH, "%f", ang2));

        this.flushLines();
    }

    // ── TEXT ──────────────────────────────────────────────────────────────────

    public void writeText(final PointRecord point, final double pointZ, final ProjectionContext ctx,
            final boolean inBlock, final String ptBlockHandle) {
        // pointZ is only used for texts outside a block; inside a block every text sits at the
        // block origin and z is 0.
        final DxfExportSettings settings = (DxfExportSettings) ctx.settings;
        final boolean newLayer = License.isVersionAtLeast(5);
        // textOrder starts at 1 when License.isVersionAtLeast(5) holds and at 0 otherwise, so the
        // first text is either one line below the point or level with it.
        int textOrder = (newLayer ? 1 : 0);

        if (settings.exportPtNames) {
            // x comes from getDy and y from getDx, the same order exportFile uses for the POINT,
            // so texts sit beside their point; the 0.1-height right shift is converted to drawing
            // units with the offset.
            final double x = settings.toDrawingUnits((inBlock ? 0 : point.localOffset.getDy()) + settings.textSize * 0.1);
            // Each text moves down by textOrder times 1.1 text heights; with textSize 1.5 and
            // textOrder starting at 1, names, codes and heights get offsets -1.65, -3.3 and -4.95.
            final double y = settings.toDrawingUnits((inBlock ? 0 : point.localOffset.getDx()) - textOrder * settings.textSize * 1.1);
            final double z = settings.toDrawingUnits(inBlock ? 0 : pointZ);
            final String pointAsText = formatPoint(x, y, z);
            textOrder++;
            writeGroup(0, "TEXT");
            if (settings.isVersionAtLeast(10)) {
                writeGroup(5, settings.nextHandle());
                // The owner handle passed in is either a block handle from writeBlocks or the
                // model space handle from exportFile.
                writeGroup(330, ptBlockHandle);
                writeGroup(100, "AcDbEntity");
            }
            writeGroup(8, ctx.namesLayer);
            if (settings.isVersionAtLeast(10)) {
                writeGroup(100, "AcDbText");
            }
            writeLines(pointAsText);
            // Text height is the configured textSize in drawing units, formatted by
            // UnitUtils.formatValue with 6 as its digits argument.
            writeGroup(40, UnitUtils.formatValue(settings.toDrawingUnits(settings.textSize), 6));
            writeGroup(1, point.name);
            if (settings.isVersionAtLeast(10)) {
                writeGroup(100, "AcDbText");
            }
        }
        // When names are off, the code text takes the first line, because textOrder is only
        // increased for texts that are written.
        if (settings.exportPtCodes) {
            final double x = settings.toDrawingUnits((inBlock ? 0 : point.localOffset.getDy()) + settings.textSize * 0.1);
            final double y = settings.toDrawingUnits((inBlock ? 0 : point.localOffset.getDx()) - textOrder * settings.textSize * 1.1);
            final double z = settings.toDrawingUnits(inBlock ? 0 : pointZ);
            final String pointAsText = formatPoint(x, y, z);
            textOrder++;
            writeGroup(0, "TEXT");
            if (settings.isVersionAtLeast(10)) {
                writeGroup(5, settings.nextHandle());
                writeGroup(330, ptBlockHandle);
                writeGroup(100, "AcDbEntity");
            }
            writeGroup(8, ctx.codesLayer);
            if (settings.isVersionAtLeast(10)) {
                writeGroup(100, "AcDbText");
            }
            writeLines(pointAsText);
            writeGroup(40, UnitUtils.formatValue(settings.toDrawingUnits(settings.textSize), 6));
            writeGroup(1, point.code);
            if (settings.isVersionAtLeast(10)) {
                writeGroup(100, "AcDbText");
            }
        }
        if (settings.exportPtHeights) {
            final double x = settings.toDrawingUnits((inBlock ? 0 : point.localOffset.getDy()) + settings.textSize * 0.1);
            final double y = settings.toDrawingUnits((inBlock ? 0 : point.localOffset.getDx()) - textOrder * settings.textSize * 1.1);
            final double z = settings.toDrawingUnits(inBlock ? 0 : pointZ);
            final String pointAsText = formatPoint(x, y, z);
            // The height text shows getDh through settings.formatHeight, not pointZ, so it still
            // shows the height when force2D puts the point at z 0.
            final String ht = settings.formatHeight(point.localOffset.getDh());
            writeGroup(0, "TEXT");
            if (settings.isVersionAtLeast(10)) {
                writeGroup(5, settings.nextHandle());
                writeGroup(330, ptBlockHandle);
                writeGroup(100, "AcDbEntity");
            }
            writeGroup(8, ctx.heightsLayer);
            if (settings.isVersionAtLeast(10)) {
                writeGroup(100, "AcDbText");
            }
            writeLines(pointAsText);
            writeGroup(40, UnitUtils.formatValue(settings.toDrawingUnits(settings.textSize), 6));
            writeGroup(1, ht);
            if (settings.isVersionAtLeast(10)) {
                writeGroup(100, "AcDbText");
            }
        }
    }

    // ── Main export method ────────────────────────────────────────────────────

    public boolean exportFile(final String path, final DxfExportSettings settings,
            final RecordCursor cursor) {
        // Any failure returns false; true is returned only after every section has been written
        // and the streams closed.
        if (this.project == null || !this.project.isDatabaseOpen())
            return false;

        final String cleanedPath = path.trim();
        if (cleanedPath.isEmpty()) return false;

        final File outFile = new File(cleanedPath);
        if (outFile.isDirectory()) return false;
        // An existing file is deleted and created again, and failing to delete or create it aborts
        // before any DXF is written.
        if (outFile.exists() && !outFile.delete()) return false;
        try {
            if (!outFile.createNewFile()) return false;
        } catch (final IOException ex) { ex.printStackTrace(); return false; }

        final ProjectionContext ctx     = new ProjectionContext(1);
        ctx.settings = settings;
        final CadDocument doc   = this.project.getSession();
        ctx.document    = doc;
        if (ctx.document == null) return false;
        // ctx.layers holds the document's root lookup, used as a LayerManager for every layer
        // lookup and for the LAYER table below.
        ctx.layers = (ctx.document != null ? ((CadDocument) ctx.document).getRootLookup() : null);
        // In survey mode 1 there is no symbol writer, so every symbol branch below is skipped and
        // blocks get plain points.
        ctx.symbolWriter   = (SymbolListManager.getSurveyMode() == 1 ? null : new PointSymbolWriter(this));
        // All text and point layers default to 0; from License version 5 the text layers come from
        // the sanitized names in the settings.
        ctx.recordLayer = "0";
        ctx.namesLayer  = "0";
        ctx.codesLayer  = "0";
        ctx.heightsLayer = "0";

        if (License.isVersionAtLeast(5)) {
            ctx.namesLayer  = sanitizeName(settings.layerNameForPtNames);
            ctx.codesLayer  = sanitizeName(settings.layerNameForPtCodes);
            ctx.heightsLayer = sanitizeName(settings.layerNameForPtHeights);
        }

        // ptSymbolMode is set to 0 when symbols go out as blocks through a symbol writer and to 2
        // otherwise, before any section is written.
        if (settings.exportPtSymbolsAsBlocks && ctx.symbolWriter != null) {
            ((DxfExportSettings) ctx.settings).ptSymbolMode = 0;
        } else {
            ((DxfExportSettings) ctx.settings).ptSymbolMode = 2;
        }

        FileOutputStream fos = null;
        try {
            fos       = new FileOutputStream(cleanedPath);
            final OutputStreamWriter outWt   = new OutputStreamWriter(fos, Charsets.UTF_8);
            // Output uses Charsets.UTF_8 with a 32 KB buffer; flushLines moves pending
            // groups into it.
            this.writer      = new BufferedWriter(outWt, 32768);

            // ── HEADER ───────────────────────────────────────────────────────
            this.writeHeader(settings);

            // ── CLASSES ──────────────────────────────────────────────────────
            this.writeClasses();

            // ── TABLES ───────────────────────────────────────────────────────
            this.writeTablesStart();

            // VPORT
            this.writeViewportTable(settings);

            // LTYPE
            this.writeLineTypeTable(settings);

            // LAYER
            writeGroup(0, "TABLE");
            // The layer table is built here: group 70 gives the layer count and each layer writes
            // its name, flags 0 and its color.
            writeGroup(2, "LAYER");
            if (settings.isVersionAtLeast(10)) {
                writeGroup(5, settings.handleFor("TableLAYER"));
                writeGroup(330, "0");
                writeGroup(100, "AcDbSymbolTable");
            }
            writeGroupInt(70, ((LayerManager) ctx.layers).getAll().size());
            final Iterator<Layer> layerIt = ((LayerManager) ctx.layers).getAll().iterator();
            while (layerIt.hasNext()) {
                final Layer layer = layerIt.next();
                writeGroup(0, "LAYER");
                if (settings.isVersionAtLeast(10)) {
                    writeGroup(5, settings.nextHandle());
                    writeGroup(330, settings.handleFor("TableLAYER"));
                    writeGroup(100, "AcDbSymbolTableRecord");
                    writeGroup(100, "AcDbLayerTableRecord");
                }
                writeGroup(2, sanitizeName(layer.name));
                writeGroupInt(70, 0);
                writeGroupInt(62, layer.color);
                // As for entities, a layer without a line type (-1) gets no group 6.
                final String layerLineType = lineTypeName(layer.lineWeight);
                if (layerLineType != null) writeGroup(6, layerLineType);
                if (settings.isVersionAtLeast(10)) {
                    // From version 10 on each layer record ends with the raw pair 390 and F,
                    // written without formatting.
                    writeLines("390", "F");
                }
            }
            writeGroup(0, "ENDTAB");

            // STYLE (text styles)
            writeTextStyleTable(settings);

            // VIEW
            writeViewTable(settings);

            // UCS
            writeUcsTable(settings);

            // APPID
            this.writeAppIdTable(settings);

            // DIMSTYLE
            writeDimStyleTable(settings);

            // The block record table is only written when both version checks pass, and the
            // per-point records are added before its ENDTAB.
            if (License.isVersionAtLeast(5) && settings.isVersionAtLeast(10)) {
                writeBlockRecordTable(settings);
                if (settings.exportPtSymbolsAsBlocks && ctx.symbolWriter != null) {
                    ((PointSymbolWriter) ctx.symbolWriter).writeBlockRecords(cursor, settings);
                }
                // Point block records and the blocks at 746 are only written when texts go inside
                // blocks, so each Pt_Sy_ record always has a matching block.
                if (settings.exportPtTextsInsideBlock) {
                    writeBlockRecords(cursor, ctx);
                }

                writeGroup(0, "ENDTAB");
            }

            // This ENDSEC closes the TABLES section started by writeTablesStart.
            writeGroup(0, "ENDSEC");
            this.flushLines();

            // ── BLOCKS ───────────────────────────────────────────────────────
            this.writeBlocks(settings);

            // Symbol blocks come after the standard blocks and before the per-point text blocks;
            // both read the cursor from its first record again.
            if (((DxfExportSettings) ctx.settings).exportPtSymbolsAsBlocks && ctx.symbolWriter != null) {
                ((PointSymbolWriter) ctx.symbolWriter).writeBlocks(cursor, ctx);
            }
            if (settings.exportPtTextsInsideBlock) {
                writeBlocks(cursor, ctx);
            }

            writeGroup(0, "ENDSEC");
            this.flushLines();

            // ── ENTITIES ─────────────────────────────────────────────────────
            this.writeEntitiesStart();
            this.flushLines();

            // Point entities with their texts are written in model space only when texts are not
            // placed inside blocks.
            if (!settings.exportPtTextsInsideBlock && cursor.moveToFirst()) {
                while (cursor.hasCurrent()) {
                    final PointRecord point = cursor.readRecord();
                    // A record that reads as null is skipped, and the cursor still advances so the
                    // loop ends.
                    if (point == null) { cursor.moveToNext(); continue; }
                    ctx.recordLayer = "0";
                    if (License.isVersionAtLeast(5)) {
                        final Layer pointLayer = ((LayerManager) ctx.layers).findById(point.layerId);
                        if (pointLayer != null) ctx.recordLayer = sanitizeName(pointLayer.name);
                    }

                    // Elevation is the point's height offset unless force2D is set; the same z is
                    // passed on to writeText.
                    final double z = (settings.force2D ? 0.0 : point.localOffset.getDh());
                    final String pointAsTxt = formatPoint(
                            settings.toDrawingUnits(point.localOffset.getDy()),
                            settings.toDrawingUnits(point.localOffset.getDx()),
                            settings.toDrawingUnits(z));
                    writeGroup(0, "POINT");
                    if (settings.isVersionAtLeast(10)) {
                        writeGroup(5, settings.nextHandle());
                        writeGroup(100, "AcDbEntity");
                    }
                    writeGroup(8, ctx.recordLayer);
                    writeGroup(6, "CONTINUOUS");
                    if (settings.isVersionAtLeast(10)) {
                        writeGroup(100, "AcDbPoint");
                    }
                    writeLines(pointAsTxt);

                    writeText(point, z, ctx, false, settings.handleFor("Model_Space"));
                    this.flushLines();
                    cursor.moveToNext();
                }
                this.flushLines();
            }

            // From License version 5 on, symbol objects are written: as one writeObjects pass in
            // block mode, or one writeObject per point when only a symbol writer exists.
            if (License.isVersionAtLeast(5)) {
                if (settings.exportPtSymbolsAsBlocks && ctx.symbolWriter != null) {
                    ((PointSymbolWriter) ctx.symbolWriter).writeObjects(cursor, ctx);
                } else if (ctx.symbolWriter != null && cursor.moveToFirst()) {
                    while (cursor.hasCurrent()) {
                        final PointRecord point = cursor.readRecord();
                        if (point != null) {
                            ((PointSymbolWriter) ctx.symbolWriter).writeObject(ctx, point);
                        }
                        cursor.moveToNext();
                    }
                }
            }
            // The cursor is closed after its last use; nothing later in the export reads point
            // records.
            cursor.close();
            this.flushLines();

            // The finally block makes end run even when writing an entity throws.
            if (((CadDocument) ctx.document).getEntityCount() > 0) {
                final CadEntitiesTable table = ((CadDocument) ctx.document).getEntityList();
                // begin and end bracket the iteration under the same name, and the finally runs
                // end even when the loop returns false.
                try {
                    table.begin("ExportDXF");
                    final ListIterator<Entity> entIt = table.entityIterator(true);
                    try {
                        while (entIt.hasNext()) {
                            final Entity entity= entIt.next();
                            final long layerId = entity.getLayerId();
                            // Each entity gets its layer looked up by id; writeEntity decides
                            // whether and how it is written.
                            this.writeEntity(entity, ((LayerManager) ctx.layers).findById(layerId), settings);
                        }
                    } catch (final Exception ex) {
                        // A failing entity ends the export with false; the stream is then closed
                        // by the outer finally, leaving a partial file on disk.
                        ex.printStackTrace();
                        return false;
                    }
                } finally {
                    table.end("ExportDXF");
                }
            }
            this.flushLines();

            // End ENTITIES section
            writeGroup(0, "ENDSEC");
            this.flushLines();

            // ── OBJECTS ──────────────────────────────────────────────────────
            writeObjects(settings);
            writeEof();
            this.flushLines();

            // Close writers
            writer.flush();  outWt.flush();  fos.flush();
            // Closing proceeds from buffered writer down to file stream; the file stream is closed
            // once more in finally, which has no further effect.
            writer.close();  outWt.close();  fos.close();
            // After closing, the absolute path of the written file is passed to
            // AppHelper.copyDatabase before returning true.
            AppHelper.copyDatabase(outFile.getAbsolutePath());
            return true;

        } catch (final SQLException ex) {
        } catch (final IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (final IOException ex) { ex.printStackTrace(); }
            }
        }

        return false;
    }

    /**
     * Maps an entity's or layer's line type id to a DXF line type name; -1 gives null, meaning no
     * group 6 is written.
     */
    private static String lineTypeName(final int lineTypeId) {
        switch (lineTypeId) {
            case -1 : return null;
            case 1 : return "HIDDEN";
            case 2 : return "DOT";
            case 3 : return "DASHDOT";
            case 4 : return "DIVIDE";
        }
        // Any other id, for example 0 or 7, gives CONTINUOUS.
        return "CONTINUOUS";
    }
}
