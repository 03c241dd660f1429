/*
 * Manages a list of server entries (country, name, IP, port) held in the CorsStore singleton and
 * shown as table rows through the CommonListActivity callbacks. onCreate takes the server set from
 * the ELEMENTTYPE intent extra, with "NTRIP" as the default, loads it into the store and builds
 * the country list used by the add and edit dialogs. Deleting rows marks the list as modified. The
 * save button writes the store to that element type's config file, and so does answering yes when
 * leaving with unsaved changes. Adding and editing are handed to AddServerListener and
 * EditServerListener together with the dialog views.
 */
package com.bratania.device.rtk_setting;

import static com.bratania.cube.v5.R.id.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.v5.R;

import static com.bratania.cube.v5.R.id.*;
import com.bratania.device.rtk_setting.CorsStore.CorsNode;

import app.util2.CountryList;
import app.util2.CountryList.Country;
import app.util2.CountryList.CountryContainer;
import app.util2.CountryList.CountryOptions;

import java.util.ArrayList;
import java.util.Locale;

public class ServerIPManageActivity extends CommonListActivity {
    /**
     * Chooses which server set is loaded in onCreate and which config file is written on save; a
     * non-empty ELEMENTTYPE extra replaces it.
     */
    String elementType = "NTRIP";
    private Country selectedCountry = null;
    CountryContainer countryList = null;
    private ArrayAdapter<String> countryAdapter = null;
    /**
     * Holds the codes from countryList.getCodes(), not display names; setupCountrySpinner looks up
     * the selected country's code here to find its spinner position.
     */
    private ArrayList<String> countryNames = null;
    /**
     * Set by deleteAll and deleteRow and cleared after saving; the back button asks about saving
     * only while it is true.
     */
    boolean modified = false;

    /**
     * Writes every server in the store to the element type's config file, clears the modified flag
     * and closes the activity.
     */
    static void saveAndFinish(ServerIPManageActivity act) {
        CorsStore store = CorsStore.getInstance();
        store.saveServers(store.getConfigFile(act.elementType));
        act.modified = false;
        act.finish();
    }

    ////////创建选择国家的下拉列表///////////////////////////////
    private void setupCountrySpinner(View view, int ViewId, String code)
    {
        // An empty code means no preference, so the device locale's three-letter country code is
        // tried; if that lookup throws, the code stays empty.
        if (code.isEmpty())
            try {
                code = Locale.getDefault().getISO3Country();
            } catch (Exception ex) {
                code = "";
            }

        // Picks the first country whose code matches ignoring case, or simply the first entry when
        // the code is empty. If nothing matches, selectedCountry keeps its earlier value, such as
        // the CountryOptions default or a previous dialog's pick.
        for (Country country: countryList.items) {
            if (code.isEmpty() || country.code.equalsIgnoreCase(code)) {
                selectedCountry = country;
                break;
            }
        }

        Spinner spinner = view.findViewById(ViewId);
        spinner.setAdapter(countryAdapter);
        if (selectedCountry != null) {
            // The spinner position is the index of the code in countryNames; e.g. if the selected
            // code is the third entry of getCodes(), the spinner opens on position 2.
            int spin = countryNames.indexOf(selectedCountry.code);
            spinner.setSelection(spin);
        }
    }

    @Override
    public void onClick(View view) {
        View layout;
        TextView editName;
        TextView editIP;
        TextView editPort;
        AlertDialog dialog;

        switch (view.getId()) {
            case R.id.activity_server_ip_manage_title_button_back:
                // Unsaved changes bring up a yes/no dialog: yes saves and closes, no closes
                // without saving, and cancelling the dialog stays on this screen.
                if (modified)
                    new AlertDialog.Builder(this)
                    .setIcon(R.drawable.menu_icon_3_pressed)
                    .setTitle(R.string.dialog_title_datamodified_asksave)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            saveAndFinish(ServerIPManageActivity.this);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    })
                    .setCancelable(true)
                    .show();
                else finish();
                break;

            case R.id.activity_server_ip_manage_button_add: //添加新的基站
                // A fresh dialog view is inflated on each click, so no field values carry over
                // from an earlier add.
                layout = getLayoutInflater().inflate(R.layout.layout_dialog_add_server_ip, null, false);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.activity_server_ip_manage_dialog_add_title)
                        .setView(layout)
                        .setIcon(R.drawable.x_add_selected)
                        .setPositiveButton(R.string.activity_server_ip_manage_dialog_add_confirm,
                                new AddServerListener(this, layout))
                        .setNegativeButton(R.string.activity_server_ip_manage_dialog_add_cancel, null)
                        .create();

                // An empty code preselects the country from the device locale.
                setupCountrySpinner(layout, layout_dialog_server_ip_spinner_country, "");
                dialog.show();
                break;

            case R.id.activity_server_ip_manage_button_modify: //修改基站
                // -1 means no row is selected, and then only a toast is shown.
                if (getSelectedPosition() != -1) //有选择
                {
                    // The selected row index is used directly as the store index, matching
                    // getRowValues, which reads row i from getServer(i).
                    CorsNode node = CorsStore.getInstance().getServer(getSelectedPosition());

                    layout = getLayoutInflater().inflate(R.layout.layout_dialog_add_server_ip, null, false);

                    setupCountrySpinner(layout, layout_dialog_server_ip_spinner_country, node.countryCode);

                    editName = layout.findViewById(layout_dialog_server_ip_edit_name);
                    editName.setText(node.name);

                    editIP = layout.findViewById(layout_dialog_server_ip_edit_ip);
                    editIP.setText(node.ip);

                    editPort = layout.findViewById(layout_dialog_server_ip_edit_port);
                    editPort.setText("" + node.port);

                    // The confirm listener receives the original node plus the name, IP and port
                    // fields; cancel just dismisses the dialog.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.activity_server_ip_manage_dialog_modify_title)
                            .setView(layout)
                            .setIcon(R.drawable.x_edit_selected)
                            .setPositiveButton(R.string.activity_server_ip_manage_dialog_add_confirm,
                                    new EditServerListener(this, editIP, editPort, layout, node, editName))
                            .setNegativeButton(R.string.activity_server_ip_manage_dialog_add_cancel, null).show();
                } else showToastText(getString(R.string.error_selected_nothing), false);
                break;

            case R.id.activity_server_ip_manage_button_delete://删除基站
                onButtonDelete();
                break;

            // 把设置好的基站列表保存
            case R.id.activity_server_ip_manage_button_save:
                // Same steps as saveAndFinish: persist the store, clear the modified flag, close.
                CorsStore store = CorsStore.getInstance();
                store.saveServers(store.getConfigFile(this.elementType));
                this.modified = false;
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing, null or empty extra leaves the default "NTRIP" in place.
        if (getIntent().hasExtra("ELEMENTTYPE")) {
            elementType = getIntent().getStringExtra("ELEMENTTYPE");
        }

        if (elementType == null || elementType.isEmpty()) {
            elementType = "NTRIP";
        }

        itemLayoutId = R.layout.head_server_ip;
        listLayoutId = R.layout.activity_server_ip_manage;
        // The server set is loaded into the shared store before super.onCreate runs; the store is
        // the data source for getRowCount and getRowValues.
        CorsStore.getInstance().loadServers(elementType);
        super.onCreate(savedInstanceState);

        // The country list gets extra Europe and worldwide entries with localized labels.
        CountryOptions options = new CountryOptions(this);
        options.includeEurope = true;
        options.includeWorldwide = true;
        options.europeLabel = getString(R.string.cubecore_coutrylist_europe);
        getString(R.string.cubecore_coutrylist_world);
        options.worldwideLabel = getString(R.string.cubecore_coutrylist_worldwide);
        countryList = CountryList.buildCountryList(options);
        // Starts from the list's default choice, which setupCountrySpinner may replace.
        selectedCountry = options.selected;
        countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryList.getNames());
        countryNames = countryList.getCodes();
        // All five buttons route to onClick, which switches on the view id.
        findViewById(activity_server_ip_manage_title_button_back).setOnClickListener(this);
        findViewById(activity_server_ip_manage_button_add).setOnClickListener(this);
        findViewById(activity_server_ip_manage_button_modify).setOnClickListener(this);
        findViewById(activity_server_ip_manage_button_delete).setOnClickListener(this);
        findViewById(activity_server_ip_manage_button_save).setOnClickListener(this);
        refresh();
    }

    /**
     * The order of these views must match getRowValues: index, country, server name, IP, port.
     */
    @Override
    protected ArrayList<TextView> findRowTextViews(View row) {
        ArrayList<TextView> arr = new ArrayList<TextView>();
        arr.add((TextView) row.findViewById(head_server_ip_text_index));
        arr.add((TextView) row.findViewById(head_server_ip_text_country));
        arr.add((TextView) row.findViewById(head_server_ip_text_server));
        arr.add((TextView) row.findViewById(head_server_ip_text_ip));
        arr.add((TextView) row.findViewById(head_server_ip_text_port));
        return arr;
    }

    @Override
    protected void deleteAll() {
        // Both delete paths change only the in-memory store; nothing is written to the config file
        // until save.
        CorsStore.getInstance().clear();
        modified = true;
        refresh();
    }

    @Override
    protected void deleteRow(int rowIndex) {
        CorsStore.getInstance().removeServer(rowIndex);
        modified = true;
        refresh();
    }

    @Override
    protected int getRowCount() {
        // The row count always follows the store, so refresh() after a change shows the current
        // servers.
        return CorsStore.getInstance().getCount();
    }

    @Override
    protected ArrayList<String> getRowValues(int rowIndex) {
        ArrayList<String> arr = new ArrayList<String>();

        // Rows inside the store give the 1-based number, country name, server name, IP and port,
        // e.g. index 0 shows "1". Rows outside still yield five values, the number and four
        // blanks; e.g. index 7 with 5 servers gives "8" and empty cells.
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            CorsNode store = CorsStore.getInstance().getServer(rowIndex);
            arr.add("" + (rowIndex + 1));
            arr.add(store.countryName);
            arr.add(store.name);
            arr.add(store.ip);
            arr.add("" + store.port);
        } else {
            arr.add("" + (rowIndex + 1));
            arr.add("");
            arr.add("");
            arr.add("");
            arr.add("");
        }

        return arr;
    }
}
