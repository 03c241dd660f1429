/*
 * Saves the GIS attribute value sets of a polyline or polygon entity, looked up by id in the
 * current session, into the attribute table. It then sets the entity's attribute flag and persists
 * the entity. Only value sets owned by the target layer are written, and a toast reports the count
 * unless silent is set.
 */
package gis.attribute;

import com.bratania.cube.AppMainActivityBase;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValueSet;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.EnterGISAttributesActivity;

import app.activity.AppHelper;
import app.project.BaseSurveyController;
import app.project.MainController;
import app.survey.db.AttributeTable;
import cad.model.Entity;
import text.StringFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PolylineAttributeStore
{
	/**
	 * Zapis atrybutów przetworzonych ze wskazań
	 * @param attrib
	 * @param silent flaga ustawiona true blokuje wyświetlanie Toast'ów
	 * @return true - success
	 */
	public static boolean storeAttributes(EnterGISAttributesActivity.AttributesOptions attrib, boolean silent)
	{
		// pobierz entity z indeksu
		Entity entity = MainController.getInstance().getSession().getEntityById(attrib.entityId);
		// An id with no entity in the session returns false without any toast.
		if (entity==null)
			return false;

		AppMainActivityBase activity = AppHelper.getMainActivity();
		if (activity==null)
			return false;

		BaseSurveyController baseCtrl = MainController.getInstance();
		if (baseCtrl==null)
			return false;

		String ATTRIBUTES_REPO = attrib.repoKey;
		String layer = attrib.featSetName;
		ShapeType entityType = attrib.entityType;
		// A closed polyline is stored under the Polygon shape type, while every other type is kept
		// as given.
		if (entityType==ShapeType.Polyline && entity.isClosed())
			entityType = ShapeType.Polygon;

		// Unlike the point store, a null valueSets list returns false immediately, so no toast is
		// shown.
		if (attrib.valueSets==null)
			return false;

		boolean enableTrace = true;
		boolean success = true;
		int countStored = 0;

		String recordDate, recordTime;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatDay = new SimpleDateFormat("yyyy/MM/dd:Z", Locale.ENGLISH);
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss:Z", Locale.ENGLISH);
		recordDate = formatDay.format(cal.getTime());
		recordTime = formatTime.format(cal.getTime());

		AttributeTable.AttributeTarget target = new AttributeTable.AttributeTarget();
		target.database = baseCtrl.getDatabase();
		target.entityType = entityType;
		// The id is read back from the looked-up entity rather than taken from the options.
		target.entityId = entity.getEntityId();
		target.repoName = ATTRIBUTES_REPO;
		target.featureSetName = layer;
		target.recordDate = recordDate;
		target.recordTime = recordTime;

		for (GISDataFeatureValueSet values : attrib.valueSets)
		{
			if (values.getOwner().getName().equalsIgnoreCase(layer))
			{
				target.valueSet = values;
				if (AttributeTable.saveAll(target))
					countStored++;
				else
					success = false;
			}
		}

		// The entity is saved only when at least one set was stored and updateInfoFlags returns
		// true.
		if (countStored>0 && entity.updateInfoFlags(0, 2)) // set hasAttribs flag
			entity.saveToDatabase();

		// Notify Toast
		if (!silent)
		{
			// Success stays true when no set matched the layer, but the message reports success
			// only when at least one set was stored, and shows the number stored.
			String strMsg = (success && countStored>0)
					? StringFormat.format(activity.getString(R.string.gisdata_storedattributes), countStored)
					: activity.getString(R.string.gisdata_storeattributesfailed);
			// The message is shown after a 500 delay with tracing enabled.
			activity.showToastDelayed(strMsg, enableTrace, false, 500);
		}
		// The return value can be true while the toast reports failure, when no value set matched
		// the layer.
		return success;
	}
}
