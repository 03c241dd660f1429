/*
 * Writes the points of a scan ring to a new DXF file, replacing any file already at the path. The
 * method calls the inherited DxfWriter helpers in DXF section order. It writes the layer table and
 * one POINT entity per scan point itself. Lines collect in the inherited buffer and reach the file
 * only at each flushLines call. A failure while preparing or writing the file returns false rather
 * than throwing.
 */
package com.bratania.importexport.dxf;

import android.content.Context;
import android.database.SQLException;

import app.activity.AppHelper;
import app.activity.License;
import com.bratania.survey.tps.ScanRing;
import encoding.Charsets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;

public class DxfExporter2 extends DxfWriter {

  public DxfExporter2( final Context context ) {
    super( context );
  }

  public boolean exportPoints( final String fileName,
                               final ScanRing ring,
                               final DxfSettings settings )
  {
    String normalizedFileName = fileName.trim();
    if( normalizedFileName.isEmpty() ) {
      return false;
    }
    File file = new File( normalizedFileName );
    if( file.isDirectory() ) {
      return false;
    }
    boolean success;
    // An existing file is deleted first, and if deletion fails the export stops before anything is
    // written.
    if( file.exists() && !file.delete() ) {
      return false;
    }
    try {
      success = file.createNewFile();
    } catch( IOException e ) {
      e.printStackTrace();
      return false;
    }
    if( !success ) {
      return false;
    }
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream( normalizedFileName );
      OutputStreamWriter osw = new OutputStreamWriter( fos, Charsets.UTF_8 );
      // The inherited writer field must be assigned here, before the first flushLines call
      // dereferences it.
      this.writer = new BufferedWriter( osw );
      writeHeader( settings );
      writeClasses();
      writeTablesStart();
      writeViewportTable( settings );
      writeLineTypeTable( settings );
      // The layer table is written inline with one layer, named 0, colour 7 and the CONTINUOUS
      // line type that writeLineTypeTable defines. The record's 330 owner uses the same handleFor
      // key as the table's own handle.
      writeGroup( 0, "TABLE" );
      writeGroup( 2, "LAYER" );
      if( settings.isVersionAtLeast( 10 ) ) {
        writeGroup( 5, settings.handleFor( "TableLAYER" ) );
        writeGroup( 330, "0" );
        writeGroup( 100, "AcDbSymbolTable" );
      }
      writeGroupInt( 70, 1 );

      writeGroup( 0, "LAYER" );
      if( settings.isVersionAtLeast( 10 ) ) {
        writeGroup( 5, settings.nextHandle() );
        writeGroup( 330, settings.handleFor( "TableLAYER" ) );
        writeGroup( 100, "AcDbSymbolTableRecord" );
        writeGroup( 100, "AcDbLayerTableRecord" );
      }
      writeGroup( 2, "0" );
      writeGroupInt( 70, 0 );
      writeGroupInt( 62, 7 );
      writeGroup( 6, "CONTINUOUS" );
      if( settings.isVersionAtLeast( 10 ) ) {
        writeLines( "390", "F" );
      }
      writeGroup( 0, "ENDTAB" );

      writeTextStyleTable( settings );
      writeViewTable( settings );
      writeUcsTable( settings );
      writeAppIdTable( settings );
      writeDimStyleTable( settings );
      // The block record table and its closing ENDTAB depend on License, not on the DXF version
      // held in settings.
      if( License.isVersionAtLeast( 5 ) ) {
        writeBlockRecordTable( settings );
        writeGroup( 0, "ENDTAB" );
      }
      writeGroup( 0, "ENDSEC" );

      writeBlocks( settings );
      writeGroup( 0, "ENDSEC" );
      // Flushing after each part keeps the buffer to one part at a time, but the whole entity
      // section stays buffered until the flush after it.
      flushLines();
      writeEntitiesStart();

      Iterator<ScanRing.ScanSector> sit = ring.getSectors().iterator();
      while( sit.hasNext() ) {
        ScanRing.ScanSector sector = sit.next();
        for( final ScanRing.ScanPoint point : sector.getPoints() ) {
          // Each point maps slopeDist to x, horizDist to y and height to z, each converted with
          // toDrawingUnits. At version 10 or later a point adds 13 buffer entries, and at earlier
          // versions it adds 7.
          final double x = settings.toDrawingUnits( point.slopeDist );
          final double y = settings.toDrawingUnits( point.horizDist );
          final double z = settings.toDrawingUnits( point.height );
          final String ptLine = formatPoint( x, y, z );
          writeGroup( 0, "POINT" );
          if( settings.isVersionAtLeast( 10 ) ) {
            writeGroup( 5, settings.nextHandle() );
            writeGroup( 100, "AcDbEntity" );
          }
          writeGroup( 8, "0" );
          writeGroup( 6, "CONTINUOUS" );
          if( settings.isVersionAtLeast( 10 ) ) {
            writeGroup( 100, "AcDbPoint" );
          }
          writeLines( ptLine );
        }
      }
      writeGroup( 0, "ENDSEC" );
      flushLines();
      writeObjects( settings );
      writeGroup( 0, "EOF" );
      flushLines();
      writer.flush();
      osw.flush();
      fos.flush();
      writer.close();
      osw.close();
      fos.close();
      AppHelper.copyDatabase( file.getAbsolutePath() );
      return true;
    } catch( SQLException exc ) {
      exc.printStackTrace();
    } catch( IOException e ) {
      e.printStackTrace();
      if( fos != null ) {
        try {
          fos.close();
        } catch( IOException ignored ) {
        }
      }
    }
    return false;
  }
}
