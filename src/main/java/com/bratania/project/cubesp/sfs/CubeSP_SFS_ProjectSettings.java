/*
 * Fills the settings screen on create. It shows the project name and creation time from
 * ProjectManager, stakeout and input-point counts from the database, the last-modified time of the
 * project path, and ellipsoid and projection values from CoordinateSystemManager. The zoom radio
 * group is preselected from the stored "minzoomonstakeout" value. Close maps the checked button
 * back to a number, saves it and finishes, while Back finishes without saving.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.files.SqliteHelper;
import app.project.MainController;
import app.survey.db.PointQueries;
import app.survey.db.TeltanexTable;
import app.survey2.ServiceSettings;
import angle.AngleConverter;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import text.StringFormat;

import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import paths.PathKey;
import paths.PathManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows read-only details of the current project and its coordinate system. It also edits the
 * teltanex zoom value stored under "minzoomonstakeout".
 */
public class CubeSP_SFS_ProjectSettings extends GeoBaseActivity {
    @BindView(R.id.tvsfs_prjsettings_name)
    TextView tvPrjsetting_name;
    @BindView(R.id.tvsfs_prjsettings_totstks)
    TextView tvPrjsetting_totstks;
    @BindView(R.id.tvsfs_prjsettings_totpts)
    TextView tvPrjsetting_totpts;
    @BindView(R.id.tvsfs_prjsettings_initdate)
    TextView tvPrjsetting_creationDate;
    @BindView(R.id.tvsfs_prjsettings_lastdate)
    TextView tvPrjsetting_lastDate;
    @BindView(R.id.tvsfs_prjsettings_ellipsoidname)
    TextView tvPrjsetting_ellipsoidName;
    @BindView(R.id.tvsfs_prjsettings_semimajoraxis)
    TextView tvPrjsetting_ellipsoidAxis;
    @BindView(R.id.tvsfs_prjsettings_ellipsoidperiod)
    TextView tvPrjsetting_ellipsoidPeriod;
    @BindView(R.id.tvsfs_prjsettings_projectionname)
    TextView tvPrjsetting_projName;
    @BindView(R.id.tvsfs_prjsettings_centralmerid)
    TextView tvPrjsetting_projCentralMerid;
    @BindView(R.id.tvsfs_prjsettings_falsenorth)
    TextView tvPrjsetting_projFNorth;
    @BindView(R.id.tvsfs_prjsettings_falseeast)
    TextView tvPrjsetting_projFEast;
    @BindView(R.id.tvsfs_prjsettings_scalefactor)
    TextView tvPrjsetting_projScaleFactor;

    @BindView(R.id.rbmaxzoomonmove)
    RadioGroup rgMaxZoomOnmove;

    /**
     * Fetched when the instance is constructed and used both for the read in onCreate and for the
     * write in onButtonClose.
     */
    private final ServiceSettings settings = ServiceSettings.getInstance();

    @OnClick
    public void onButtonClose()
    {
        // Default when no listed button is checked, such as the -1 that getCheckedRadioButtonId
        // returns when the group has no selection; 2.0f widens to exactly 2.0.
        double minzoomonstakeout = 2.0f;

        switch (rgMaxZoomOnmove.getCheckedRadioButtonId())
        {
            case R.id.uifive:
                minzoomonstakeout = 5;
                break;
            case R.id.uitwo:
                minzoomonstakeout = 2;
                break;
            case R.id.uione:
                minzoomonstakeout = 1;
                break;
            case R.id.uihalf:
                minzoomonstakeout = 0.5;
                break;
        }

        settings.putDouble("minzoomonstakeout", minzoomonstakeout);
        settings.save();

        finish();
    }

    @OnClick
    @Optional
    public void onButtonBack()
    {
        finish();
    }

    /**
     * The pattern gives a four-digit year, two-digit month and day, a dash, then the 24-hour hour,
     * minutes and seconds. One formatter is shared by every instance.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.cubesp_sfs_activity_project_settings);

        // Binding targets the decor view, so it must follow setContentView or the bound ids would
        // not be found.
        ButterKnife.bind(this, this.getWindow().getDecorView());

        tvPrjsetting_name.setText(ProjectManager.getInstance().getName());

        SqliteHelper sqliteHelper = MainController.getInstance().getDatabase();

        int totalstakeouts = TeltanexTable.countStakeouts(sqliteHelper);
        int totalpoints = PointQueries.countPointsByType(sqliteHelper, PointType.POINT_TYPE_INPUT);

        // %05d zero-pads to five digits, so 42 shows as 00042; larger counts print in full.
        tvPrjsetting_totstks.setText(StringFormat.format("%05d", totalstakeouts));
        tvPrjsetting_totpts.setText(StringFormat.format("%05d", totalpoints));

        tvPrjsetting_creationDate.setText(ProjectManager.getInstance().getCreateDateTime());

        String projectName = ProjectManager.getInstance().getName();
        String projectPath = PathManager.getInstance().getFilePath(PathKey.Folder_Projects, projectName);

        // Read from the project's folder path rather than from the database, and formatted below
        // in the device's default time zone.
        long lastmodified = ProjectManager.getInstance().getLastModified(projectPath);

        tvPrjsetting_lastDate.setText(dateFormat.format(new Date(lastmodified)));

        tvPrjsetting_ellipsoidName.setText(CoordinateSystemManager.getInstance().getEllipsoidParameter().getStrName());
        // The semi-major axis passes through toDisplayLength; both values are printed by
        // String.valueOf without rounding.
        tvPrjsetting_ellipsoidAxis.setText(String.valueOf(UnitUtils.toDisplayLength(CoordinateSystemManager.getInstance().getEllipsoidParameter().getDa())));
        tvPrjsetting_ellipsoidPeriod.setText(String.valueOf(CoordinateSystemManager.getInstance().getEllipsoidParameter().getDf()));

        tvPrjsetting_projName.setText(CoordinateSystemManager.getInstance().getCoordinateSystemName());

        CoordinateSystem_ProjectParameter projectParam = CoordinateSystemManager.getInstance().getProjectParameter();
        String formatted_meridian = AngleConverter.formatAngle(projectParam.getDCentralMeridian(), AngleConverter.AngleFormat.DMS, 6);
        tvPrjsetting_projCentralMerid.setText(formatted_meridian);

        // Four decimals with Locale.ENGLISH, so the separator is always a dot. The north field
        // shows getDTx and the east field shows getDTy.
        String formatted_fnorth = StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", UnitUtils.toDisplayLength(projectParam.getDTx()));
        tvPrjsetting_projFNorth.setText(formatted_fnorth);

        String formatted_feast = StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", UnitUtils.toDisplayLength(projectParam.getDTy()));
        tvPrjsetting_projFEast.setText(formatted_feast);

        // Printed unconverted with eight decimals; for example, 0.9996 becomes 0.99960000.
        String formatted_scalef = StringFormat.formatWithLocale(Locale.ENGLISH, "%.8f", projectParam.getDTK());
        tvPrjsetting_projScaleFactor.setText(formatted_scalef);

        // Exact comparisons work here because onButtonClose stores only 0.5, 1, 2 or 5, and each
        // is exactly representable as a double. A missing key reads as 0.0 and, like any other
        // value such as 3.0, falls through to uitwo, which matches the 2.0 default used on close.
        if (0.5 == (settings.getDouble("minzoomonstakeout", 0.0)))
            rgMaxZoomOnmove.check(R.id.uihalf);
        else if (1.0 == (settings.getDouble("minzoomonstakeout", 0.0)))
            rgMaxZoomOnmove.check(R.id.uione);
        else if (2.0 == (settings.getDouble("minzoomonstakeout", 0.0)))
            rgMaxZoomOnmove.check(R.id.uitwo);
        else if (5.0 == (settings.getDouble("minzoomonstakeout", 0.0)))
            rgMaxZoomOnmove.check(R.id.uifive);
        else
            rgMaxZoomOnmove.check(R.id.uitwo);
    }
}
