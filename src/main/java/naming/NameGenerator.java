package naming;

import app.files.IncrementingName;
import app.files.SqliteHelper;
import app.survey.db.PointQueries;

import com.bratania.project.data.PointType;
import com.bratania.survey.record.PointRecord;

import java.util.HashSet;
import java.util.List;

/**
 * Every method is static synchronized, so name generation calls through this class run one at a
 * time.
 */
public class NameGenerator {

    /**
     * Returns a point name based on the input that does not exist yet
     * in the points database; the name is incremented until it is free.
     * An empty input falls back to numberedName.
     *
     * @param pointName input name.
     * @return Next name to be used for points
     */
    public static synchronized String uniqueName(SqliteHelper db, String pointName) {
        // Validate input parameter.
        if  (pointName == null || pointName.isEmpty())
            return numberedName(db, pointName, false, 1);
        IncrementingName incrementingName = new IncrementingName();
        incrementingName.setBase(pointName);

        // Each check is a database query, and the loop ends at the first name that no stored point
        // uses.
        while (PointQueries.hasPointNamed(db, incrementingName.toString()))
            incrementingName.increment();

        return incrementingName.toString();
    }

    /**
     * Checks candidates only against the excluded set, not the database. Because each candidate is
     * lowercased first, entries in the set must be lowercase to match. Empty input still falls
     * back to the database-based numberedName.
     */
    public static synchronized String uniqueNameExcluding(HashSet<String> excluded, SqliteHelper db, String pointName) {
        // Validate input parameter.
        if  (pointName == null || pointName.isEmpty())
            return numberedName(db, pointName, false, 1);
        IncrementingName incrementingName = new IncrementingName();
        incrementingName.setBase(pointName);

        while (excluded.contains(incrementingName.toString().toLowerCase()))
            incrementingName.increment();

        return incrementingName.toString();
    }

    /**
     * Returns the next numbered point name based on string input.
     * An empty input starts from the name of the last stored point, or from
     * a default when there is none. The name is advanced until it does not
     * exist in the points database.
     *
     * @param pointName input name.
     * @param  appendPrefix when set, the name is advanced once before the first check
     * and "0" instead of "1" is the default name.
     * @param  defaultStartingNumber step passed to each advance of the name.
     *
     * @return Next name to be used for points
     */
    public static synchronized String numberedName(SqliteHelper db, String pointName, boolean appendPrefix, int defaultStartingNumber) {
        return numberedNameInList(db, pointName, appendPrefix, defaultStartingNumber, null);
    }

    public static synchronized String numberedNameInList(SqliteHelper db, String pointName, boolean appendPrefix, int defaultStartingNumber, List<String> excluded) {
        // Check for valid input name and set default or, get last picked point name for numbering.
        if (pointName == null || pointName.isEmpty())
            pointName = "";

        IncrementingName incrementingName;

        // Empty input continues from the name of the last stored point of any type.
        if (pointName.isEmpty()) {
            PointRecord pointRecord = PointQueries.loadLastPoint(db, PointType.POINT_TYPE_ALL);
            if (pointRecord != null)
                pointName = pointRecord.name;

            if (pointName.isEmpty()) {
                if (appendPrefix)
                    pointName = "0";
                else
                    pointName = "1";
            }
            incrementingName = new IncrementingName();
            incrementingName.setBase(pointName);
            // With appendPrefix the base name is advanced before the first check.
            if (appendPrefix)
                incrementingName.advance(defaultStartingNumber);
        }
        else {
            incrementingName = new IncrementingName();
            incrementingName.setBase(pointName);
            if (appendPrefix)
                incrementingName.advance(defaultStartingNumber);
        }

        // With an exclusion list a candidate must be absent from the list (case-insensitive) and
        // from the database. Otherwise only the database is checked.
        if  (excluded != null && excluded.isEmpty() == false) {
            do {
                String tmpName = incrementingName.toString().toLowerCase();
                boolean inList = false;
                for (String pName : excluded)
                    if (tmpName.equalsIgnoreCase(pName)) {
                        inList = true;
                        break;
                    }
                if (inList == false && PointQueries.hasPointNamed(db, incrementingName.toString()) == false )
                    break;
                incrementingName.advance(defaultStartingNumber);
            } while (true);
        }
        else {
            while (PointQueries.hasPointNamed(db, incrementingName.toString()))
                incrementingName.advance(defaultStartingNumber);
        }
        return incrementingName.toString();
    }

}
