/*
 * Binding class for UserCustomFileFormatActivity. ButterKnife.bind finds it by the activity's name
 * plus the _ViewBinding suffix, and this constructor fills the activity's six view fields from the
 * source view. It must stay in step with the activity's @BindView fields, with one line per field
 * using the same id and widget class.
 */
package com.bratania.project.dataexport;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.v5.R;

public class UserCustomFileFormatActivity_ViewBinding implements Unbinder {
    public UserCustomFileFormatActivity_ViewBinding(UserCustomFileFormatActivity target, View source) {
        // Each line finds the view by its R.id under source and casts it to the field's declared
        // type. The quoted field name is passed to both calls along with the id.
        target.listView_DataList = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.listView_DataList, "field 'listView_DataList'"), R.id.listView_DataList, "field 'listView_DataList'", ListView.class);
        target.linearLayout_FileHeader = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.linearLayout_FileHeader, "field 'linearLayout_FileHeader'"), R.id.linearLayout_FileHeader, "field 'linearLayout_FileHeader'", LinearLayout.class);
        target.geo_spinner_angle_format = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.geo_spinner_angle_format, "field 'geo_spinner_angle_format'"), R.id.geo_spinner_angle_format, "field 'geo_spinner_angle_format'", GeoDropDownSpinner.class);

        target.geo_spinner_file_header = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.geo_spinner_file_header, "field 'geo_spinner_file_header'"), R.id.geo_spinner_file_header, "field 'geo_spinner_file_header'", GeoDropDownSpinner.class);
        target.geo_spinner_extension = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.geo_spinner_extension, "field 'geo_spinner_extension'"), R.id.geo_spinner_extension, "field 'geo_spinner_extension'", GeoEditDropdownSpinner.class);
        target.geo_spinner_splitor = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.geo_spinner_splitor, "field 'geo_spinner_splitor'"), R.id.geo_spinner_splitor, "field 'geo_spinner_splitor'", GeoEditDropdownSpinner.class);


    }

    /**
     * Empty, so the activity's view fields keep their references after unbind.
     */
    @Override
    public void unbind() {
    }
}
