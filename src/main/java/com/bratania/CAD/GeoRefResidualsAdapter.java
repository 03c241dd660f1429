/*
 * Expandable list adapter for georeference residuals. Each GeoRefPoint in the list is one group
 * row, showing an enable checkbox, a label, the N and E residuals and an expand icon. Each group
 * has exactly one child row with the source coordinates, the PointRecord's local offset and the
 * residual distance. The constructor installs itself as the list's adapter and as its expand and
 * collapse listener. selectedIndex, set by clicks and by expanding or collapsing, highlights both
 * rows of one group. Clicking the checkbox toggles the point's excluded flag, updates the
 * activity's residual calculator, recomputes the transform and redraws the list.
 */
package com.bratania.CAD;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.survey.record.PointRecord;

/**
 * {@link android.widget.ExpandableListAdapter} adapter used to show GeoRef results table
 */

public class GeoRefResidualsAdapter extends BaseExpandableListAdapter implements View.OnClickListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {
    protected final ActivityGeoRefResiduals activity;

    protected final GeoRefPointList groups;

    /**
     * -1 means nothing is selected. Rows compare their position with this value, so -1 highlights
     * none.
     */
    protected int selectedIndex = -1;

    public GeoRefResidualsAdapter(ActivityGeoRefResiduals activity, ExpandableListView parent, GeoRefPointList list) {
        this.activity = activity;
        this.groups = list;

        // The adapter registers itself, so constructing it is enough to fill the list and receive
        // group events.
        parent.setAdapter(this);

        parent.setOnGroupExpandListener(this);
        parent.setOnGroupCollapseListener(this);
    }

    public GeoRefPoint getEntry(int groupPosition) {
        return groups.get(groupPosition);
    }

    // Adapter methods implementation

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0 and hasStableIds is false, so ids are not used to track rows.
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, the detail row.
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GeoRefPoint item = groups.get(groupPosition);
        // Child rows require item.extra to hold a PointRecord, since it is cast without a check.
        PointRecord row = (PointRecord) item.extra;
        // A recycled convertView is reused; a new row is inflated only when none is offered.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.row_georef_point_item_sub, null);

        LinearLayout llLineData = (LinearLayout) convertView.findViewById(R.id.llLineData);
        // The selected group gets the light blue background and every other group white, matching
        // the colors used in getGroupView.
        llLineData.setBackgroundColor(groupPosition == selectedIndex ? 0xFFA0E0F0 : 0xFFFFFFFF);

        TextView tvDetails = (TextView) convertView.findViewById(R.id.tvDetails);
        // The arguments are the point name, source x and y, offset Dy before Dx, and the residual
        // distance, each formatted with 3 digits.
        tvDetails.setText(activity.getString(R.string.format_residual_point_detail, row.name,
                UnitUtils.formatLengthDigits(item.getSourcePoint().xCoord, 3), UnitUtils.formatLengthDigits(item.getSourcePoint().yCoord, 3),
                UnitUtils.formatLengthDigits(row.localOffset.getDy(), 3), UnitUtils.formatLengthDigits(row.localOffset.getDx(), 3),
                UnitUtils.formatLengthDigits(item.getResidualDistance(), 3)));

        // The tag carries the group position for onClick. This row is a LinearLayout, not an
        // ImageView, so clicking it only selects the group.
        llLineData.setOnClickListener(this);
        llLineData.setTag(groupPosition);

        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GeoRefPoint item = groups.get(groupPosition);
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_georef_point_item_main, null);
        }
        LinearLayout llLineData = convertView.findViewById(R.id.llLineData);
        ImageButton ibEnable = convertView.findViewById(R.id.btEnable);
        TextView tNamePoint = convertView.findViewById(R.id.tvOriginName);
        TextView tResidualN = convertView.findViewById(R.id.tvResidualNValue);
        TextView tResidualE = convertView.findViewById(R.id.tvResidualEValue);
        ImageView ivExpand = (ImageView) convertView.findViewById(R.id.ivExpand);

        llLineData.setBackgroundColor(groupPosition == selectedIndex ? 0xFFA0E0F0 : 0xFFFFFFFF);

        // An excluded point shows the normal checkbox image, and an included point the pressed
        // one.
        int enableImg = item.excluded ? R.drawable.checkbox_normal : R.drawable.checkbox_pressed;
        ibEnable.setImageResource(enableImg);
        tNamePoint.setText(item.label);

        double dRn = item.getResidualNorth();
        String sRn = "N: " + UnitUtils.formatLengthDigits(dRn, 3);
        tResidualN.setText(sRn);

        // The East residual is residual x minus target x, or 0 when there is no residual. For
        // example, a residual x of 100.250 with a target x of 100.000 shows "E: 0.250".
        double dRe = item.residual != null ? (item.residual.xCoord - item.getTargetPoint().xCoord) : 0.0;
        String sRe = "E: " + UnitUtils.formatLengthDigits(dRe, 3);
        tResidualE.setText(sRe);

        int expandImg = isExpanded ? R.drawable.button_list_collapse : R.drawable.button_list_expanse;
        ivExpand.setImageResource(expandImg);

        // ImageButton extends ImageView, so clicks here take the exclusion-toggle path in onClick.
        ibEnable.setOnClickListener(this);
        ibEnable.setTag(groupPosition);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // Click and ExpandableList Listener implementation

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored.
        if (v.getTag() instanceof Integer) {
            int groupPosition = (Integer) v.getTag();
            selectedIndex = groupPosition;
            // The steps run in order: flip the flag, update the calculator, recompute the
            // transform. The notifyDataSetChanged that follows then redraws the rows with the new
            // values.
            if (v instanceof ImageView) {
                GeoRefPoint item = getEntry(groupPosition);
                item.excluded = !item.excluded;
                ActivityGeoRefResiduals activity = this.activity;
                activity.residualCalculator.updatePoint(item);
                activity.residualList.computeTransform();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Both collapsing and expanding a group select it.
        selectedIndex = groupPosition;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        selectedIndex = groupPosition;
    }
}
