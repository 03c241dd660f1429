/*
 * Walks the rows of source.queryAllPoints() and reads the current row as a PointRecord. A new
 * Android cursor starts before the first row, so moveToFirst must be called before readRecord.
 * readRecord returns null when the cursor is on no row or has been closed.
 */
package com.bratania.importexport.dxf;

import android.database.Cursor;

import com.bratania.survey.record.PointRecord;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import project.store.PointDatabase;

import java.io.Closeable;

public class RecordCursor implements Closeable {
  private final PointDatabase source;
  private Cursor cursor;
  private CursorColumns mapper;


  public RecordCursor( final PointDatabase source ) {
    this.source = source;
    this.cursor = source.queryAllPoints();
  }

  public PointRecord readRecord() {
    if( !hasCurrent() ) {
      return null;
    }
    // The column mapper is built on the first read and reused for every later row.
    if( mapper == null ) {
      mapper = CursorCache.getPositionCursor( cursor );
    }
    return mapper.read( cursor );
  }

  public boolean hasCurrent() {
    return cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast();
  }

  public boolean moveToFirst() {
    return cursor != null && cursor.moveToFirst();
  }

  @Override
  public void close() {
    if( cursor != null ) {
      cursor.close();
      cursor = null;
    }
  }

  public boolean moveToNext() {
    return cursor != null && cursor.moveToNext();
  }
}
