package com.bratania.PointSymbols;

import com.bratania.importexport.dxf.DxfExportSettings;
import com.bratania.importexport.dxf.DxfExporter;
import com.bratania.importexport.dxf.DxfWriter;
import com.bratania.importexport.dxf.RecordCursor;
import com.bratania.survey.record.PointRecord;

import app.model2.CircleGeometry;
import cad.model.Layer;
import cad.model.LayerManager;
import numeric.MathUtil;
import app.files.IdPoint3D;
import app.files.Point2D;
import util.ProjectionContext;
import app.dxf.shapes.ArcShape;
import app.dxf.shapes.CircleShape;
import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerData;
import app.dxf.shapes.Shape;
import text.StringFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

/**
 * Classe scrittura simboli di punto in formato DXF.
 */
public class PointSymbolWriter {

    /**
     * Both references are taken once when the writer is built. pointRecords may be null, and every
     * use checks it.
     */
    private final SymbolListManager symbolTable = SymbolListManager.getInstance();
    private final LayerManager pointRecords = SymbolListManager.getCurrentData();

    private final DxfExporter dxfWriter;

    public PointSymbolWriter(DxfExporter writer) {
        this.dxfWriter = writer;
    }

    /**
     * The result of flushLines is returned, but every caller here ignores it.
     */
    private boolean flushIfFull() {
        return dxfWriter.flushLines();
    }

    /**
     * Scrittura simbolo standard inline nel file DXF.
     *
     * @param pt        Punto da scrivere.
     * @param layerName Nome layer.
     * @param exportSettings      Impostazioni esportazione.
     */
    private void writePointSymbol(PointRecord pt, String layerName, DxfExportSettings exportSettings) {
        // The block name is built from the point id, so each point refers to its own "Pt_Sy_<id>"
        // block.
        String blkName = "Pt_Sy_" + pt.id;
        int symColor = pt.symbolColor;
        // A symbol colour of 0 is replaced by 256, which DXF reads as BYLAYER, so an unset colour
        // follows the layer.
        if (symColor == 0)
            symColor = 256;

        // The local offset's dy is written as DXF X and dx as DXF Y. writeBlockReference uses the
        // same swap for the insert point.
        double x = pt.localOffset.getDy();
        double y = pt.localOffset.getDx();
        double h = pt.localOffset.getDh();
        if (exportSettings.force2D)
            h = 0.0;

        // Entity type: INSERT
        String id = exportSettings.nextHandle();
        String[] data = { "INSERT" };
        dxfWriter.writeGroup(0, data); // Entity type

        if (exportSettings.isVersionAtLeast(10)) {
            String[] data2 = { id };
            dxfWriter.writeGroup(5, data2);
            String[] data3 = { exportSettings.handleFor("Model_Space") };
            dxfWriter.writeGroup(330, data3);
            String[] data4 = { "AcDbEntity" };
            dxfWriter.writeGroup(100, data4);
        }

        String[] data5 = { layerName };
        dxfWriter.writeGroup(8, data5); // Layer name

        dxfWriter.writeGroupInt(62, symColor); // color

        if (exportSettings.isVersionAtLeast(10)) {
            String[] data6 = { "AcDbBlockReference" };
            dxfWriter.writeGroup(100, data6); // Entity subclass type
        }

        int attribCount = 0;
        // Attributes are only counted when both inlineSymbols and writeAttributes are set. When
        // writeObject calls this with exportSymbols off, inlineSymbols decides whether any ATTRIB
        // is written.
        if (exportSettings.exportPtTextsInsideBlock && exportSettings.exportPtTextsAsAttributes) {
            attribCount = (exportSettings.exportPtNames ? 1 : 0 )
                        + (exportSettings.exportPtCodes ? 1 : 0)
                        + (exportSettings.exportPtHeights ? 1 : 0 );
        }

        if (attribCount == 0) {
            // Nessun attributo (testo)
            if (exportSettings.isVersionAtLeast(10)) {
                // Group 66 is optional and defaults to 0, so the older format simply omits it.
                dxfWriter.writeGroupInt(66, 0); // Block's attributes(s) follow?
            }
        } else {
            // A 66 value of 1 promises ATTRIB entities closed by SEQEND. attribCount > 0
            // guarantees at least one ATTRIB is written before the SEQEND below.
            dxfWriter.writeGroupInt(66, 1); // Block's attributes(s) follow?
        }

        String[] data7 = { blkName };
        dxfWriter.writeGroup(2, data7); // Block name

        String[] data8 = { exportSettings.formatCoordinate(x) };
        dxfWriter.writeGroup(10, data8); // Insert point X
        String[] data9 = { exportSettings.formatCoordinate(y) };
        dxfWriter.writeGroup(20, data9); // Insert point Y
        String[] data10 = { exportSettings.formatCoordinate(h) };
        dxfWriter.writeGroup(30, data10); // Insert point Z

        // Numbers are formatted with Locale.ENGLISH so the decimal separator is always a point,
        // never a comma, for example "1.000000".
        String[] data11 = { StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f",1.0) };
        dxfWriter.writeGroup(41, data11); // X scale factor
        String[] data12 = { StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f",1.0) };
        dxfWriter.writeGroup(42, data12); // Y scale factor

        String[] data13 = { StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f",0.0) };
        dxfWriter.writeGroup(50, data13); // Rotation angle

        String[] data14 = { String.valueOf(symColor) };
        dxfWriter.writeGroup(62, data14); // usiamo l'attributo "color", non il param True Color 420

        flushIfFull();

        // Attributi punto personalizzati
        if (attribCount > 0) {
            int pos = 1;

            if (exportSettings.exportPtNames) {
                // Entity type: ATTRIB
                String[] data15 = { "ATTRIB" };
                dxfWriter.writeGroup(0, data15);

                if (exportSettings.isVersionAtLeast(10)) {
                    String[] data16 = { exportSettings.nextHandle() };
                    dxfWriter.writeGroup(5, data16); // Handle
                    String[] data17 = { id };
                    // The owner of each ATTRIB is the INSERT written above, not model space.
                    dxfWriter.writeGroup(330, data17);
                    String[] data18 = { "AcDbEntity" };
                    dxfWriter.writeGroup(100, data18); // Entity subclass type
                }

                String[] data19 = { exportSettings.layerNameForPtNames };
                dxfWriter.writeGroup(8, data19); // Layer name
                dxfWriter.writeGroupInt(62, symColor); // color

                if (exportSettings.isVersionAtLeast(10)) {
                    String[] data20 = { "AcDbText" };
                    dxfWriter.writeGroup(100, data20); // Entity subclass type
                }

                // Attribute text starts 0.1 text heights to the right of the point. With
                // textHeight 2.0 the offset is x + 0.2.
                String[] data21 = { exportSettings.formatCoordinate(exportSettings.textSize * 0.1 + x) };
                dxfWriter.writeGroup(10, data21); // Start point X
                // Each attribute sits pos lines of 1.1 text heights below the point. With
                // textHeight 2.0, pos 1 gives y - 2.2 and pos 2 gives y - 4.4.
                String[] data22 = { exportSettings.formatCoordinate(y - (pos * exportSettings.textSize * 1.1)) };
                dxfWriter.writeGroup(20, data22); // Start point Y
                String[] data23 = { exportSettings.formatCoordinate(h) };
                dxfWriter.writeGroup(30, data23); // Start point Z
                String[] data24 = { exportSettings.formatCoordinate(exportSettings.textSize) };
                dxfWriter.writeGroup(40, data24); // Text height
                String[] data25 = { pt.name };
                dxfWriter.writeGroup(1, data25); // Default value
                String[] data26 = { "STANDARD" };
                dxfWriter.writeGroup(7, data26); // Text style name

                String[] data27 = { exportSettings.formatCoordinate(exportSettings.textSize * 0.1 + x) };
                dxfWriter.writeGroup(11, data27); // Alignment point X
                // The alignment point is one line (pos + 1) below the start point. With textHeight
                // 2.0 and pos 1 it is y - 4.4.
                String[] data28 = { exportSettings.formatCoordinate(y - ((pos + 1) * exportSettings.textSize * 1.1)) };
                dxfWriter.writeGroup(21, data28); // Alignment point Y
                String[] data29 = { exportSettings.formatCoordinate(h) };
                dxfWriter.writeGroup(31, data29); // Alignment point Z

                if (exportSettings.isVersionAtLeast(10)) {
                    String[] data30 = { "AcDbAttribute" };
                    dxfWriter.writeGroup(100, data30); // Subclass marker (other than AcDbEntity or AcDbText)
                }

                String[] data31 = { "NAME" };
                dxfWriter.writeGroup(2, data31); // Attribute tag
                dxfWriter.writeGroupInt(70, 0); // Attribute flag

                if (exportSettings.isVersionAtLeast(10)) {
                    dxfWriter.writeGroupInt(74, 1); // Vertical text justification
                    dxfWriter.writeGroupInt(280, 0); // Version number
                }

                // pos only advances for attributes actually written, so disabled attributes leave
                // no empty line.
                ++pos;
            }

            if (exportSettings.exportPtCodes) {
                // Entity type: ATTRIB
                String[] data32 = { "ATTRIB" };
                dxfWriter.writeGroup(0, data32);

                if (exportSettings.isVersionAtLeast(10)) {
                    String[] data33 = { exportSettings.nextHandle() };
                    dxfWriter.writeGroup(5, data33); // Handle
                    String[] data34 = { id };
                    dxfWriter.writeGroup(330, data34);
                    String[] data35 = { "AcDbEntity" };
                    dxfWriter.writeGroup(100, data35); // Entity subclass type
                }

                String[] data36 = { exportSettings.layerNameForPtCodes };
                dxfWriter.writeGroup(8, data36); // Layer name
                dxfWriter.writeGroupInt(62, symColor); // color

                if (exportSettings.isVersionAtLeast(10)) {
                    String[] data37 = { "AcDbText" };
                    dxfWriter.writeGroup(100, data37); // Entity subclass type
                }

                String[] data38 = { exportSettings.formatCoordinate(exportSettings.textSize * 0.1 + x) };
                dxfWriter.writeGroup(10, data38); // Start point X
                String[] data39 = { exportSettings.formatCoordinate(y - (pos * exportSettings.textSize * 1.1)) };
                dxfWriter.writeGroup(20, data39); // Start point Y
                String[] data40 = { exportSettings.formatCoordinate(h) };
                dxfWriter.writeGroup(30, data40); // Start point Z
                String[] data41 = { exportSettings.formatCoordinate(exportSettings.textSize) };
                dxfWriter.writeGroup(40, data41); // Text height
                String[] data42 = { pt.code };
                dxfWriter.writeGroup(1, data42); // Default value
                String[] data43 = { "STANDARD" };
                dxfWriter.writeGroup(7, data43); // Text style name

                String[] data44 = { exportSettings.formatCoordinate(exportSettings.textSize * 0.1 + x) };
                dxfWriter.writeGroup(11, data44); // Alignment point X
                String[] data45 = { exportSettings.formatCoordinate(y - ((pos + 1) * exportSettings.textSize * 1.1)) };
                dxfWriter.writeGroup(21, data45); // Alignment point Y
                String[] data46 = { exportSettings.formatCoordinate(h) };
                dxfWriter.writeGroup(31, data46); // Alignment point Z

                if (exportSettings.isVersionAtLeast(10)) {
                    String[] data47 = { "AcDbAttribute" };
                    dxfWriter.writeGroup(100, data47); // Subclass marker (other than AcDbEntity or AcDbText)
                }

                String[] data48 = { "CODE" };
                dxfWriter.writeGroup(2, data48); // Attribute tag
                dxfWriter.writeGroupInt(70, 0); // Attribute flag

                if (exportSettings.isVersionAtLeast(10)) {
                    dxfWriter.writeGroupInt(74, 1); // Vertical text justification
                    dxfWriter.writeGroupInt(280, 0); // Version number
                }

                ++pos;
            }

            if (exportSettings.exportPtHeights) {
                // Entity type: ATTRIB
                String[] data49 = { "ATTRIB" };
                dxfWriter.writeGroup(0, data49);

                if (exportSettings.isVersionAtLeast(10)) {
                    String[] data50 = { exportSettings.nextHandle() };
                    dxfWriter.writeGroup(5, data50); // Handle
                    String[] data51 = { id };
                    dxfWriter.writeGroup(330, data51);
                    String[] data52 = { "AcDbEntity" };
                    dxfWriter.writeGroup(100, data52); // Entity subclass type
                }

                String[] data53 = { exportSettings.layerNameForPtHeights };
                dxfWriter.writeGroup(8, data53); // Layer name
                dxfWriter.writeGroupInt(62, symColor); // color

                if (exportSettings.isVersionAtLeast(10)) {
                    String[] data54 = { "AcDbText" };
                    dxfWriter.writeGroup(100, data54); // Entity subclass type
                }

                String[] data55 = { exportSettings.formatCoordinate(exportSettings.textSize * 0.1 + x) };
                dxfWriter.writeGroup(10, data55); // Start point X
                String[] data56 = { exportSettings.formatCoordinate(y - (pos * exportSettings.textSize * 1.1)) };
                dxfWriter.writeGroup(20, data56); // Start point Y
                String[] data57 = { exportSettings.formatCoordinate(h) };
                dxfWriter.writeGroup(30, data57); // Start point Z
                String[] data58 = { exportSettings.formatCoordinate(exportSettings.textSize) };
                dxfWriter.writeGroup(40, data58); // Text height
                // The HEIGHT text uses the point's own elevation even when ignoreElevation has set
                // h, and so the insert Z, to 0.
                String[] data59 = { exportSettings.formatHeight(pt.localOffset.getDh()) };
                dxfWriter.writeGroup(1, data59); // Default value
                String[] data60 = { "STANDARD" };
                dxfWriter.writeGroup(7, data60); // Text style name

                String[] data61 = { exportSettings.formatCoordinate(exportSettings.textSize * 0.1 + x) };
                dxfWriter.writeGroup(11, data61); // Alignment point X
                String[] data62 = { exportSettings.formatCoordinate(y - ((pos + 1) * exportSettings.textSize * 1.1)) };
                dxfWriter.writeGroup(21, data62); // Alignment point Y
                String[] data63 = { exportSettings.formatCoordinate(h) };
                dxfWriter.writeGroup(31, data63); // Alignment point Z

                if (exportSettings.isVersionAtLeast(10)) {
                    String[] data64 = { "AcDbAttribute" };
                    dxfWriter.writeGroup(100, data64); // Subclass marker (other than AcDbEntity or AcDbText)
                }

                String[] data65 = { "HEIGHT" };
                dxfWriter.writeGroup(2, data65); // Attribute tag
                dxfWriter.writeGroupInt(70, 0); // Attribute flag

                if (exportSettings.isVersionAtLeast(10)) {
                    dxfWriter.writeGroupInt(74, 1); // Vertical text justification
                    dxfWriter.writeGroupInt(280, 0); // Version number
                }
            }

            // End of sequence:
            String[] data66 = { "SEQEND" };
            // SEQEND closes the attribute list of this INSERT. It must come after the last ATTRIB,
            // and its owner (330) is the INSERT handle id.
            dxfWriter.writeGroup(0, data66);

            if (exportSettings.isVersionAtLeast(10)) {
                String[] data67 = { exportSettings.nextHandle() };
                dxfWriter.writeGroup(5, data67); // Handle
                String[] data68 = { id };
                dxfWriter.writeGroup(330, data68);
                String[] data69 = { "AcDbEntity" };
                dxfWriter.writeGroup(100, data69);
            }
        }

        flushIfFull();
    }

    /**
     * Scrittura entita' blocco accessorio al simbolo (i.e. punti, linee, cerchi, archi).
     *
     * @param symbol    Simbolo.
     * @param layerName Nome layer.
     * @param exportSettings      Impostazioni esportazione.
     * @param id        Identificativo univoco
     */
    private void writeBlockEntities(PointSymbol symbol, String layerName, DxfExportSettings exportSettings, String id) {
        // An invalid symbol or an empty layer name writes nothing between BLOCK and ENDBLK.
        if (!symbol.isValid(false) || layerName.isEmpty())
            return;

        DrawingLayer drawing = symbol.getSymbol();
        if (drawing == null)
            return;

        LayerData layerData = drawing.getLayerData();
        // size() is re-read on every pass and get(i) is indexed, so the lock is held for the whole
        // loop, including all the writes.
        synchronized (layerData.getLock()) {
            for (int i = 0; i < layerData.size(); ++i) {
                Shape el = layerData.get(i);
                // Tipo entita' (ordinale): 1 punto, 5 cerchio, 7 arco, 2/3/6 polilinee e poligoni
                switch (el.getType().ordinal()) {
                    case 1: {
                        double x = el.getPoint(0).xCoord;
                        // Symbol shape coordinates have Y negated on output. The same flip is
                        // applied to circle and arc centres and to every polyline vertex, so keep
                        // them in step.
                        double y = -el.getPoint(0).yCoord;
                        // Entity type: "POINT"
                        String[] data = {"POINT"};
                        dxfWriter.writeGroup(0, data);
                        if (exportSettings.isVersionAtLeast(10)) {
                            String[] data2 = {exportSettings.nextHandle()};
                            dxfWriter.writeGroup(5, data2); // Handle
                            String[] data3 = {id};
                            dxfWriter.writeGroup(330, data3);
                            String[] data4 = {"AcDbEntity"};
                            dxfWriter.writeGroup(100, data4);
                        }
                        String[] data5 = {layerName};
                        dxfWriter.writeGroup(8, data5); // Layer
                        String[] data6 = {"CONTINUOUS"};
                        dxfWriter.writeGroup(6, data6); // Linetype name

                        if (exportSettings.isVersionAtLeast(10)) {
                            String[] data7 = {"AcDbPoint"};
                            dxfWriter.writeGroup(100, data7); // Subclass marker (other than AcDbEntity)
                        }

                        // Entities inside the block use colour 0 (BYBLOCK), so they take the
                        // colour written on the INSERT that references the block.
                        dxfWriter.writeGroupInt(62, 0); // Color number

                        String[] data8 = {exportSettings.formatCoordinate(x)};
                        dxfWriter.writeGroup(10, data8); // Point X
                        String[] data9 = {exportSettings.formatCoordinate(y)};
                        dxfWriter.writeGroup(20, data9); // Point Y

                        flushIfFull();
                        break;
                    }
                    case 5: {
                        // A circle is written only when it has exactly two points, the centre and
                        // a point on the circumference. Any other count is skipped.
                        if ( ((CircleShape)el).size() == 2) {
                            IdPoint3D center = ((CircleShape)el).getPoint(0);
                            Point2D radius = ((CircleShape)el).getPoint(1);
                            double x = center.xCoord;
                            double y = -center.yCoord;
                            double z = exportSettings.force2D ? 0.0 : center.zCoord;
                            double dx = center.xCoord - radius.xCoord;
                            double dy = center.yCoord - radius.yCoord;
                            // dx and dy are computed from the unflipped coordinates. Negating y
                            // would only change the sign of dy.
                            double r = MathUtil.sqrtMulAdd(dy, dy, dx * dx);

                            // Entity type: "CIRCLE"
                            String[] data10 = {"CIRCLE"};
                            dxfWriter.writeGroup(0, data10);
                            if (exportSettings.isVersionAtLeast(10)) {
                                String[] data11 = {exportSettings.nextHandle()};
                                dxfWriter.writeGroup(5, data11); // Handle
                                String[] data12 = {id};
                                dxfWriter.writeGroup(330, data12);
                                String[] data13 = {"AcDbEntity"};
                                dxfWriter.writeGroup(100, data13);
                            }
                            String[] data14 = {layerName};
                            dxfWriter.writeGroup(8, data14); // Layer
                            String[] data15 = {"CONTINUOUS"};
                            dxfWriter.writeGroup(6, data15); // Linetype name

                            if (exportSettings.isVersionAtLeast(10)) {
                                String[] data16 = {"AcDbCircle"};
                                dxfWriter.writeGroup(100, data16); // Subclass marker (other than AcDbEntity)
                            }

                            dxfWriter.writeGroupInt(62, 0); // Color number

                            String[] data17 = {exportSettings.formatCoordinate(x)};
                            dxfWriter.writeGroup(10, data17); // Centre point X
                            String[] data18 = {exportSettings.formatCoordinate(y)};
                            dxfWriter.writeGroup(20, data18); // Centre point Y
                            String[] data19 = {exportSettings.formatCoordinate(z)};
                            dxfWriter.writeGroup(30, data19); // Centre point Z
                            String[] data20 = {exportSettings.formatCoordinate(r)};
                            dxfWriter.writeGroup(40, data20); // Radius

                            flushIfFull();
                        }
                        break;
                    }
                    case 7: {
                        ArcShape arc = (ArcShape) el;
                        CircleGeometry circleBuffer = arc.toGeometry();
                        // An arc needs exactly three points and a geometry from toGeometry().
                        // Otherwise nothing is written for it.
                        if (( ((ArcShape)el).size() == 3) && (circleBuffer != null)) {
                            double x = circleBuffer.getX();
                            double y = -circleBuffer.getY();
                            double z = exportSettings.force2D ? 0.0 : circleBuffer.getZ();
                            double r = ((ArcShape)el).getRadius();
                            double endAngle = -90.0, startAngle = -90.0;
                            double end = ((ArcShape)el).getEndAngle();
                            double start = ((ArcShape)el).getStartAngle();
                            // Both angles are converted from radians to degrees and shifted by
                            // -90. For example, a start of 0 rad becomes -90 degrees and a start
                            // of PI/2 becomes 0 degrees.
                            endAngle += Math.toDegrees(end);
                            startAngle += Math.toDegrees(start);

                            // Entity type: "ARC"
                            String[] data21 = {"ARC"};
                            dxfWriter.writeGroup(0, data21);
                            if (exportSettings.isVersionAtLeast(10)) {
                                String[] data22 = {exportSettings.nextHandle()};
                                dxfWriter.writeGroup(5, data22); // Handle
                                String[] data23 = {id};
                                dxfWriter.writeGroup(330, data23);
                                String[] data24 = {"AcDbEntity"};
                                dxfWriter.writeGroup(100, data24);
                            }
                            String[] data25 = {layerName};
                            dxfWriter.writeGroup(8, data25); // Layer
                            String[] data26 = {"CONTINUOUS"};
                            dxfWriter.writeGroup(6, data26); // Linetype name

                            if (exportSettings.isVersionAtLeast(10)) {
                                // An ARC carries both subclass markers, AcDbCircle first and
                                // AcDbArc after the radius, in that order.
                                String[] data27 = {"AcDbCircle"};
                                dxfWriter.writeGroup(100, data27); // Subclass marker (other than AcDbEntity)
                            }

                            dxfWriter.writeGroupInt(62, 0); // Color number

                            String[] data28 = {exportSettings.formatCoordinate(x)};
                            dxfWriter.writeGroup(10, data28); // Centre point X
                            String[] data29 = {exportSettings.formatCoordinate(y)};
                            dxfWriter.writeGroup(20, data29); // Centre point Y
                            String[] data30 = {exportSettings.formatCoordinate(z)};
                            dxfWriter.writeGroup(30, data30); // Centre point Z
                            String[] data31 = {exportSettings.formatCoordinate(r)};
                            dxfWriter.writeGroup(40, data31); // Radius

                            if (exportSettings.isVersionAtLeast(10)) {
                                String[] data32 = {"AcDbArc"};
                                dxfWriter.writeGroup(100, data32); // Subclass marker (other than AcDbEntity)
                            }
                            // The angles are written crossed: group 50 gets endAngle and group 51
                            // gets startAngle. Y is negated for every symbol coordinate, which
                            // mirrors the drawing and reverses the sweep direction.
                            String[] data33 = {StringFormat.formatWithLocale(Locale.ENGLISH,"%.7f",endAngle)};
                            dxfWriter.writeGroup(50, data33); // Start angle
                            String[] data34 = {StringFormat.formatWithLocale(Locale.ENGLISH,"%.7f",startAngle)};
                            dxfWriter.writeGroup(51, data34); // End angle

                            flushIfFull();
                        }
                        break;
                    }
                    case 2:
                    case 3:
                    case 6: {
                        if (exportSettings.isVersionAtLeast(10)) {
                            IdPoint3D vertices[] = el.getPoints();
                            int nVertices = vertices.length;

                            // Necessario aggiungere il vertice di chiusura
                            boolean isClosed = (el.getType() == Shape.ShapeType.etPolygon || el.getType() == Shape.ShapeType.et3DFace);
                            // Polygons and 3D faces get their first vertex repeated at the end,
                            // and are also flagged closed with group 70 = 1. A triangle of 3
                            // points is written as 4 vertices.
                            if (isClosed) {
                                vertices = Arrays.copyOf(vertices, nVertices + 1);
                                vertices[nVertices] = vertices[0];
                                ++nVertices;
                            }

                            // Entity type: "LWPOLYLINE"
                            String[] data35 = {"LWPOLYLINE"};
                            dxfWriter.writeGroup(0, data35);
                            if (exportSettings.isVersionAtLeast(10)) {
                                String[] data36 = {exportSettings.nextHandle()};
                                dxfWriter.writeGroup(5, data36); // Handle
                                String[] data37 = {id};
                                dxfWriter.writeGroup(330, data37);
                                String[] data38 = {"AcDbEntity"};
                                dxfWriter.writeGroup(100, data38);
                            }
                            String[] data39 = {layerName};
                            dxfWriter.writeGroup(8, data39); // Layer
                            String[] data40 = {"CONTINUOUS"};
                            dxfWriter.writeGroup(6, data40); // Linetype name

                            if (exportSettings.isVersionAtLeast(10)) {
                                String[] data41 = {"AcDbPolyline"};
                                dxfWriter.writeGroup(100, data41); // Subclass marker (other than AcDbEntity)
                            }

                            dxfWriter.writeGroupInt(62, 0); // Color number
                            // The count includes the repeated closing vertex and must match the
                            // number of 10/20 pairs written below.
                            dxfWriter.writeGroupInt(90, nVertices); // Number of vertices
                            dxfWriter.writeGroupInt(70, isClosed ? 1 /* closed */ : 0); // Flag: 0 open, 1 closed
                            dxfWriter.writeGroupInt(43, 0); // Constant width

                            flushIfFull();

                            for (Point2D vertice : vertices) {
                                double x = vertice.xCoord;
                                double y = -vertice.yCoord;
                                String[] data42 = {exportSettings.formatCoordinate(x)};
                                dxfWriter.writeGroup(10, data42); // Vertex X
                                String[] data43 = {exportSettings.formatCoordinate(y)};
                                dxfWriter.writeGroup(20, data43); // Vertex Y

                                // Inside long vertex lists, buffered lines are handed to
                                // flushLines whenever getLineCount exceeds 32.
                                if (dxfWriter.getLineCount() > 32)
                                    flushIfFull();
                            }
                        } else {
                            // Without isVersionAtLeast(10), the older POLYLINE/VERTEX/SEQEND form
                            // is used instead of LWPOLYLINE.
                            IdPoint3D vertices[] = el.getPoints();
                            int nVertices = vertices.length;
                            // Necessario aggiungere il vertice di chiusura
                            boolean isClosed = (el.getType() == Shape.ShapeType.etPolygon || el.getType() == Shape.ShapeType.et3DFace);
                            if (isClosed) {
                                vertices = Arrays.copyOf(vertices, nVertices + 1);
                                vertices[nVertices] = vertices[0];
                                ++nVertices;
                            }

                            // Entity type: "POLYLINE"
                            String[] data44 = {"POLYLINE"};
                            dxfWriter.writeGroup(0, data44);
                            String[] data45 = {layerName};
                            dxfWriter.writeGroup(8, data45); // Layer
                            String[] data46 = {"CONTINUOUS"};
                            dxfWriter.writeGroup(6, data46); // Linetype name
                            dxfWriter.writeGroupInt(62, 0); // Color number
                            dxfWriter.writeGroupInt(66, 1); // Vertices follow
                            // The POLYLINE header always carries a 10/20/30 point. It is always
                            // 0,0,0 here; the real coordinates are in the VERTEX entries.
                            String[] data47 = {"0.0"};
                            dxfWriter.writeGroup(10, data47); // Dummy point X

                            String[] data48 = {"0.0"};
                            dxfWriter.writeGroup(20, data48); // Dummy point Y
                            String[] data49 = {"0.0"};
                            dxfWriter.writeGroup(30, data49); // Dummy point Z
                            dxfWriter.writeGroupInt(70, isClosed ? 1 /* closed */ : 0); // Flag: 0 open, 1 closed

                            flushIfFull();

                            for (Point2D vertice : vertices) {
                                double x = vertice.xCoord;
                                double y = -vertice.yCoord;

                                // Vertex
                                String[] data50 = {"VERTEX"};
                                dxfWriter.writeGroup(0, data50);
                                String[] data51 = {layerName};
                                dxfWriter.writeGroup(8, data51); // Layer
                                String[] data52 = {exportSettings.formatCoordinate(x)};
                                dxfWriter.writeGroup(10, data52); // Vertex X
                                String[] data53 = {exportSettings.formatCoordinate(y)};
                                dxfWriter.writeGroup(20, data53); // Vertex Y

                                if (dxfWriter.getLineCount() > 32)
                                    flushIfFull();
                            }

                            // End of sequence:
                            String[] data54 = {"SEQEND"};
                            // SEQEND ends the VERTEX list opened by group 66 = 1 above.
                            dxfWriter.writeGroup(0, data54);
                        }

                        flushIfFull();
                        break;
                    }
                }
            }

            flushIfFull();
        }
    }

    /**
     * Scrittura blocchi simboli (se utilizzati) per il progetto corrente.
     *
     * @param projectRecs Raccolta record da considerare per l'esportazione di tutti i simboli utilizzati.
     *
     * @param exportSettings Impostazioni esportazione.
     */
    public void writeBlockRecords(RecordCursor projectRecs, DxfExportSettings exportSettings) {
        PointRecord pt;

        SymbolList sl = symbolTable.getCurrentList();
        if (sl != null) {
            // Ciclo per tutti i "symbol" definiti che devono comparire nel blocco
            Collection<PointSymbol> values;
            // Only reading the collection reference is locked. The loop below iterates it after
            // the lock is released.
            synchronized (sl) {
                values = sl.symbols.values();
            }
            // For each symbol the cursor is rewound and the records are scanned until the first
            // point that uses it. The cost grows with symbols times records.
            for (PointSymbol sym : values) {
                // Ricerca se esistono nel data record punti che hanno associato quel "symbol"
                if (projectRecs.moveToFirst()) {
                    for (; projectRecs.hasCurrent(); projectRecs.moveToNext()) {
                        pt = projectRecs.readRecord();
                        if (pt == null)
                            continue;

                        long layerId = pt.layerId;
                        Layer layer = (pointRecords != null) ? pointRecords.findById(layerId) : null;

                        boolean ptLayerWithSymbolRef = false;
                        // A valid point-level symbol takes precedence. The layer symbol is only
                        // checked when the point has no valid symbol of its own.
                        if (pt.symbol != null && pt.symbol.isValid(false)) {
                            if (pt.symbol.getSymbolId() == sym.getSymbolId())
                                ptLayerWithSymbolRef = true;
                        } else if (layer != null && (layer.symbol != null && layer.symbol.isValid(false)) && (layer.symbol.getSymbolId() == sym.getSymbolId()) ) {
                            ptLayerWithSymbolRef = true;
                        }

                        if (ptLayerWithSymbolRef) {
                            // Scrive blocco
                            String[] data = { "BLOCK_RECORD" };
                            dxfWriter.writeGroup(0, data);
                            if (exportSettings.isVersionAtLeast(10)) {
                                // This key must match the one in writeBlocks. The BLOCK, its
                                // entities and ENDBLK name this handle as their owner.
                                String[] id = { exportSettings.handleFor("BLOCK_RECORD_FORSYM_" + sym.getSymbolId()) };
                                dxfWriter.writeGroup(5, id);
                                String[] data2 = { exportSettings.handleFor("TableBLOCKRECORD") };
                                dxfWriter.writeGroup(330, data2);
                                String[] data3 = { "AcDbSymbolTableRecord" };
                                dxfWriter.writeGroup(100, data3);
                                String[] data4 = { "AcDbBlockTableRecord" };
                                dxfWriter.writeGroup(100, data4);
                            }
                            String[] data5 = { sym.getBlockName() };
                            dxfWriter.writeGroup(2, data5);
                            String[] data6 = { "0" }; // Hard pointer ID/handle to associated LAYOUT object
                            dxfWriter.writeGroup(340, data6);
                            String[] data7 = { "1" };
                            dxfWriter.writeGroup(70, data7);

                            // Only one BLOCK_RECORD is written per used symbol, however many
                            // points use it.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Scrittura definizioni blocchi simboli (sezione BLOCKS).
     *
     * @param projectRecs Raccolta record da considerare per l'esportazione di tutti i simboli utilizzati.
     * @param context     Dati di progetto comuni e solo per l'operazione di esportazione corrente.
     */
    public void writeBlocks(RecordCursor projectRecs, ProjectionContext context) {
        PointRecord pt;
        DxfExportSettings exportSettings = (DxfExportSettings) context.settings;

        SymbolList sl = symbolTable.getCurrentList();
        if (sl != null) {
            // 1) Esegue scansione per individuare i layers definiti che hanno una legenda associata
            if (projectRecs.moveToFirst()) {

                // Scansione rapida per raccogliere indice dei simboli utilizzati
                // Faccio così in quanto potrebbe esistere più di un layer che fa riferimento ad uno stesso simbolo
                HashSet<Integer> symIdUsed = new HashSet<Integer>(32);
                // The set keeps each symbol id to one block definition, even when several layers
                // or points refer to it.
                for (; projectRecs.hasCurrent(); projectRecs.moveToNext()) {
                    pt = projectRecs.readRecord();
                    if (pt == null)
                        continue;

                    long layerId = pt.layerId;
                    Layer layer = (pointRecords != null) ? pointRecords.findById(layerId) : null;
                    int symIdRef = -1;

                    if (pt.symbol != null && pt.symbol.isValid(false))
                        symIdRef = pt.symbol.getSymbolId(); // Definito a livello di punto singolo
                    else if (layer != null && (layer.symbol != null && layer.symbol.isValid(false)))
                        symIdRef = layer.symbol.getSymbolId(); // Definito a livello di layer

                    // -1 means neither the point nor its layer has a valid symbol.
                    if (symIdRef < 0 || symIdUsed.contains(symIdRef))
                        continue;

                    // The id is marked used before the lookup, so a missing symbol is not looked
                    // up again.
                    symIdUsed.add(symIdRef);
                    final PointSymbol sym = sl.getSymbol(symIdRef);
                    if (sym == null)
                        continue;

                    // The block takes the layer name of the first point found using the symbol, or
                    // "0" without a layer.
                    String layerName;
                    if (layer != null)
                        layerName = DxfWriter.sanitizeName(layer.name);
                    else
                        layerName = "0";

                    // Scrive blocco
                    sym.initAbsoluteData(layerId);
                    // initAbsoluteData runs with the first point's layer id before validity is
                    // checked. Only symbols of source type 2 get a block definition here.
                    if (!sym.isValid(false) || sym.getSourceType() != 2)
                        continue;

                    // Percorso file origine
                    String refPath = sym.getDxfFileName("???");

                    // ID BLOCK_RECORD
                    String blkRecId = exportSettings.handleFor("BLOCK_RECORD_FORSYM_" + sym.getSymbolId());

                    // Entity type: "BLOCK"
                    String[] data = { "BLOCK" };
                    // blkRecId, not this BLOCK's own handle, is the owner of the BLOCK, its
                    // entities and ENDBLK.
                    dxfWriter.writeGroup(0, data);
                    if (exportSettings.isVersionAtLeast(10)) {
                        String[] id = { exportSettings.nextHandle() };
                        dxfWriter.writeGroup(5, id);
                        String[] data2 = { blkRecId };
                        dxfWriter.writeGroup(330, data2);
                        String[] data3 = { "AcDbEntity" };
                        dxfWriter.writeGroup(100, data3);
                    }
                    String[] data4 = { layerName };
                    dxfWriter.writeGroup(8, data4); // Layer

                    if (exportSettings.isVersionAtLeast(10)) {
                        String[] data5 = { "AcDbBlockBegin" };
                        dxfWriter.writeGroup(100, data5);
                    }
                    String[] data6 = { sym.getBlockName() };
                    dxfWriter.writeGroup(2, data6); // Block name
                    dxfWriter.writeGroupInt(70, 0); // Block-type flags
                    String[] data7 = { "0.0" }; // Origine all'interno del blocco, e' la stessa per TUTTI i punti!
                    dxfWriter.writeGroup(10, data7); // Dummy point X
                    String[] data8 = { "0.0" };
                    dxfWriter.writeGroup(20, data8); // Dummy point Y
                    String[] data9 = { "0.0" };
                    dxfWriter.writeGroup(30, data9); // Dummy point Z
                    // Group 3 repeats the block name slot with the numeric symbol id.
                    String[] data10 = { String.valueOf(sym.getSymbolId()) };
                    dxfWriter.writeGroup(3, data10); // Name (id)
                    String[] data11 = { "" };
                    dxfWriter.writeGroup(1, data11); // Xref path
                    if (exportSettings.isVersionAtLeast(10))
                    {
                        String[] data12 = { refPath };
                        dxfWriter.writeGroup(4, data12);
                    }

                    flushIfFull();

                    // Symbol geometry must be written between BLOCK and ENDBLK to belong to this
                    // block.
                    writeBlockEntities(sym, layerName, exportSettings, blkRecId);

                    flushIfFull();

                    String[] data13 = { "ENDBLK" };
                    dxfWriter.writeGroup(0, data13);
                    if (exportSettings.isVersionAtLeast(10)) {
                        String[] data14 = { exportSettings.nextHandle() };
                        dxfWriter.writeGroup(5, data14); // Handle
                        String[] data15 = { blkRecId };
                        dxfWriter.writeGroup(330, data15);
                        String[] data16 = { "AcDbEntity" };
                        dxfWriter.writeGroup(100, data16);
                        String[] data17 = { layerName };
                        dxfWriter.writeGroup(8, data17); // Layer
                        String[] data18 = { "AcDbBlockEnd" };
                        dxfWriter.writeGroup(100, data18);
                    }

                    flushIfFull();
                }
            }
        }
    }

    /**
     * Scrittura record nella sezione ENTITIES per i punti utilizzanti simboli utente o di libreria.
     *
     * @param projectRecs Raccolta record da considerare per l'esportazione di tutti i simboli utilizzati.
     * @param context     Dati di progetto comuni e solo per l'operazione di esportazione corrente.
     */
    public void writeObjects(RecordCursor projectRecs, ProjectionContext context) {
        // Ciclo per tutti i punti del progetto corrente
        if (projectRecs.moveToFirst()) {
            for (; projectRecs.hasCurrent(); projectRecs.moveToNext()) {
                PointRecord pt = projectRecs.readRecord();
                if (pt == null)
                    continue;

                writeObject(context, pt);
            }
        }
    }

    /**
     * Scrive il riferimento al blocco relativo al simbolo utilizzato.
     *
     * @param pt        Punto topografico da esportare.
     * @param sym       Simbolo da utilizzare.
     * @param layerName Nome layer.
     * @param exportSettings  Impostazioni esportazione.
     * @param multi     Se true, il punto di inserimento non considera le coordinate del punto.
     */
    public void writeBlockReference(PointRecord pt, PointSymbol sym, String layerName, DxfExportSettings exportSettings, boolean multi) {
        // Nothing is written for an invalid symbol or one whose source type is not 2.
        boolean isValidBlock = sym.isValid(false) && (sym.getSourceType() == 2);
        if (isValidBlock) {
            String blkName = sym.getBlockName();
            int symColor = pt.symbolColor;
            if (symColor == 0)
                symColor = 256;
            // theta is in degrees and rot = 90 - theta. For example, theta 30 gives rot 60, and
            // theta 0 gives 90.
            double theta = sym.getAngle(true); // Angolo rotazione simbolo in gradi
            double k = sym.getScale(true); // Fattore scala in X e Y
            // Coordinate simbolo riferite all'origine scelta _per il punto_
            double x0 = sym.getPoint(true).yCoord;
            // The symbol origin is swapped the same way as the point: its y goes to DXF X and its
            // x to DXF Y.
            double y0 = sym.getPoint(true).xCoord;
            double z0 = 0.0;

            // Nota: l'angolo di rotazione del blocco e' riferito all'asse Y, quindi va ruotato ulteriormente di 90 gradi
            double rot = 90.0 - theta;

            double x = 0.0, y = 0.0, z = 0.0;
            // With multi set, the insert point is only the negated symbol origin, independent of
            // the point.
            if (!multi) {
                x = pt.localOffset.getDy();
                y = pt.localOffset.getDx();
                z = exportSettings.force2D ? 0.0 : pt.localOffset.getDh();
            }

            // The symbol origin is subtracted from the point. A point at (100, 50) with origin (2,
            // 1) is inserted at (98, 49).
            x -= x0;
            y -= y0;
            z -= z0;

            // Scrive riferimento al blocco
            String id = exportSettings.nextHandle();

            // Entity type: INSERT
            String[] data = { "INSERT" };
            dxfWriter.writeGroup(0, data); // Entity type
            if (exportSettings.isVersionAtLeast(10)) {
                String[] id2 = { id };
                dxfWriter.writeGroup(5, id2);
                String[] data3 = { "AcDbEntity" };
                dxfWriter.writeGroup(100, data3);
            }
            String[] data4 = { layerName };
            dxfWriter.writeGroup(8, data4); // Layer name
            if (exportSettings.isVersionAtLeast(10)) {
                String[] data5 = { "AcDbBlockReference" };
                dxfWriter.writeGroup(100, data5); // Entity subclass type
            }
            if (exportSettings.isVersionAtLeast(10)) {
                dxfWriter.writeGroupInt(66, 0); // Block's attributes(s) follow?
            }
            String[] data6 = { blkName };
            dxfWriter.writeGroup(2, data6); // Block name
            String[] data7 = { exportSettings.formatCoordinate(x) };
            dxfWriter.writeGroup(10, data7); // Insert point X
            String[] data8 = { exportSettings.formatCoordinate(y) };
            dxfWriter.writeGroup(20, data8); // Insert point Y
            String[] data9 = { exportSettings.formatCoordinate(z) };
            dxfWriter.writeGroup(30, data9); // Insert point Z
            String[] data10 = { StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f",k) };
            dxfWriter.writeGroup(41, data10); // Scale factor X
            String[] data11 = { StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f",k) };
            dxfWriter.writeGroup(42, data11); // Scale factor Y
            String[] data12 = { StringFormat.formatWithLocale(Locale.ENGLISH,"%.6f",rot) };
            dxfWriter.writeGroup(50, data12); // Rotation angle
            dxfWriter.writeGroupInt(62, symColor); // usiamo l'attributo "color", non il param True Color 420

            flushIfFull();
        }
    }

    /**
     * Scrittura record nella sezione ENTITIES per il punto topografico corrente.
     *
     * @param context Dati di progetto comuni e solo per l'operazione di esportazione corrente.
     * @param pt      Punto topografico da esportare.
     */
    public void writeObject(ProjectionContext context, PointRecord pt) {
        PointSymbol sym = null;
        boolean symFromProject = false;
        long layerId = pt.layerId;
        Layer layer = null;
        // Layer "0" is used when there is no layer manager or the layer id is not found.
        String layerName = "0";

        if (pointRecords != null) {
            layer = pointRecords.findById(layerId);
            if (layer != null)
                layerName = DxfWriter.sanitizeName(layer.name);
        }

        DxfExportSettings exportSettings = (DxfExportSettings) context.settings;
        if (exportSettings.exportPtSymbolsAsBlocks) {
            // L'utente ha scelto di esportare il simbolo reale, con relative proprieta'

            if (pt.symbol != null && pt.symbol.isValid(false))
                sym = pt.symbol;
            else if (layer != null && (layer.symbol != null && layer.symbol.isValid(false))) {
                // This is reached only when the point has no valid symbol of its own.
                sym = layer.symbol;
                symFromProject = true; // Simbolo associato al layer
            }

            // A layer symbol is initialised with the layer id when that id is not negative; every
            // other symbol is initialised with -1.
            if (sym != null)
            {
                if (symFromProject && layerId >= 0) {
                    sym.initAbsoluteData(layerId);
                } else {
                    sym.initAbsoluteData(-1);
                }
            }

            // In block mode a point without any valid symbol produces no entity. In inline mode,
            // and when exportSymbols is off, writePointSymbol runs for every point.
            if (!exportSettings.exportPtTextsInsideBlock) {
                // Scrive RIFERIMENTO AL BLOCCO
                if (sym != null) {
                    writeBlockReference(pt, sym, layerName, exportSettings, false);
                }
            } else {
                // Scrive SIMBOLO "INLINE" NEL FILE DXF
                writePointSymbol(pt, layerName, exportSettings);
            }
        } else {
            // 1) Scrive punto
            writePointSymbol(pt, layerName, exportSettings);
        }

        flushIfFull();
    }

}
