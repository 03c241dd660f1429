/*
 * Builds DXF text as code/value lines in an in-memory buffer that a subclass drains to its own
 * BufferedWriter. writeGroup, writeGroupInt and writeLines add entries through writeLine, and one
 * entry may hold several CRLF-separated file lines. The table, block, header and object writers
 * emit fixed records, and their handle, owner and subclass groups appear only when
 * settings.isVersionAtLeast(10) is true. Each table's own handle comes from settings.handleFor of
 * a key, and its records name the same key as their 330 owner, so the key must match in both
 * places.
 */
package com.bratania.importexport.dxf;

import android.content.Context;

import app.activity.AppHelper;
import text.CharAppender;
import strings.StringUtils;
import text.StringFormat;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class DxfWriter {

  protected final Context context;
  /**
   * This is the output target for flushLines, and since it is not set here a subclass must assign
   * it before the first flush.
   */
  protected BufferedWriter writer;
  protected final ArrayList<String> lines = new ArrayList<>();
  /**
   * Holds the number of buffered entries not yet flushed, which is also the index of the next slot
   * to fill, and never exceeds lines.size().
   */
  protected int lineCount = 0;


  protected DxfWriter( final Context context ) {
    this.context = context;
  }

  // Replaces every character that is not an ASCII letter or digit with an underscore.
  public static String sanitizeName( final String name ) {
    // A null name throws a NullPointerException here, and an empty name yields an empty string.
    // Non-ASCII letters also become underscores, so "Pt 1/é" gives "Pt_1__".
    int len = name.length();
    String newName = "";
    for( int i = 0; i < len; i++ ) {
      char c = name.charAt( i );
      if( ( c < 'a' || c > 'z' ) &&
          ( c < 'A' || c > 'Z' ) &&
          ( c < '0' || c > '9' ) ) {
        c = '_';
      }
      newName = CharAppender.append( newName, c );
    }
    return newName;
  }

  public static String formatPoint( final double x, final double y, final double z ) {
    return StringFormat.formatWithLocale( Locale.ENGLISH, " 10\r\n%.5f\r\n"
                                                          + " 20\r\n%.5f\r\n 30\r\n%.5f",
                                          Double.valueOf( x ),
                                          Double.valueOf( y ),
                                          Double.valueOf( z ) );
  }

  /**
   * Opens the BLOCKS section and writes a model space block, a paper space block and, only at
   * version 10 or later, a second paper space block, leaving the closing ENDSEC to the caller.
   * Names take a * prefix at version 10 or later and a $ prefix before that. The owner handles use
   * the same handleFor keys as writeBlockRecordTable, so renaming a key means changing both
   * methods.
   */
  protected void writeBlocks( DxfSettings settings ) {
    String entitiesName = "Model_Space";
    String paperSpaceName = "Paper_Space";
    String paperSpace0Name = "Paper_Space0";
    String paperSpace0Name2 = "*Paper_Space0";
    String paperSpace1Name = "*Paper_Space";
    writeGroup( 0, "SECTION" );
    writeGroup( 2, "BLOCKS" );

    writeGroup( 0, "BLOCK" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "*" + entitiesName ) );
      writeGroup( 330, settings.handleFor( entitiesName ) );
      writeGroup( 100, "AcDbEntity" );
    }
    writeGroup( 8, "0" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 100, "AcDbBlockBegin" );
      writeGroup( 2, "*" + entitiesName );
    } else {
      writeGroup( 2, "$" + entitiesName );
    }
    writeGroupInt( 70, 0 );
    // Each block's base point is the origin, with each coordinate passed through toDrawingUnits.
    writeLines( formatPoint( settings.toDrawingUnits( 0 ),
                             settings.toDrawingUnits( 0 ),
                             settings.toDrawingUnits( 0 ) ) );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 3, "*" + entitiesName );
    } else {
      writeGroup( 3, "$" + entitiesName );
    }
    // An empty value still gets a CRLF, so group 1 is followed by a blank line.
    writeGroup( 1, "" );
    writeGroup( 0, "ENDBLK" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, "21" );
      writeGroup( 330, settings.handleFor( entitiesName ) );
      writeGroup( 100, "AcDbEntity" );
    }
    writeGroup( 8, "0" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 100, "AcDbBlockEnd" );
    }

    writeGroup( 0, "BLOCK" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( paperSpace1Name ) );
      writeGroup( 330, settings.handleFor( paperSpaceName ) );
      writeGroup( 100, "AcDbEntity" );
    }
    // Group 67 with value 1 marks the block as paper space, and writing it with writeLines leaves
    // the code unpadded, unlike writeGroupInt.
    writeLines( "67", "1" );
    writeGroup( 8, "0" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 100, "AcDbBlockBegin" );
      writeGroup( 2, paperSpace1Name );
    } else {
      writeGroup( 2, "$" + paperSpaceName );
    }
    writeGroupInt( 70, 0 );
    writeLines( formatPoint( settings.toDrawingUnits( 0 ),
                             settings.toDrawingUnits( 0 ),
                             settings.toDrawingUnits( 0 ) ) );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 3, paperSpace1Name );
    } else {
      writeGroup( 3, "$" + paperSpaceName );
    }
    writeGroup( 1, "" );
    writeGroup( 0, "ENDBLK" );
    // The rest of this ENDBLK, with its fixed handle, owner and layer, is written only at version
    // 10 or later.
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, "5B" );
      writeGroup( 330, settings.handleFor( paperSpaceName ) );
      writeGroup( 100, "AcDbEntity" );
      writeLines( "67", "1" );
      writeGroup( 8, "0" );
      writeGroup( 100, "AcDbBlockEnd" );
    }

    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 0, "BLOCK" );
      writeGroup( 5, settings.handleFor( paperSpace0Name2 ) );
      writeGroup( 330, settings.handleFor( paperSpace0Name ) );
      writeGroup( 100, "AcDbEntity" );
      writeGroupInt( 67, 1 );
      writeGroup( 8, "0" );
      writeGroup( 100, "AcDbBlockBegin" );
      writeGroup( 2, paperSpace0Name2 );
      writeGroupInt( 70, 0 );
      writeLines( formatPoint( settings.toDrawingUnits( 0 ),
                               settings.toDrawingUnits( 0 ),
                               settings.toDrawingUnits( 0 ) ) );
      writeGroup( 3, paperSpace0Name2 );
      writeGroup( 1, "" );
      writeGroup( 0, "ENDBLK" );
      writeGroup( 5, "60" );
      writeGroup( 330, settings.handleFor( paperSpace0Name ) );
      writeGroup( 100, "AcDbEntity" );
      writeGroupInt( 67, 1 );
      writeGroup( 8, "0" );
      writeGroup( 100, "AcDbBlockEnd" );
    }
  }

  // The closing ENDTAB is written by the caller.
  protected void writeBlockRecordTable( DxfSettings settings ) {
    writeGroup( 0, "TABLE" );
    writeGroup( 2, "BLOCK_RECORD" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "TableBLOCKRECORD" ) );
      writeGroup( 330, "0" );
      writeGroup( 100, "AcDbSymbolTable" );
    }
    // The count of 3 matches the three BLOCK_RECORD entries below, so adding a record means
    // raising it.
    writeGroupInt( 70, 3 );
    writeGroup( 0, "BLOCK_RECORD" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "Model_Space" ) );
      writeGroup( 330, settings.handleFor( "TableBLOCKRECORD" ) );
      writeGroup( 100, "AcDbSymbolTableRecord" );
      writeGroup( 100, "AcDbBlockTableRecord" );
    }
    writeGroup( 2, "*Model_Space" );
    writeGroup( 0, "BLOCK_RECORD" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "Paper_Space" ) );
      writeGroup( 330, settings.handleFor( "TableBLOCKRECORD" ) );
      writeGroup( 100, "AcDbSymbolTableRecord" );
      writeGroup( 100, "AcDbBlockTableRecord" );
    }
    writeGroup( 2, "*Paper_Space" );
    writeGroup( 0, "BLOCK_RECORD" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "Paper_Space0" ) );
      writeGroup( 330, settings.handleFor( "TableBLOCKRECORD" ) );
      writeGroup( 100, "AcDbSymbolTableRecord" );
      writeGroup( 100, "AcDbBlockTableRecord" );
    }
    writeGroup( 2, "*Paper_Space0" );
  }

  protected void writeEntitiesStart() {
    writeGroup( 0, "SECTION" );
    writeGroup( 2, "ENTITIES" );
  }

  protected void writeTablesStart() {
    writeGroup( 0, "SECTION" );
    writeGroup( 2, "TABLES" );
  }

  /**
   * Puts code and value into a single entry, right-aligned to widths 3 and 6, with no CRLF after
   * the value. For example, writeGroupInt(70, 1) stores " 70", a CRLF and "     1", and flushLines
   * adds the final CRLF.
   */
  public int writeGroupInt ( final int code, final int value )
  {
    final String codeText =
      StringFormat.formatWithLocale( Locale.ENGLISH, "%3d\r\n%6d", code, value );
    writeLine( codeText );
    return lineCount;
  }

  /**
   * Writes the padded code as one entry, then one entry per value with a CRLF ensured, so
   * writeGroup(2, "LAYER") adds 2 entries. The returned count is of entries, not file lines.
   */
  public int writeGroup( final int code, final String... values ) {
    final String codePart = StringFormat.formatWithLocale( Locale.ENGLISH, "%3d\r\n", code );
    writeLine( codePart );
    for( String value : values ) {
      if( !value.endsWith( "\r\n" ) ) {
        value = StringUtils.ensureSuffix( value, "\r\n" );
      }
      writeLine( value );
    }
    return lineCount;
  }

  /**
   * Adds each string as its own entry with a CRLF ensured and no padding, so writeLines("72",
   * "65") writes the code and value exactly as given.
   */
  public int writeLines( final String... lines ) {
    for( String line : lines ) {
      if( !line.endsWith( "\r\n" ) ) {
        line = StringUtils.ensureSuffix( line, "\r\n" );
      }
      writeLine( line );
    }
    return lineCount;
  }

  // Reuses buffer slots left over from earlier flushes before growing the list.
  public int writeLine( final String line ) {
    // Because lineCount never exceeds lines.size(), equality means no stale slot is left and the
    // list must grow. After a flush of 40 entries, the next 40 writes reuse slots 0 to 39.
    if( lineCount == lines.size() ) {
      lines.add( line );
    } else {
      lines.set( lineCount, line );
    }
    return ++lineCount;
  }

  /**
   * Writes an APPID table with a single ACAD record, which has the fixed handle 12 at version 10
   * or later.
   */
  protected void writeAppIdTable( DxfSettings settings ) {
    writeGroup( 0, "TABLE" );
    writeGroup( 2, "APPID" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "TableAPPID" ) );
      writeGroup( 330, "0" );
      writeGroup( 100, "AcDbSymbolTable" );
    }
    writeGroupInt( 70, 1 );
    writeGroup( 0, "APPID" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, "12" );
      writeGroup( 330, settings.handleFor( "TableAPPID" ) );
      writeGroup( 100, "AcDbSymbolTableRecord" );
      writeGroup( 100, "AcDbRegAppTableRecord" );
    }
    writeGroup( 2, "ACAD" );
    writeGroupInt( 70, 0 );
    writeGroup( 0, "ENDTAB" );
  }

  protected void writeClasses() {
    writeGroup( 0, "SECTION" );
    writeGroup( 2, "CLASSES" );
    writeGroup( 0, "ENDSEC" );
  }

  /**
   * Writes the OBJECTS section with one DICTIONARY and closes the section itself. At version 10 or
   * later the dictionary carries handle C, owner 0 and group 281 with value 1.
   */
  protected void writeObjects( DxfSettings settings ) {
    writeGroup( 0, "SECTION" );
    writeGroup( 2, "OBJECTS" );
    writeGroup( 0, "DICTIONARY" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, "C" );
      writeGroup( 330, "0" );
      writeGroup( 100, "AcDbDictionary" );
      writeGroup( 281, "1" );
    }
    writeGroup( 0, "ENDSEC" );
  }

  /**
   * Before version 10 the table has no 70 count and no record, only its opening and ENDTAB. The
   * Standard record carries its handle under code 105, the DXF code for dimension style handles,
   * so it is written with writeLines instead of writeGroup(5, ...).
   */
  protected void writeDimStyleTable( DxfSettings settings ) {
    writeGroup( 0, "TABLE" );
    writeGroup( 2, "DIMSTYLE" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "TableDIMSTYLE" ) );
      writeGroup( 330, "0" );
      writeGroup( 100, "AcDbSymbolTable" );
      writeGroup( 100, "AcDbDimStyleTable" );
      writeGroupInt( 70, 1 );
    }
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 0, "DIMSTYLE" );
      writeLines( "105", "27" );
      writeGroup( 330, settings.handleFor( "TableDIMSTYLE" ) );
      writeGroup( 100, "AcDbSymbolTableRecord" );
      writeGroup( 100, "AcDbDimStyleTableRecord" );
      writeGroup( 2, "Standard" );
      writeGroupInt( 70, 0 );
    }
    writeGroup( 0, "ENDTAB" );
  }

  protected void writeEof() {
    writeGroup( 0, "EOF" );
  }

  /**
   * Writes a 999 comment line and the HEADER section. The version check picks the $ACADVER string
   * and adds $DWGCODEPAGE and $HANDSEED only at version 10 or later. $PDMODE and $PDSIZE come from
   * settings, with the size shown to four decimals, so 0.5 becomes 0.5000; the other values are
   * fixed.
   */
  protected void writeHeader( DxfSettings settings ) {
    writeGroup( 999, "DXF output by Acme Survey v" + AppHelper.VERSION_NAME );
    writeGroup( 0, "SECTION" );
    writeGroup( 2, "HEADER" );
    writeGroup( 9, "$ACADVER" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 1, "AC1024" );
    } else {
      writeGroup( 1, "AC1009" );
    }
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 9, "$DWGCODEPAGE" );
      writeGroup( 3, "UTF-8" );
    }
    writeGroup( 9, "$INSBASE" );
    writeGroup( 10, "0.0" );
    writeGroup( 20, "0.0" );
    writeGroup( 30, "0.0" );
    writeGroup( 9, "$EXTMIN" );
    writeGroup( 10, "1.0000000000000000E+20" );
    writeGroup( 20, "1.0000000000000000E+20" );
    writeGroup( 30, "1.0000000000000000E+20" );
    writeGroup( 9, "$EXTMAX" );
    writeGroup( 10, "-1.0000000000000000E+20" );
    writeGroup( 20, "-1.0000000000000000E+20" );
    writeGroup( 30, "-1.0000000000000000E+20" );
    writeGroup( 9, "$LIMMIN" );
    writeGroup( 10, "0.0" );
    writeGroup( 20, "0.0" );
    writeGroup( 9, "$LIMMAX" );
    writeGroup( 10, "12.0" );
    writeGroup( 20, "9.0" );
    writeGroup( 9, "$LTSCALE" );
    writeGroup( 40, "1.0" );
    writeGroup( 9, "$TEXTSTYLE" );
    writeGroup( 7, "STANDARD" );
    writeGroup( 9, "$ANGDIR" );
    writeGroupInt( 70, 1 );
    writeGroup( 9, "$AUNITS" );
    writeGroupInt( 70, 2 );
    writeGroup( 9, "$ANGBASE" );
    writeGroup( 50, "0.0" );
    writeGroup( 9, "$MEASUREMENT" );
    writeGroupInt( 70, 1 );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 9, "$HANDSEED" );
      writeGroup( 5, "100000" );
    }
    writeGroup( 9, "$LTSCALE" );
    writeGroup( 40, "1.0" );
    writeGroup( 9, "$PDMODE" );
    writeGroupInt( 70, settings.ptSymbolMode );
    writeGroup( 9, "$PDSIZE" );
    writeGroup( 40, StringFormat.formatWithLocale( Locale.ENGLISH, "%.4f", settings.ptSymbolSize ) );
    writeGroup( 9, "$CLAYER" );
    writeGroup( 8, "0" );
    writeGroup( 9, "$TEXTSIZE" );
    writeGroup( 40, "0.2" );
    writeGroup( 9, "$DIMSCALE" );
    writeGroup( 40, "1.0" );
    writeGroup( 0, "ENDSEC" );
  }

  /**
   * Writes the LTYPE table for forType(1) through forType(5), where 1 falls to the CONTINUOUS
   * default. At version 10 or later, ByBlock and ByLayer records with fixed handles 14 and 15 come
   * first, which raises the 70 count from 5 to 7.
   */
  protected void writeLineTypeTable( final DxfSettings settings ) {
    final LineType[] lineTypes = new LineType[]{
      LineType.forType( 1 ),
      LineType.forType( 2 ),
      LineType.forType( 3 ),
      LineType.forType( 4 ),
      LineType.forType( 5 ),
    };
    writeGroup( 0, "TABLE" );
    writeGroup( 2, "LTYPE" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "TableLTYPE" ) );
      writeGroup( 330, "0" );
      writeGroup( 100, "AcDbSymbolTable" );
    }
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroupInt( 70, lineTypes.length + 2 );
    } else {
      writeGroupInt( 70, lineTypes.length );
    }
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 0, "LTYPE" );
      writeGroup( 5, "14" );
      writeGroup( 330, settings.handleFor( "TableLTYPE" ) );
      writeGroup( 100, "AcDbSymbolTableRecord" );
      writeGroup( 100, "AcDbLinetypeTableRecord" );
      writeGroup( 2, "ByBlock" );
      writeGroupInt( 70, 0 );
      writeGroup( 3, "" );
      writeLines( "72", "65" );
      writeLines( "73", "0" );
      writeGroup( 40, "0.0" );
      writeGroup( 0, "LTYPE" );
      writeGroup( 5, "15" );
      writeGroup( 330, settings.handleFor( "TableLTYPE" ) );
      writeGroup( 100, "AcDbSymbolTableRecord" );
      writeGroup( 100, "AcDbLinetypeTableRecord" );
      writeGroup( 2, "ByLayer" );
      writeGroupInt( 70, 0 );
      writeGroup( 3, "" );
      writeLines( "72", "65" );
      writeLines( "73", "0" );
      writeGroup( 40, "0.0" );
    }
    for( final LineType lt : lineTypes ) {
      final double[] pattern = lt.getPattern();
      // A null pattern, as for CONTINUOUS, counts as zero elements, so group 73 is 0 and no 49
      // groups follow.
      final int length = pattern != null ? pattern.length : 0;
      writeGroup( 0, "LTYPE" );
      if( settings.isVersionAtLeast( 10 ) ) {
        writeGroup( 5, settings.nextHandle() );
        writeGroup( 330, settings.handleFor( "TableLTYPE" ) );
        writeGroup( 100, "AcDbSymbolTableRecord" );
        writeGroup( 100, "AcDbLinetypeTableRecord" );
      }
      writeGroup( 2, lt.getName() ) ;
      writeGroupInt( 70, lt.getFlags() ) ;
      writeGroup( 3, lt.getDescription() );
      writeLines( "72", "65" );
      writeLines( "73", String.valueOf( length ) );
      // Group 40 holds the whole pattern length in drawing units with six decimals. If
      // toDrawingUnits returns its input unchanged, DASHDOT gives 1.000000, followed by four 49
      // groups: 0.500000, -0.250000, 0.000000 and -0.250000.
      String sectionLength = StringFormat.formatWithLocale(
        Locale.ENGLISH, "%f", settings.toDrawingUnits( lt.getPatternLength() ) );
      writeGroup( 40, sectionLength );
      if( length > 0 ) {
        for( final double p : pattern ) {
          final String segment = StringFormat.formatWithLocale( Locale.ENGLISH, "%f",
                                                                settings.toDrawingUnits( p ) );
          writeLines( "49", segment );
          // At version 10 or later each element gets a 74 group with value 0 after its 49 group.
          if( settings.isVersionAtLeast( 10 ) ) {
            writeLines( "74", "0" );
          }
        }
      }
    }
    writeGroup( 0, "ENDTAB" );
  }

  // Writes the buffered lines to the writer and resets the buffer position.
  public boolean flushLines() {
    // The writer is only written to here, and flushing and closing it are left to the caller. An
    // entry without a trailing CRLF, such as a writeGroupInt value, gets one here.
    try {
      for( int i = 0; i < lineCount; i++ ) {
        String line = lines.get( i );
        writer.write( line );
        if( !line.endsWith( "\r\n" ) ) {
          writer.write( "\r\n" );
        }
        // Slots are overwritten with a placeholder rather than removed, so the list keeps its size
        // and writeLine can reuse them.
        lines.set( i, "?" );
      }
    } catch( IOException e ) {
      e.printStackTrace();
      // On an IOException the count is reset as well, so any entries not yet written are dropped
      // and the method returns false.
      lineCount = 0;
      return false;
    }
    lineCount = 0;
    return true;
  }

  /**
   * Writes one Standard style, with fixed handle 11 at version 10 or later, font file arial.ttf
   * and an empty group 4. Group 42 is 0.2 passed through toDrawingUnits and shown to four
   * decimals.
   */
  protected void writeTextStyleTable( final DxfSettings settings ) {
    writeGroup( 0, "TABLE" );
    writeGroup( 2, "STYLE" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "TableSTYLE" ) );
      writeGroup( 330, "0" );
      writeGroup( 100, "AcDbSymbolTable" );
    }
    writeGroupInt( 70, 1 );
    writeGroup( 0, "STYLE" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, "11" );
      writeGroup( 330, settings.handleFor( "TableSTYLE" ) );
      writeGroup( 100, "AcDbSymbolTableRecord" );
      writeGroup( 100, "AcDbTextStyleTableRecord" );
    }
    writeGroup( 2, "Standard" );
    writeGroupInt( 70, 0 );
    writeGroup( 40, "0.0" );
    writeLines( "41", "1.0" );
    writeGroup( 50, "0.0" );
    writeLines( "71", "0" );
    writeLines( "42", StringFormat.formatWithLocale( Locale.ENGLISH, "%.4f",
                                                     settings.toDrawingUnits( 0.2 ) ) );
    writeGroup( 3, "arial.ttf" );
    writeLines( "4", "" );
    writeGroup( 0, "ENDTAB" );
  }

  /**
   * Writes an empty UCS table whose 70 count is 0.
   */
  protected void writeUcsTable( DxfSettings settings ) {
    writeGroup( 0, "TABLE" );
    writeGroup( 2, "UCS" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "TableUCS" ) );
      writeGroup( 330, "0" );
      writeGroup( 100, "AcDbSymbolTable" );
    }
    writeGroupInt( 70, 0 );
    writeGroup( 0, "ENDTAB" );
  }

  protected void writeViewTable( DxfSettings settings ) {
    writeGroup( 0, "TABLE" );
    writeGroup( 2, "VIEW" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "TableVIEW" ) );
      writeGroup( 330, "0" );
      writeGroup( 100, "AcDbSymbolTable" );
    }
    writeGroupInt( 70, 0 );
    writeGroup( 0, "ENDTAB" );
  }

  /**
   * Writes one *Active viewport record followed by fixed view values. Its handle comes from
   * settings.nextHandle rather than handleFor.
   */
  protected void writeViewportTable( DxfSettings settings ) {
    writeGroup( 0, "TABLE" );
    writeGroup( 2, "VPORT" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.handleFor( "TableVPORT" ) );
      writeGroup( 330, "0" );
      writeGroup( 100, "AcDbSymbolTable" );
    }
    writeGroupInt( 70, 1 );
    writeGroup( 0, "VPORT" );
    if( settings.isVersionAtLeast( 10 ) ) {
      writeGroup( 5, settings.nextHandle() );
      writeGroup( 330, settings.handleFor( "TableVPORT" ) );
      writeGroup( 100, "AcDbSymbolTableRecord" );
      writeGroup( 100, "AcDbViewportTableRecord" );
    }
    writeGroup( 2, "*Active" );
    writeGroupInt( 70, 0 );
    writeGroup( 10, "0.000000" );
    writeGroup( 20, "0.000000" );
    writeGroup( 11, "1.000000" );
    writeGroup( 21, "1.000000" );
    writeGroup( 12, "1.000000" );
    writeGroup( 22, "1.000000" );
    writeGroup( 13, "0.0" );
    writeGroup( 23, "0.0" );
    writeGroup( 14, "0.5" );
    writeGroup( 24, "0.5" );
    writeGroup( 15, "0.5" );
    writeGroup( 25, "0.5" );
    writeGroup( 16, "0.0" );
    writeGroup( 26, "0.0" );
    writeGroup( 36, "1.0" );
    writeGroup( 17, "0.0" );
    writeGroup( 27, "0.0" );
    writeGroup( 37, "0.0" );
    writeGroup( 40, "1.000000" );
    writeGroup( 41, "1.000000" );
    writeGroup( 42, "1.000000" );
    writeGroup( 43, "1.000000" );
    writeGroup( 44, "1.000000" );
    writeGroup( 50, "0" );
    writeGroup( 51, "0" );
    writeGroup( 71, "0" );
    writeGroup( 72, "0" );
    writeGroup( 73, "0" );
    writeGroup( 74, "0" );
    writeGroup( 75, "0" );
    writeGroup( 76, "0" );
    writeGroup( 77, "0" );
    writeGroup( 78, "0" );
    writeGroup( 0, "ENDTAB" );
  }

  /**
   * Returns the number of buffered entries not yet flushed, not the number of file lines.
   */
  public int getLineCount() {
    return lineCount;
  }
}
