/*
 * Shows a list of Fields as two-column rows: onCreateViewHolder builds each row in code, without a
 * layout file, and onBindViewHolder fills its title and value views from the field at that
 * position.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrelio.ar.JsonObject.Fields;

import java.util.List;

/** The AR info card's list: one row per field of the picked object, its title and its value. */
public class BatteryIcons extends RecyclerView.Adapter<BatteryIcons.Row> {

    /**
     * Keeps both text views so binding can set them directly instead of searching the row's
     * children.
     */
    public static class Row extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;

        Row(LinearLayout row, TextView title, TextView value) {
            super(row);
            this.title = title;
            this.value = value;
        }
    }

    private final List<Fields> fields;

    public BatteryIcons(List<Fields> fields) {
        this.fields = fields;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(parent.getContext());
        TextView value = new TextView(parent.getContext());
        // Zero width with weight 1 on both columns splits the row evenly, so titles and values
        // line up in two equal halves.
        title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        value.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(title);
        row.addView(value);
        return new Row(row, title, value);
    }

    @Override
    public void onBindViewHolder(Row holder, int position) {
        Fields f = fields.get(position);
        holder.title.setText(f.title);
        holder.value.setText(f.value);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return fields == null ? 0 : fields.size();
    }
}
