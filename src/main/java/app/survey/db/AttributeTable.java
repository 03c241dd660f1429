/*
 * Maps rows of the GISAttributes SQLite table to and from feature-set objects; each row holds one
 * field value of one entity, tagged with entity type and id, repository and feature-set names,
 * field type, width, decimals and interpretation. loadValues fills value sets for one query,
 * loadTargets rebuilds repositories and field definitions from all non-deleted rows, and saveValue
 * and saveAll write values back. A loaded row's ID is kept as the value's start and its DBF record
 * id as its end, and saveValue uses that start to choose between insert and update. Type and
 * interpretation names are stored as lower-case words that the loaders map back to enums.
 */
package app.survey.db;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.files.SqliteHelper;
import app.gis.util.GisFeatureSets;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.FieldType;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValue;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValueSet;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.cubedata.gis.datastruct.ValueType;
import text.StringFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AttributeTable {

  /**
   * Each index is whatever the cursor reports for that column name, which is -1 when the result
   * set has no such column.
   */
  public int idColumn = -1;
  public int targetTypeColumn = -1;
  public int targetIdColumn = -1;
  public int repoNameColumn = -1;
  public int featureSetNameColumn = -1;
  public int fieldTypeColumn = -1;
  public int fieldNameColumn = -1;
  public int fieldWidthColumn = -1;
  public int fieldDecimalsColumn = -1;
  public int fieldValueColumn = -1;
  public int dbfRecordIdColumn = -1;
  public int interpretationColumn = -1;

  public AttributeTable(@NonNull Cursor cursor) {
    idColumn = cursor.getColumnIndex("ID");
    targetTypeColumn = cursor.getColumnIndex("TGTENTITYTYPE");
    targetIdColumn = cursor.getColumnIndex("TGTENTITYID");
    cursor.getColumnIndex("ISDELETED");
    repoNameColumn = cursor.getColumnIndex("FEATURESETREPONAME");
    featureSetNameColumn = cursor.getColumnIndex("FEATURESETNAME");
    fieldTypeColumn = cursor.getColumnIndex("FIELDTYPE");
    fieldNameColumn = cursor.getColumnIndex("FIELDNAME");
    fieldWidthColumn = cursor.getColumnIndex("FIELDWIDTH");
    fieldDecimalsColumn = cursor.getColumnIndex("FIELDNDECS");
    fieldValueColumn = cursor.getColumnIndex("FIELDVALUE");
    cursor.getColumnIndex("RECORDDATE");
    cursor.getColumnIndex("RECORDTIME");
    dbfRecordIdColumn = cursor.getColumnIndex("DBFRECORDID");
    interpretationColumn = cursor.getColumnIndex("FIELDINTERPRETATION");
  }

  /**
   * Inverse of the names saveValue writes; matching is exact and case-sensitive, so "generic", an
   * unknown word or "GPSLat" all fall to Generic.
   */
  public static @NonNull FieldType toInterpretation(@NonNull final String value) {
    switch (value) {
      case "entityname":
        return FieldType.EntityName;
      case "entitycode":
        return FieldType.EntityCode;
      case "date":
        return FieldType.Date;
      case "time":
        return FieldType.Time;
      case "photo1":
        return FieldType.Photo1;
      case "photo2":
        return FieldType.Photo2;
      case "photo3":
        return FieldType.Photo3;
      case "photo4":
        return FieldType.Photo4;
      case "photo5":
        return FieldType.Photo5;
      case "gpslat":
        return FieldType.Latitude;
      case "gpslon":
        return FieldType.Longitude;
      case "gpsalt":
        return FieldType.GPSAltitude;
      default:
        return FieldType.Generic;
    }
  }

  /** <p>Reads attribute values of an entity previously set-up in the given object.</p>
   * @param attributeQuery the object that holds the entity of each attribute entry found
   * @return the result of loading, where:
   *         1:OK, 2:EMPTY, 3:ERROR
   */
  public static int loadValues(final @NonNull AttributeQuery attributeQuery) {
    Cursor cursor = null;
    GISDataFeatureValueSet currentSet = null;
    String currentSetName = "";
    attributeQuery.valueSets.clear();
    try {
      // For entity type code 1, entity id 7 and repository "O'Brien" the filter becomes
      // "ISDELETED=0 and TGTENTITYTYPE=1 and TGTENTITYID=7 and FEATURESETREPONAME='O''Brien'";
      // Locale.ENGLISH keeps the %d digits ASCII.
      String query = "ISDELETED=0";
      query += StringFormat.formatWithLocale(Locale.ENGLISH, " and TGTENTITYTYPE=%d", attributeQuery.entityType.getCode());
      if (!attributeQuery.anyEntity)
        query += StringFormat.formatWithLocale(Locale.ENGLISH, " and TGTENTITYID=%d", attributeQuery.entityId);
      // single quotes are doubled so that names cannot break out of the SQL string literal
      if (attributeQuery.repoName != null)
        if (!attributeQuery.repoName.isEmpty())
          query += StringFormat.formatWithLocale(Locale.ENGLISH, " and FEATURESETREPONAME='%s'", attributeQuery.repoName.replace("'", "''"));
      if (attributeQuery.featureSetName != null)
        if (!attributeQuery.featureSetName.isEmpty())
          query += StringFormat.formatWithLocale(Locale.ENGLISH, " and FEATURESETNAME='%s'", attributeQuery.featureSetName.replace("'", "''"));
      final String sql = StringFormat.formatWithLocale(Locale.getDefault(), "select * from GISAttributes where %s;", query);
      // No bind arguments are passed because every value is already embedded in the SQL text.
      cursor = attributeQuery.database.rawQuery(sql, null);
      if (cursor == null || cursor.getCount() == 0)
        return 2; // EMPTY
      // Column indices are cached in a shared slot on first use and reused by later calls, which
      // relies on each call running the same select * over GISAttributes so column positions
      // match.
      if (CursorCache.statusSlot == null)
        CursorCache.statusSlot = new AttributeTable(cursor);
      final AttributeTable table = CursorCache.statusSlot;
      // A fresh cursor sits before the first row, so moveToNext visits every row here.
      while (cursor.moveToNext()) {
        final String featureSetName = cursor.getString(table.featureSetNameColumn);
        // Rows are grouped by feature-set name compared case-insensitively; when the name changes,
        // an already collected set with that name is reused, so rows of one set need not be
        // consecutive.
        if (!featureSetName.equalsIgnoreCase(currentSetName)) {
          currentSet = null;
          for (final GISDataFeatureValueSet valueSet : attributeQuery.valueSets) {
            if (valueSet.getOwner().getName().equalsIgnoreCase(featureSetName)) {
              currentSet = valueSet;
              break;
            }
          }
          // With a list of known feature sets only named sets are loaded, each built from its
          // definition; without one, any set name gets a new empty value set.
          if (currentSet == null) {
            if (attributeQuery.featureSetNames != null) {
              FeatureSetRepository.FeatureSetEntry entry = GisFeatureSets.findByName(attributeQuery.featureSetNames, featureSetName);
              if (entry != null) {
                currentSet = entry.featureSet.toValueSet();
                attributeQuery.valueSets.add(currentSet);
              }
            } else {
              currentSet = new GISDataFeatureValueSet();
              attributeQuery.valueSets.add(currentSet);
            }
          }
          // Recorded even when no set was found, so following rows of an unknown set are skipped
          // without searching again.
          currentSetName = featureSetName;
        }
        if (currentSet != null) {
          String fieldName = cursor.getString(table.fieldNameColumn);
          String fieldValue = cursor.getString(table.fieldValueColumn);
          // In template mode only fields the definition already has receive values; rows naming
          // other fields are ignored.
          if (attributeQuery.featureSetNames != null) {
            final GISDataFeatureValue valueEntry = currentSet.findByName(fieldName);
            if (valueEntry != null) {
              valueEntry.setValue(fieldValue);
              // Start carries the row ID and end the DBF record id; saveValue reads both back,
              // using start to update this same row.
              valueEntry.setStart(cursor.getLong(table.idColumn));
              valueEntry.setEnd(cursor.getLong(table.dbfRecordIdColumn));
            }
          } else {
            // For a single entity every row is appended; with anyEntity only the first row seen
            // for each field name is kept, so the set holds one value per field.
            if (!attributeQuery.anyEntity) {
              GISDataFeatureValue valueEntry = new GISDataFeatureValue(fieldName, fieldValue);
              valueEntry.setStart(cursor.getLong(table.idColumn));
              valueEntry.setEnd(cursor.getLong(table.dbfRecordIdColumn));
              currentSet.addValue(valueEntry);
            } else if (currentSet.findByName(fieldName) == null) {
              GISDataFeatureValue valueEntry = new GISDataFeatureValue(fieldName, fieldValue);
              valueEntry.setStart(cursor.getLong(table.idColumn));
              valueEntry.setEnd(cursor.getLong(table.dbfRecordIdColumn));
              currentSet.addValue(valueEntry);
            }
          }
        }
      }
      // Marks the freshly loaded values as unchanged so loading is not seen as an edit.
      for (GISDataFeatureValueSet valueSet : attributeQuery.valueSets)
        valueSet.clearDirty();
      return 1; // OK
    } catch (Exception ex) {
      ex.printStackTrace();
      return 3; // ERROR
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  /** <p>Loads saved attribute entries and returns repositories identified with them.</p>
   * @param isOpen an already opened SQLite database
   * @param areasOnly true to only enumerate entries whose target entity type is 1
   * @return a list of repositories, which is empty(not null) if there are none saved for the
   *         given object type
   */
  public static @NonNull List<FeatureSetRepository> loadTargets(final @NonNull SqliteHelper isOpen, final boolean areasOnly) {
    Cursor cursor = null;
    List<FeatureSetRepository> result = new ArrayList<>(8);
    HashMap<String, FeatureSetRepository> repositories = new HashMap<>(8);
    try {
      String sql = "SELECT * FROM GISAttributes WHERE ISDELETED=0";
      if (areasOnly)
        sql += " AND TGTENTITYTYPE=1";
      sql += ";";
      cursor = isOpen.rawQuery(sql, null);
      // On an empty cursor isAfterLast is already true, so no rows means an empty list.
      if (cursor == null || cursor.isAfterLast())
        return result;
      FeatureSetRepository workingRepo = null;
      AttributeTable table = new AttributeTable(cursor);
      // Moves onto the first row before the loop, which advances after each row and stops after
      // the last.
      cursor.moveToNext();
      while (!cursor.isAfterLast()) {
        String repoName = cursor.getString(table.repoNameColumn);
        // Consecutive rows of the same repository reuse it; otherwise the map keyed by lower-case
        // name merges "Roads" and "ROADS", keeps the first row's spelling and adds each repository
        // to the result once, in order of first appearance.
        if (workingRepo == null || !repoName.equalsIgnoreCase(workingRepo.getName())) {
          workingRepo = repositories.get(repoName.toLowerCase());
          if (workingRepo == null) {
            workingRepo = new FeatureSetRepository();
            workingRepo.setName(repoName);
            repositories.put(repoName.toLowerCase(), workingRepo);
            result.add(workingRepo);
          }
        }
        String currentSetName = cursor.getString(table.featureSetNameColumn);
        // A feature set is created with an empty field collection the first time its name appears
        // in the repository.
        int j = workingRepo.indexOfEntryByName(currentSetName);
        if (j < 0) {
          final GISDataFeatureCollection featureCollection = new GISDataFeatureCollection();
          featureCollection.setName(currentSetName);
          j = workingRepo.addEntry(featureCollection, new ArrayList<>());
        }
        FeatureSetRepository.FeatureSetEntry featureSetEntry = workingRepo.getEntry(j);
        // The target entity type code is read as a geometry type, and each distinct type is added
        // to the set's list once.
        ShapeType geometryType = ShapeType.fromCode(cursor.getInt(table.targetTypeColumn));
        if (!featureSetEntry.supportsGeometry(geometryType))
          featureSetEntry.geometryTypes.add(geometryType);
        final String currentFieldType = cursor.getString(table.fieldTypeColumn);
        final String currentFieldName = cursor.getString(table.fieldNameColumn);
        final int currentFieldLength = cursor.getInt(table.fieldWidthColumn);
        final int currentFieldDecimals = cursor.getInt(table.fieldDecimalsColumn);
        final String currentFieldInterpretation = cursor.getString(table.interpretationColumn);
        // A field is defined only by the first row with its name; width, decimals and type on
        // later rows with that name are ignored.
        int k = featureSetEntry.featureSet.indexOfName(currentFieldName);
        if (k < 0) {
          ValueType valueType;
          // "decimal" gives Decimal, while any other word, including the "T"-prefixed names
          // saveValue writes for other value types, is read as String.
          switch (currentFieldType) {
            case "text":
              valueType = ValueType.String;
              break;
            case "logic":
              valueType = ValueType.Logic;
              break;
            case "integer":
              valueType = ValueType.Integer;
              break;
            case "decimal":
              valueType = ValueType.Decimal;
              break;
            default:
              valueType = ValueType.String;
              break;
          }
          FieldType interpretation = AttributeTable.toInterpretation(currentFieldInterpretation);
          GISDataFeature feature = new GISDataFeature();
          feature.setName(currentFieldName);
          feature.setType(valueType, interpretation, currentFieldLength, currentFieldDecimals);
          k = featureSetEntry.featureSet.addFeature(feature, false);
        }
        featureSetEntry.featureSet.getFeature(k, false, false);
        cursor.moveToNext();
      }
    } catch (Exception ex) {
      // An error is only logged, so the caller gets the repositories gathered up to the failing
      // row.
      ex.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return result;
  }

  /** <p>Saves a single attribute value of an entity.</p>
   * <p>Uses the <i>valueEntry</i> reference to get the feature that supplies the field name, type
   * and size, the value to save and the DBF record id; after an insert the new row id is stored
   * back into it. The <i>target</i> argument is used to set the entity type and id, the
   * repository and set names and the record date and time.</p>
   * @param target the object that holds the target entity information
   * @param valueEntry the feature value entry
   * @return true if the row was inserted or exactly one row was updated
   */
  public static boolean saveValue(final @NonNull AttributeTarget target, final @NonNull GISDataFeatureValue valueEntry) {
    GISDataFeature info = valueEntry.getFeature();
    ContentValues values = new ContentValues();
    values.put("TGTENTITYTYPE", target.entityType.getCode());
    values.put("TGTENTITYID", target.entityId);
    values.put("ISDELETED", 0);
    values.put("FEATURESETREPONAME", target.repoName);
    values.put("FEATURESETNAME", target.featureSetName);
    ValueType valueType = info.getValueType();
    String typeName;
    // The four known value types get word names; any other type is stored as "T" followed by its
    // code.
    switch (valueType) {
      case String:
        typeName = "text";
        break;
      case Logic:
        typeName = "logic";
        break;
      case Integer:
        typeName = "integer";
        break;
      case Decimal:
        typeName = "decimal";
        break;
      default:
        typeName = "T" + valueType.getCode();
    }
    values.put("FIELDTYPE", typeName);
    values.put("FIELDNAME", info.getName());
    values.put("FIELDWIDTH", info.getSize());
    values.put("FIELDNDECS", info.getDecimals());
    values.put("FIELDVALUE", valueEntry.getValue());
    values.put("RECORDDATE", target.recordDate);
    values.put("RECORDTIME", target.recordTime);
    // The DBF record id comes from the value's end, the same slot loadValues fills from
    // DBFRECORDID.
    values.put("DBFRECORDID", valueEntry.getEnd());
    FieldType interpretation = info.getFormat();
    String interpretationValue;
    // Reverse of toInterpretation, so a saved interpretation reads back as the same enum.
    switch (interpretation) {
      case Generic:
        interpretationValue = "generic";
        break;
      case EntityName:
        interpretationValue = "entityname";
        break;
      case EntityCode:
        interpretationValue = "entitycode";
        break;
      case Date:
        interpretationValue = "date";
        break;
      case Time:
        interpretationValue = "time";
        break;
      case Photo1:
        interpretationValue = "photo1";
        break;
      case Photo2:
        interpretationValue = "photo2";
        break;
      case Photo3:
        interpretationValue = "photo3";
        break;
      case Photo4:
        interpretationValue = "photo4";
        break;
      case Photo5:
        interpretationValue = "photo5";
        break;
      case Latitude:
        interpretationValue = "gpslat";
        break;
      case Longitude:
        interpretationValue = "gpslon";
        break;
      case GPSAltitude:
        interpretationValue = "gpsalt";
        break;
      default:
        interpretationValue = "generic";
    }
    values.put("FIELDINTERPRETATION", interpretationValue);
    // A negative start means the value has no row yet: for example start -1 inserts, a returned
    // row id 42 is stored as the start, and the next save updates the row with ID=42.
    long keyId = valueEntry.getStart();
    boolean successful = false;
    if (keyId < 0) {
      keyId = (int) target.database.insertRow("GISAttributes", null, values);
      // A negative insert result counts as failure and leaves the start unchanged, so a later save
      // tries to insert again.
      if (keyId >= 0)
        successful = true;
      if (successful) {
        valueEntry.setStart(keyId);
      }
    } else {
      // The ID is bound as a parameter; success needs exactly one affected row, so a missing row
      // yields false.
      int affectedRows = target.database.updateRows("GISAttributes", values, "ID=?", new String[] {String.valueOf(keyId)});
      if (affectedRows == 1)
        successful = true;
    }
    return successful;
  }

  /** <p>Saves all attribute values contained in the <i>target</i> specification,
   * regardless they're dirty or not.</p>
   * @param target the object that holds attribute values to save as well the entity information
   * @return true when every value was saved (also when the <i>target</i> has no attributes),
   *         false if any value was not saved or an error happened
   */
  public static boolean saveAll(final @NonNull AttributeTarget target) {
    int totalCount = target.valueSet.size();
    int savedCount = 0;
    boolean successful;
    // A value that fails to save is counted as unsaved and the loop goes on, while an exception
    // ends it at once with false; rows saved before either case stay written. With three values of
    // which two save, the result is false.
    for (int j = 0; j < totalCount; j++) {
      try {
        GISDataFeatureValue attributeEntry = target.valueSet.getValue(j, false);
        successful = saveValue(target, attributeEntry);
        if (successful)
          savedCount++;
      } catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
    }
    return savedCount == totalCount;
  }

  /** <p>A grouping class that describes the entity that is supposedly identified with one or more
   * attribute entries having the same entity parameters.</p> */
  public static class AttributeTarget {

    public @NonNull SqliteHelper database;
    public @NonNull ShapeType entityType;
    public long entityId;
    public String recordDate;
    public String recordTime;
    public String repoName;
    public String featureSetName;
    /**
     * Values written by saveAll; each value's start decides whether its row is inserted or
     * updated.
     */
    public @NonNull GISDataFeatureValueSet valueSet;

  }

  /**
   * Fixed list of shape types with a parallel count per position, all starting at zero.
   */
  public static final class FeatureTally {

    public @NonNull ShapeType[] features;
    public int[] counts;

    public FeatureTally(final @NonNull List<ShapeType> features) {
      int i, count = features.size();
      this.features = new ShapeType[count];
      this.counts = new int[count];
      for (i = 0; i < count; i++) {
        this.features[i] = features.get(i);
        this.counts[i] = 0;
      }
    }

    /**
     * A shape type not in the list counts as zero rather than failing.
     */
    public int countOf(final @NonNull ShapeType shapeType) {
      int index = indexOf(shapeType);
      return index >= 0 ? counts[index] : 0;
    }

    /**
     * Enum constants are compared by identity; if a type is listed twice, only its first position
     * is found.
     */
    public int indexOf(final @NonNull ShapeType shapeType) {
      for (int j = 0; j < features.length; j++)
        if (features[j] == shapeType)
          return j;
      return -1;
    }

    /**
     * Summed as a long so a total beyond the int range does not wrap.
     */
    public long total() {
      long value = 0;
      for (int j = 0; j < counts.length; j++)
        value += counts[j];
      return value;
    }

  }

  /**
   * Input to loadValues, which clears valueSets and refills them with the value sets it finds.
   */
  public static class AttributeQuery {

    public @NonNull SqliteHelper database;
    public @NonNull ShapeType entityType;
    public long entityId;
    /**
     * When true the TGTENTITYID filter is dropped and, without featureSetNames, only the first
     * value per field name is kept.
     */
    public boolean anyEntity;
    public String repoName;
    public String featureSetName;
    /**
     * When set, only these feature sets are loaded and only their defined fields are filled.
     */
    public List<FeatureSetRepository.FeatureSetEntry> featureSetNames;
    public final @NonNull ArrayList<GISDataFeatureValueSet> valueSets = new ArrayList<>(16);

  }

}
