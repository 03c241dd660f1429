/*
 * Base for the wizard's page fragments. It keeps the current WizardStep, the host links the pages
 * use, and the root view saved in onViewCreated so that hideKeyboard can reach its window token. A
 * static helper resets the shared coordinate system to a local Gauss projection centred on the
 * current solution position, with the WGS 84 ellipsoid and with the four-parameter, datum and
 * geoid corrections turned off. Subclasses must implement consumeBack and may override onUpdate
 * and onLeave.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import app.activity.BaseFragment;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.cubesp.sfs.WizardStepBuilder.WizardStep;
import com.bratania.project.data.SurveyPoint;
import coordsystem.type.ProjectionType;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

public abstract class BaseSfsFragment extends BaseFragment {
    /**
     * Empty marker type; the top bar casts it to CubeSP_SFS_MainActivity, so that activity is the
     * implementation it expects.
     */
    public interface Host {}

    /**
     * Link to the hosting activity; hideKeyboard takes its Context from getBaseActivity, so
     * activityHost must be set before that call.
     */
    public interface ActivityHost {
        GeoBaseActivity getBaseActivity();
        void setState(WizardStep step);
        boolean validate(SurveyPoint surveyPoint, SurveyPoint surveyPoint1, SurveyPoint surveyPoint2);
    }

    /**
     * Reads latitude, longitude and height from the shared solution, then writes each parameter
     * block back through its setter on the coordinate manager. The projection origin becomes the
     * current position (reference latitude = latitude, central meridian = longitude), with DTK 1
     * and zero DTx and DTy.
     */
    public final static void applyTemporaryCoordinateSystem() {
        double latitude , longitude, height;
        CoordinateProject coord1 = CoordinateSystemManager.getInstance();
        CoordinateSystem_ProjectParameter tempProject = coord1.getProjectParameter();
        SessionHandle hs = SolutionManager.getSharedInstance();
        try {
            // The cast assumes the shared session handle is a SolutionManager; the finally ends
            // the profiler entry under the same label even when a read throws.
            SolutionManager mSolution = ((SolutionManager) hs).lockWithTrace( "activateTemporaryReferenceSystem" );
            latitude = mSolution.getLatitudeValue();
            longitude = mSolution.getLongitudeValue();
            height = mSolution.getHeight();
        } finally {
            ((SolutionManager) hs).profiler.end( "activateTemporaryReferenceSystem" );
        }

        tempProject.setNType(ProjectionType.ProjectType_GAUSS.getCode());
        tempProject.setDProjectionHeight(height);
        tempProject.setDTK(1.0);
        tempProject.setDTx(0.0);
        tempProject.setDTy(0.0);
        tempProject.setDReferenceLatitude(latitude);
        tempProject.setDCentralMeridian(longitude);
        coord1.setProjectParameter(tempProject);
        CoordinateSystem_FourParameter fourPara = coord1.getFourParameter();
        fourPara.setBUse(false);
        coord1.setFourParameter(fourPara);
        DatumTransformSettings datumTransformation = coord1.getTransformation();
        datumTransformation.setUse(false);
        coord1.setTransformation(datumTransformation);
        CoordinateSystem_EllipsoidParameter newEllipsoid = coord1.getEllipsoidParameter();
        newEllipsoid.setStrName("WGS 84");
        newEllipsoid.setDa( 6.378137E06 );
        newEllipsoid.setDf( 298.257223563 );
        coord1.setEllipsoidParameter(newEllipsoid);
        // A new geoid object is set instead of editing the stored one, so earlier geoid settings
        // are replaced as well as switched off.
        CoordinateSystem_GeoidPar geoid = new CoordinateSystem_GeoidPar();
        geoid.setBUse(false);
        coord1.setGeoidParameter(geoid);
    }

    private View rootView;

    protected WizardStep state;
    protected ActivityHost activityHost;
    protected Host host;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Hook for derived classes; does nothing by default. */
    protected void onUpdate() { }

    /** Called when the wizard moves to another page; does nothing by default. */
    protected void onLeave() { }

    public abstract boolean consumeBack(boolean refreshPanels);

    protected void setState(WizardStep state) {
        this.state = state;
    }

    @Override public void onViewCreated(View v, Bundle savedInstanceState) {
        // Stored before super so hideKeyboard works as soon as the view exists; until then
        // rootView is null.
        this.rootView = v;
        super.onViewCreated(v, savedInstanceState);
    }

    /** Hides the keyboard, if shown. */
    protected final void hideKeyboard() {
        // Needs both activityHost and the root view to be set; flag 0 asks for no special hiding
        // behaviour.
        final Context context = activityHost.getBaseActivity();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow( rootView.getWindowToken(), 0 );
    }
    
    /** Notifies the main activity, if it hosts this fragment. */
    protected void notifyMainActivity() {
        final FragmentActivity activity = getActivity();
        // Only the SFS main activity has a confirm button to enable; under any other activity this
        // does nothing.
        if (activity instanceof CubeSP_SFS_MainActivity) {
            ((CubeSP_SFS_MainActivity) activity).setConfirmEnabled(true);
        }
    }
}
