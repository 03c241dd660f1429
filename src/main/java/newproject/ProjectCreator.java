package newproject;

import android.app.Activity;
import android.content.Intent;

import com.bratania.project.ProjectCreateActivity_v4;
import com.bratania.project.ProjectCreateActivity_v5;

import java.util.Arrays;
import java.util.List;

import app.activity.License;

/**
 * Opens the new-project screen, and tells the customization codes that a licence may carry.
 */
public final class ProjectCreator {

    /**
     * The customization codes the SP menus know.
     */
    private static final List<String> CUSTOMER_CODES = Arrays.asList(
            "STD-BYROWS", "STD-BYPTS", "STD-BYPTS-NOAB", "STD-POSINCAZMCHK", "STD-ROOFTROLLEY", "STD-DREDGE");

    private ProjectCreator() {
    }

    /**
     * Starts the new-project screen (v5, or v4 below licence version 5) for result 2001. A null
     * rootPath means the projects folder.
     */
    public static void show(Activity activity, String rootPath) {
        Intent intent = new Intent(activity, License.isVersionAtLeast(5) ? ProjectCreateActivity_v5.class : ProjectCreateActivity_v4.class);
        if (rootPath != null)
            intent.putExtra("RootPath", rootPath);
        activity.startActivityForResult(intent, 2001);
    }

    public static boolean isValidCustomerCode(String code) {
        return code != null && CUSTOMER_CODES.contains(code.trim());
    }
}
