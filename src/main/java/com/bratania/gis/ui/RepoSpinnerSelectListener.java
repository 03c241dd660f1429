/*
 * Responds to a choice in the repository drop-down by showing that repository's description and
 * listing its feature sets. The selected value is parsed as an index into the activity's
 * repository list. The chosen repository is captured by a new list adapter whose rows show each
 * feature set's name, description, compatible geometry names and per-geometry icons. Every
 * selection installs a fresh adapter, so the rows follow the latest choice.
 */
package com.bratania.gis.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.ShapeType;

class RepoSpinnerSelectListener implements GeoDropDownSpinner.SimpleSelectionListener {
    final SelectGISFeatureSetRepositoryActivity activity;

    RepoSpinnerSelectListener(SelectGISFeatureSetRepositoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected2(View view, String code, String value) {
        final FeatureSetRepository selectedRepo;
        // The spinner value must be a decimal index, or parseInt throws NumberFormatException; an
        // index outside repoList, such as -1, clears selectedRepoName and leaves the list empty.
        int index = Integer.parseInt(value);
        if (index < 0 || index >= this.activity.repoList.size()) {
            selectedRepo = null;
            this.activity.selectedRepoName = "";
        } else {
            selectedRepo = this.activity.repoList.get(index);
            this.activity.selectedRepoName = selectedRepo.getName();
        }
        String description = selectedRepo != null ? selectedRepo.getDescription() : "";
        // An empty description, including the no-repository case, is replaced by the
        // gisrepo_descriptionisempty string.
        if (description.isEmpty()) {
            description = this.activity.getString(R.string.gisrepo_descriptionisempty);
        }
        this.activity.tv_repoDescription.setText(description);
        // selectedRepo is final so the anonymous adapter can read it; each adapter method treats a
        // null repository as having no entries.
        BaseAdapter myadapter = new BaseAdapter() {
            @Override
            public int getCount() {
                FeatureSetRepository featureSetRepository = selectedRepo;
                if (featureSetRepository == null) {
                    return 0;
                }
                return featureSetRepository.getEntryCount();
            }

            @Override
            public Object getItem(int pos) {
                FeatureSetRepository featureSetRepository = selectedRepo;
                if (featureSetRepository == null) {
                    return null;
                }
                // Positions outside the entry count return null instead of throwing.
                if (pos < 0 || pos >= featureSetRepository.getEntryCount()) {
                    return null;
                }
                return selectedRepo.getEntry(pos);
            }

            @Override
            public long getItemId(int pos) {
                return pos;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The circle icon is switched to GONE only
                // when circles are unsupported.
                int circleVisibility = View.VISIBLE;
                // A recycled row is reused as is; gis_repo_item1 is inflated only when convertView
                // is null.
                if (convertView == null) {
                    convertView = RepoSpinnerSelectListener.this.activity.inflater.inflate(R.layout.gis_repo_item1, parent, false);
                }
                FeatureSetRepository.FeatureSetEntry featureset2 = null;
                String featName = "";
                String featDesc = "";
                String geomTypes = "";
                FeatureSetRepository featureSetRepository = selectedRepo;
                if (featureSetRepository != null && position >= 0 && position < featureSetRepository.getEntryCount()) {
                    FeatureSetRepository.FeatureSetEntry featureset3 = selectedRepo.getEntry(position);
                    featName = featureset3.featureSet.getName();
                    featDesc = featureset3.featureSet.getDescription();
                    // Geometry names are joined with ", " and the trailing separator is cut, so
                    // Point and Polygon give "Point, Polygon, " and then "Point, Polygon"; no
                    // types leaves an empty string.
                    for (ShapeType type : featureset3.geometryTypes) {
                        geomTypes = geomTypes + type.name() + ", ";
                    }
                    if (geomTypes.endsWith(", ")) {
                        geomTypes = geomTypes.substring(0, geomTypes.length() - 2);
                    }
                    featureset2 = featureset3;
                }
                ((TextView) convertView.findViewById(R.id.l_text1)).setText(featName);
                ((TextView) convertView.findViewById(R.id.l_text2)).setText(featDesc);
                ((TextView) convertView.findViewById(R.id.textview_compatible_geometries)).setText(geomTypes);
                // Icons are updated only for a real entry; for a position without one, a reused
                // row keeps the icon visibility it had before.
                if (featureset2 != null) {
                    ImageView showPoint = (ImageView) convertView.findViewById(R.id.compat_geom_point);
                    // Each icon is optional in the layout, and a view that is not found is
                    // skipped.
                    if (showPoint != null) {
                        showPoint.setVisibility(featureset2.supportsGeometry(ShapeType.Point) ? View.VISIBLE : View.GONE);
                    }
                    ImageView showPoint2 = (ImageView) convertView.findViewById(R.id.compat_geom_pline);
                    if (showPoint2 != null) {
                        showPoint2.setVisibility(featureset2.supportsGeometry(ShapeType.Polyline) ? View.VISIBLE : View.GONE);
                    }
                    ImageView showPoint3 = (ImageView) convertView.findViewById(R.id.compat_geom_pgon);
                    if (showPoint3 != null) {
                        showPoint3.setVisibility(featureset2.supportsGeometry(ShapeType.Polygon) ? View.VISIBLE : View.GONE);
                    }
                    ImageView showPoint4 = (ImageView) convertView.findViewById(R.id.compat_geom_arc);
                    if (showPoint4 != null) {
                        showPoint4.setVisibility(featureset2.supportsGeometry(ShapeType.Arc) ? View.VISIBLE : View.GONE);
                    }
                    ImageView showPoint5 = (ImageView) convertView.findViewById(R.id.compat_geom_circle);
                    if (showPoint5 != null) {
                        if (!featureset2.supportsGeometry(ShapeType.Circle)) {
                            circleVisibility = View.GONE;
                        }
                        showPoint5.setVisibility(circleVisibility);
                    }
                }
                return convertView;
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Every row can be tapped; no position is disabled.
                return true;
            }

            @Override
            public boolean isEnabled(int pos) {
                return true;
            }
        };
        this.activity.lv_repoFeatSets.setAdapter(myadapter);
        myadapter.notifyDataSetChanged();
    }
}
