/*
 * Dispatches the main survey screen's buttons. Each acquisition button maps to an entity type and
 * acquisition mode pair. Before switching, the listener checks the entity currently being captured
 * and asks the user to commit, discard or close it when needed. In a GIS project the switch first
 * passes through an attributes step. Other buttons finish or change the entity, toggle the coding
 * panel, open the acquisition mode menu or open survey tools. The attributes step stores its
 * follow-up Runnable in a static field, where it waits for a later completePending call with
 * RESULT_OK. A host that implements ToolbarCallback can refuse buttons, and is told about each
 * press that is not refused.
 */
package app.survey.buttons;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.SurveyTools;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectCodeActivity;
import com.bratania.project.ProjectManager;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import app.activity.License;
import app.coord.PooledBlhCoord;
import app.files.Point3D;
import app.refs.GlobalObjRefsMgr;
import app.gis.util.GisFeatureSets;
import app.project.MainController;
import app.project.BaseSurveyController;
import cad.model.Entity;
import cad.model.OpenEntityStore;
import device.SurveyDeviceManager;
import popup.AcqModeMenu;
import popup.MainAcqModeMenu;

/**
 * Click and long-click listener for the survey main view buttons.
 */
public class SurveyButtonListener extends WeakActivityHolder implements View.OnClickListener, View.OnLongClickListener
{

    /** Action run once the GIS attributes step is done or skipped. */
    private static Runnable pendingAction;

    public SurveyButtonListener(MainSurveyActivity activity)
    {
        super(activity);
        // The pending action is static and shared by all instances, so building a new listener
        // drops any action left pending by an earlier one.
        pendingAction = null;
    }

    /**
     * Opens {@link EnterGISAttributesActivity} for the entity when the project
     * is a GIS project and a repository is available; otherwise runs the
     * pending action at once.
     */
    private void handleGisAttributes(Entity entity, Runnable pending) {
        pendingAction = pending;
        boolean handled = false;
        // Without a pro license or a GIS project, handled stays false and the pending action runs
        // immediately.
        if(License.isProLicense() && ProjectManager.getInstance().isGisProject())
        {
            com.bratania.cubedata.gis.datastruct.ShapeType shapeType =
                    GisFeatureSets.geometryTypeFromCode(entity.getType(), entity.isClosed());
            if(shapeType != com.bratania.cubedata.gis.datastruct.ShapeType.Invalid)
            {
                int[] repoCheck = new int[1];
                // Any result other than 3 here runs the pending action straight away and shows no
                // error. Error display happens only in the second lookup below.
                if(EnterGISAttributesActivity.resolveRepository(getActivity(), shapeType, repoCheck) == 3)
                {
                    Point3D ep = entity.getCentroid();
                    PooledBlhCoord coord = new PooledBlhCoord();
                    // convertXyhToBlh takes y (northing) before x. The options below also swap axes, storing
                    // xCoord in locationY and yCoord in locationX, so keep both in step.
                    CoordinateSystemManager.getInstance().convertXyhToBlh(ep.yCoord, ep.xCoord, ep.zCoord, coord, null);
                    double lat = coord.getLatitude();
                    double lon = coord.getLongitude();
                    double alt = coord.getAltitude();

                    Activity a = getActivity();
                    long eid = entity.getEntityId();
                    String ent_name = entity.getName();
                    int[] enterErr = new int[1];
                    // enterErr[0] receives the repository index, which is copied into
                    // options.repoIndex.
                    int enterRepoMode = EnterGISAttributesActivity.resolveRepository(a, shapeType, enterErr);
                    int handled2 = 1;
                    if(enterRepoMode == 3)
                    {
                        // Open EnterGISAttributesActivity directly
                        Intent intent = new Intent();
                        intent.setClass(a, EnterGISAttributesActivity.class);
                        // The options reach the attributes screen through the global registry
                        // under a fixed key, not as intent extras.
                        EnterGISAttributesActivity.AttributesOptions options
                                = new EnterGISAttributesActivity.AttributesOptions();
                        options.entityType    = shapeType;
                        options.repoIndex     = enterErr[0];
                        options.entityId      = eid;
                        options.entityName    = ent_name;
                        options.repoName     = "";
                        options.locationY = ep.xCoord;
                        options.locationX = ep.yCoord;
                        options.locationZ = ep.zCoord;
                        // pointX, pointY and pointZ carry latitude, longitude and altitude, while
                        // the location fields carry the projected coordinates.
                        options.pointX        = lat;
                        options.pointY        = lon;
                        options.pointZ        = alt;
                        GlobalObjRefsMgr.requireInstance().put("GISAttributesOptionRec", options);
                        // The screen is started for a result with request code 10003. The pending
                        // action stays stored instead of running now.
                        a.startActivityForResult(intent, 10003);
                        handled2 = 3;
                    }
                    else if(enterRepoMode == 1)
                    {
                        handled2 = 1;
                    }
                    else
                    {
                        handled2 = 2;
                    }

                    // For results 1 and 2 an error is shown with that code. handled then ends
                    // false, so the pending action still runs despite the error.
                    if(handled2 != 3)
                    {
                        EnterGISAttributesActivity.showRepoError(getActivity(), handled2);
                        handled2 = 0;
                    }

                    handled = (handled2 == 3);
                }
            }
        }
        if(!handled)
        {
            completePending(Activity.RESULT_OK);
        }
    }

    /**
     * Runs and clears the pending action when resultCode is RESULT_OK.
     */
    public static void completePending(int resultCode)
    {
        // The action is cleared after it runs, so any action it stores through setPendingAction
        // while running is overwritten with null.
        if(resultCode == Activity.RESULT_OK)
        {
            if (pendingAction != null)
            {
                pendingAction.run();
                pendingAction = null;
            }
        }
        else
        {
            // For any result other than RESULT_OK the pending action is kept, so a later call with
            // RESULT_OK can still run it.
            BaseSurveyController ctrl = MainController.getInstance();
            if(ctrl != null)
            {
                OpenEntityStore.OpenState state = ctrl.getCurrentEntityRef();
                if(state != null)
                {
                    Entity entity = state.entity.get();

                }
            }
        }
    }

    /** Set a custom action to run after GIS attributes dialog completes. */
    public static void setPendingAction(Runnable r) { pendingAction = r; }

    @Override
    public void onClick(final View btnClick)
    {
        BaseSurveyActivity activity = getActivity();
        if(activity == null)
        {
            return;
        }
        // The cast holds because the constructor accepts only a MainSurveyActivity.
        final MainSurveyActivity mainActivity = (MainSurveyActivity) activity;
        final MainController controller = MainController.getInstance();
        if(controller == null)
        {
            return;
        }
        int btnId = btnClick.getId();

        // A refused button returns here, before any entity handling and before the end-of-click
        // refresh and onButtonPressed notice.
        if(this.getActivity() instanceof ToolbarCallback ? !((ToolbarCallback) this.getActivity()).canHandleButton(btnId) : false)
        {
            return;
        }

        // Both values stay -1 for buttons that do not select acquisition, which sends control to
        // the else branch. For example, btn_acq_circle3p gives type 3 and mode 1.
        int entityType = -1, acqMode = -1;
        switch(btnId)
        {
        case R.id.btn_acq_point:
            entityType = 1;
            acqMode = 0;
            break;
        case R.id.btn_acq_parcel:
            entityType = 2;
            acqMode = 1;
            break;
        case R.id.btn_acq_rectable_centerplusmidpoints:
            entityType = 2;
            acqMode = 4;
            break;
        case R.id.btn_acq_circle2p:
            entityType = 3;
            acqMode = 0;
            break;
        case R.id.btn_acq_rectable_sideplus3rd:
            entityType = 2;
            acqMode = 3;
            break;
        case R.id.btn_acq_circle3p:
            entityType = 3;
            acqMode = 1;
            break;
        case R.id.btn_acq_arc3p:
            entityType = 4;
            acqMode = 0;
            break;
        case R.id.btn_acq_pline:
            entityType = 2;
            acqMode = 0;
            break;
        case R.id.btn_acq_square2p:
            entityType = 2;
            acqMode = 2;
            break;
        }
        OpenEntityStore.OpenState entity_ref = controller.getCurrentEntityRef();
        Entity entity = null;
        boolean is_entity_paused = false;
        if(entity_ref != null)
        {
            entity = entity_ref.entity.get();
            is_entity_paused = entity_ref.paused;
        }
        if(entityType != -1)  // Acquisition mode selection block transfer
        {
            mainActivity.setCommandPanelVisible(false, false);
            boolean shouldProcess = true;
            if(entity != null)
            {
                // The counts are read before computeVertexCount runs, so the comparisons below use
                // the values stored before the recount.
                int vertex_count = entity.getVertexCount();
                int segment_count = entity.getSegmentCount();
                entity.computeVertexCount();
                // When vertices are fewer than segments, zero vertices resumes the entity and the
                // switch goes ahead. For example, 2 vertices against 3 segments asks whether to
                // commit or discard and stops the switch here.
                if(vertex_count < segment_count)
                {
                    if(vertex_count == 0)
                    {
                        controller.resumeEntity();
                    }
                    else
                    {
                        mainActivity.showCommitOrDiscardDialog(-1, entity, false, entityType, acqMode);
                        shouldProcess = false;
                    }
                }
                else if(entity.getType() == 2 && vertex_count > 2 && !entity.isClosed())
                {
                    mainActivity.askCloseLineThen(-1, entity, entityType, acqMode);
                    shouldProcess = false;
                }
            }
            if(shouldProcess)
            {
                // In a GIS project with a current entity, the selection waits for the attributes
                // step. The Runnable refreshes the type button itself because it may run after
                // this click's own refresh.
                if(entity != null && ProjectManager.getInstance().isGisProject())
                {
                    final int et = entityType, am = acqMode;
                    handleGisAttributes(entity, new Runnable() {
                        public void run() { mainActivity.applySelection(et, am); mainActivity.updateEntTypeButton(false); }
                    });
                }
                else
                {
                    mainActivity.applySelection(entityType, acqMode);
                }
            }
        }
        else // not mode transfer
        {
            SurveyDeviceType deviceType = SurveyDeviceManager.getInstance().getDeviceType();
            switch(btnId)
            {
            case R.id.btn_fastcoding:
                // Toggle Point Code panel
                mainActivity.toggleFastCodingPanel();
                break;
            case R.id.btn_end_entacq:
            case R.id.btn_change_enttype:
                if(entity != null)
                {
                    // entity_ref is non-null here, because entity was taken from it.
                    int point_tot = entity_ref.entity.get().getVertexCount();
                    int seg_tot = entity.getSegmentCount();
                    entity.computeVertexCount();
                    // With some vertices but fewer than segments, a dialog decides the next step:
                    // continue when the entity is paused, otherwise commit or discard. The rest of
                    // this case is skipped.
                    if(point_tot > 0 && point_tot < seg_tot)
                    {
                        if(is_entity_paused)
                        {
                            mainActivity.showContinuePausedDialog(btnId, entity, false, -1, -1);
                        }
                        else
                        {
                            mainActivity.showCommitOrDiscardDialog(btnId, entity, false, -1, -1);
                        }
                        break;
                    }
                    boolean openSelectPanel = (btnId == R.id.btn_change_enttype);
                    boolean finishEntity;
                    // An open type-2 entity with 3 or more vertices asks whether to close first.
                    // In that case neither clearing the entity nor opening the panel happens on
                    // this press.
                    if(point_tot > 0 && entity.getType() == 2 && point_tot > 2 && !entity.isClosed())
                    {
                        mainActivity.askCloseLineThen(btnId, entity, -1, -1);
                        finishEntity = false;
                        openSelectPanel = false;
                    }
                    else
                    {
                        finishEntity = true;
                    }
                    // Outside GIS projects the entity is cleared and the panel opened at once,
                    // with no attributes step.
                    if(!ProjectManager.getInstance().isGisProject())
                    {
                        if(finishEntity)
                        {
                            controller.clearEntity();
                        }
                        if(openSelectPanel)
                        {
                            mainActivity.setCommandPanelVisible(true, false);
                        }
                        break;
                    }
                    // After the close prompt there is nothing left to finish, so the attributes
                    // step is skipped.
                    if(!finishEntity && !openSelectPanel)
                    {
                        break;
                    }
                    final boolean finish = finishEntity;
                    final boolean type = openSelectPanel;
                    // In a GIS project, clearing the entity and opening the panel both wait until
                    // the attributes step lets the Runnable run.
                    handleGisAttributes(entity, new Runnable() {
                        public void run() {
                            if(finish) {
                                controller.clearEntity();
                            }
                            if(type) {
                                mainActivity.setCommandPanelVisible(true, false);
                                mainActivity.updateEntTypeButton(false);
                            }
                        }
                    });
                }
                else
                {
                    // With no current entity, change-type shows the command panel and end hides
                    // it. The same flag is passed for both arguments.
                    boolean show_entity_panel = (btnId == R.id.btn_change_enttype);
                    mainActivity.setCommandPanelVisible(show_entity_panel, show_entity_panel);
                }
                break;
            case R.id.btn_change_acqmode:
                // recording mode selection block transition
                WorkMode current_mod = WorkModeManager.getInstance().getActiveMode();
                if(!current_mod.isTeltanex())
                {
                    // px[1] is turned into a distance from the bottom of the display. For example,
                    // a button at y 1700 on a 1920-pixel-high screen gives 220.
                    int []px = new int[2];
                    btnClick.getLocationOnScreen(px);
                    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    int h = dm.heightPixels;
                    px[1] = h - px[1];
                    // Device type ordinal 2 opens AcqModeMenu and ordinal 3 opens MainAcqModeMenu.
                    // Any other device type shows no menu.
                    switch(deviceType.ordinal())
                    {
                    case 2:
                        AcqModeMenu.from(activity).show(btnClick, px);
                        break;
                    case 3:
                        MainAcqModeMenu.from(mainActivity).show(btnClick, px);
                        break;
                    }
                }
                else
                {
                    PointRecordMode defRecordMode = PointRecordMode.POINT_RECORD_MODE_LANDFORM;
                    int flag = BaseSurveyActivity.DEFAULT_MODE;
                    // In teltanex the record point settings open instead of the menu.
                    ActivityWithTopDeviceBar.startRecordPointSetting(activity, current_mod, defRecordMode, null);
                }
                break;
            case R.id.btn_surveytools:
                // Survey tools open for a result with request code 100.
                activity.startActivityForResult(new Intent(activity.getBaseContext(), SurveyTools.class), 100);
                break;
            }
        }

        // This runs after every press that was not refused, including presses that only opened a
        // dialog. The host's onButtonPressed runs after it.
        mainActivity.updateEntTypeButton(false);
        if(this.getActivity() instanceof ToolbarCallback) {
            ((ToolbarCallback) this.getActivity()).onButtonPressed(btnId);
        }
    }

    @Override
    public boolean onLongClick(View c)
    {
        boolean ret = false;
        GeoBaseActivity activity = getActivity();
        if(activity != null)
        {
            // Only the fast coding button has a long-press action. Every other id returns false so
            // default long-press handling goes on.
            switch(c.getId())
            {
            case R.id.btn_fastcoding:
                activity.startActivity(new Intent(activity, ProjectCodeActivity.class));
                ret = true;
                break;
            }
        }
        return ret;
    }
}
