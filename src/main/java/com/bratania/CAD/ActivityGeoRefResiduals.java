/*
 * Shows the reference point pairs that ActivityGeoRefImage placed in the shared registry under
 * RESIDUALS_LIST, and lets the user delete pairs or accept the set. The transform is fitted before
 * the adapter is built, and fitted again after each deletion. Accepting returns RESULT_OK only
 * when the list has enough points and a fit succeeds; the image activity then writes the
 * transform. Deleting a pair removes it from the list, from the pair table and from the project's
 * point records.
 */
package com.bratania.CAD;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.ProjectReferences;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointManager;
import com.bratania.project.data.PointType;

import app.cad.storage.GeoRefPointTable;
import app.files.SqliteHelper;
import app.refs.GlobalObjRefsMgr;
import app.rotation.TransformFitter;
import app.survey.db.PointQueries;

import java.util.Objects;

public class ActivityGeoRefResiduals extends GeoBaseActivity {
    @BindView(R.id.expListView)
    ExpandableListView m_oExpListView;

    protected GeoRefPointList residualList = null;            ///< List of residual deviations
    protected GeoRefResidualsAdapter residualAdapter = null;    ///< Residual deviation table
    protected GeoRefPointTable residualCalculator = null;       ///< Stored reference point pairs

    @OnClick
    public void onButtonDelete(){
        // selectedIndex comes from the adapter; a negative or out-of-range value means nothing
        // usable is selected, and only a hint is shown.
        int idx = residualAdapter.selectedIndex;
        if( idx >= 0 && idx < residualList.size() ){
            GeoRefPoint remPoint = residualList.get(idx);
            residualList.remove(remPoint);
            residualCalculator.cancelPoint(remPoint);

            ProjectReferences source = getActiveProjectDataSource();
            SqliteHelper db = source.getViewport();
            PointManager pointList = source.getProjectData();

            // Remove the point record created for this pair
            long keyPoint = remPoint.pointId;
            // The database row and the in-memory point manager entry are removed under the
            // manager's lock, so code that locks the same object sees both change together.
            synchronized (pointList) {
                PointQueries.deletePointByIdAndType(db, keyPoint, PointType.POINT_TYPE_ALL);
                pointList.deletePointById(keyPoint);
            }

            // Fit again on the shorter list so the values the adapter shows match the remaining
            // pairs.
            residualList.computeTransform();

            // Refresh attached adapter onscreen
            residualAdapter.notifyDataSetChanged();
        }else{
            this.showToastString("Before select a Point to remove", 0, true, true );
        }
    }

    @OnClick
    public void onButtonOK(){
        if( residualList.hasEnoughPoints() ){
            TransformFitter fitter = residualList.computeTransform();
            // A null fitter means the fit failed; the activity stays open so the user can remove
            // pairs and try again.
            if( fitter != null ){
                setResult(Activity.RESULT_OK);
                finish();
            }else {
                this.showToastString("Error in data compute!", 0, true, true);
            }
        }else
            this.showToastString("Reference Points must be equal or more of 4!", 0, true, true);
    }

    @OnClick
    public void onButtonReturn(){
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_georef_points);

        ButterKnife.bind( this, getWindow().getDecorView());

        GlobalObjRefsMgr objRefs = GlobalObjRefsMgr.requireInstance();
        residualList = (GeoRefPointList)objRefs.take("RESIDUALS_LIST");
        // Fitted once before the adapter exists, so the first display already has values for the
        // pairs.
        residualList.computeTransform();

        final ProjectReferences projectRef = getActiveProjectDataSource();
        SqliteHelper projectDB = projectRef.getViewport();
        residualCalculator = new GeoRefPointTable( Objects.requireNonNull(projectDB) );

        residualAdapter = new GeoRefResidualsAdapter( this, m_oExpListView, residualList );
    }
}
