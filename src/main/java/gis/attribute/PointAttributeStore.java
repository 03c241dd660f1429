/*
 * Saves the GIS attribute value sets of one point entity into the attribute table of the open
 * project's database, then marks the point layer entry and shows a toast unless silent. Only value
 * sets whose owner name matches the target layer are written.
 */
package gis.attribute;

import com.bratania.cube.AppMainActivityBase;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValueSet;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;

import app.activity.AppHelper;
import app.project.BaseSurveyController;
import app.project.MainController;
import app.survey.db.AttributeTable;
import text.StringFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PointAttributeStore
{
	/**
	 * Zapis atrybutów w postaci listy valueSets, zakłada poprawną wartość entityId
	 * @param attrib
	 * @param silent flaga ustawiona true blokuje wyświetlanie Toast'ów
	 * @return true - success
	 */
	public static boolean storeAttributes(EnterGISAttributesActivity.AttributesOptions attrib, boolean silent)
	{
		long entityId = attrib.entityId;
		// A negative entityId is rejected with false before anything else is checked.
		if(entityId < 0) // potrzebne ID
			return false;

		AppMainActivityBase activity = AppHelper.getMainActivity();
		if (activity == null)
			return false;

		// With no project open, it returns true without storing anything or showing a toast.
		if (!ProjectManager.getInstance().isOpened())
			return true; // TODO wyświetl info, że nie ma bazy?

		BaseSurveyController baseCtrl = MainController.getInstance();
		if (baseCtrl==null)
			return false;

		String ATTRIBUTES_REPO = attrib.repoKey;
		String layer = attrib.featSetName;
		ShapeType entityType = ShapeType.Point;
		boolean enableTrace = true;
		boolean success = true;
		int countStored = 0;

		String recordDate, recordTime;
		Calendar cal = Calendar.getInstance();
		// Both strings are formatted from the same Calendar instant and end with the zone offset,
		// so the date and time always belong together.
		SimpleDateFormat formatDay = new SimpleDateFormat("yyyy/MM/dd:Z", Locale.ENGLISH);
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss:Z", Locale.ENGLISH);
		recordDate = formatDay.format(cal.getTime());
		recordTime = formatTime.format(cal.getTime());

		AttributeTable.AttributeTarget target = new AttributeTable.AttributeTarget();
		target.database = baseCtrl.getDatabase();
		target.entityType = entityType;
		target.entityId = entityId;
		target.repoName = ATTRIBUTES_REPO;
		target.featureSetName = layer;
		target.recordDate = recordDate;
		target.recordTime = recordTime;

		// A null valueSets list counts as failure, but the toast below is still shown.
		if (attrib.valueSets==null)
			success = false;
		else
		{
			for (GISDataFeatureValueSet values : attrib.valueSets)
			{
				// The owner name is compared to the layer case-insensitively, and sets for other
				// layers are skipped without affecting success.
				if (values.getOwner().getName().equalsIgnoreCase(layer))
				{
					target.valueSet = values;
					// One target object is reused, and only its valueSet changes per iteration, so
					// every saved set shares the same entity, repository and timestamp.
					if (AttributeTable.saveAll(target))
						countStored++;
					else
						success = false;
				}
			}
		}

		// The point layer flags are updated only when at least one set was stored.
		if (countStored>0)
			PointLayer.getInstance().updateInfoFlags(entityId, 0, 2);

		// Notify Toast
		if (!silent)
		{
			// The success branch reports the number of value sets actually stored for this layer.
			String strMsg = success
					? StringFormat.format(activity.getString(R.string.gisdata_storedattributes), countStored)
					: activity.getString(R.string.gisdata_storeattributesfailed);
			activity.showToastDelayed(strMsg, enableTrace, false, 500);
		}
		// This returns true even when no set matched the layer and nothing was saved.
		return success;
	}
}
