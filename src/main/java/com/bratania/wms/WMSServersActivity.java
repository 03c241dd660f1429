/*
 * Lets the user browse, filter and manage the records of the shared WmsServerStore, and in one
 * mode returns the chosen record's runtime id to the caller. onCreate reads the mode, selects the
 * first stored record and builds visibleServers from a filter call. It wires the checkbox, search
 * button and country spinner, and each of them refilters that same list in place and rebinds the
 * adapter. Row taps set selectedServer through ServerItemClickListener, and the clone, edit,
 * delete and test buttons act on that selection. Editor results come back through
 * onActivityResult, which reselects the saved record and refreshes the list.
 */
package com.bratania.wms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.custom.SearchableSpinner;
import com.bratania.wmslib.WmsServerRec;

import java.util.List;

import unnamed.AntennaCodes;

public class WMSServersActivity extends GeoBaseActivity {
    //注意：showReason是一个标识，而不是绑定字段
    private int showReason;

    /**
     * The shared store instance; the clone and delete handlers call getInstance again and get this
     * same object.
     */
    private WmsServerStore serverStore;
    //可见的服务器列表
    private List<WmsServerRec> visibleServers;
    /**
     * ServerAdapter reads visibleServers directly, so every in-place change to that list must be
     * followed by a notify call before the rows show it.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Package-visible so ServerItemClickListener can set it; null means nothing is selected, and
     * rows are highlighted by reference comparison with it, not by equals.
     */
    WmsServerRec selectedServer;
    /**
     * Static, so the checkbox state carries over to later instances of this activity in the same
     * process.
     */
    private static boolean showUserServersOnly;
    /**
     * Spinner entries: the store's distinct titles with the all-countries label inserted at index
     * 0.
     */
    private List<String> countryNames;
    RecyclerView recyclerView;

    @BindView(R.id.editText_select)
    EditText edtKeyword;

    @BindView(R.id.btn_search)
    ImageButton btnSearch;

    @BindView(R.id.countrylist)
    SearchableSpinner spnCountryList;

    /**
     * Returns the selected record's serialNumber, or 0 (with a toast unless silent) when nothing
     * is selected; callers treat any value below 1 as no selection.
     */
    private int getSelectedRuntimeId(boolean silent) {
        if (selectedServer == null) {
            if (!silent) {
                showToastResource(R.string.error_selected_nothing, 0, false);
            }
            return 0;
        }
        return selectedServer.serialNumber;
    }

    /**
     * Rebuilds the spinner from the store's current titles, so a country added through the editor
     * appears, then selects the selected record's title, or the all-countries entry at index 0
     * when nothing is selected.
     */
    private void populateCountries() {
        countryNames = serverStore.getCountries();
        // Every listener compares the selected item with this same label to turn it into a null
        // country filter.
        countryNames.add(0, getString(R.string.all_countries));
        spnCountryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryNames));

        if (selectedServer != null) {
            spnCountryList.setSelection(countryNames.indexOf(selectedServer.title));
        } else {
            spnCountryList.setSelection(0);
        }
    }

    @OnClick
    void OnBtnAddClicked() {
        Intent intent = new Intent(this, WMSServerAddOrEditActivity.class);
        intent.putExtra("bln_isnew", true);
        startActivityForResult(intent, 1);
    }

    @OnClick
    @Optional
    void OnBtnBackClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnCloneClicked() {
        int id = getSelectedRuntimeId(false);
        if (id < 1) {
            return;
        }

        // From here selectedServer is the copy, and the search below keeps it selected because
        // every description contains the empty keyword.
        selectedServer = new WmsServerRec(selectedServer, 2);
        WmsServerStore serverStore = WmsServerStore.getInstance();
        serverStore.add(selectedServer);
        serverStore.save();

        edtKeyword.setText("");
        // callOnClick runs the search listener directly, which refills visibleServers with the
        // spinner's current country and no keyword and notifies the adapter.
        btnSearch.callOnClick();

        // The copy is in visibleServers only if its title matches the spinner's country or all
        // countries is selected.
        int index = visibleServers.indexOf(selectedServer);
        adapter.notifyItemInserted(index);

        // OnBtnEditClicked reads the copy's id from selectedServer and refuses with a toast if the
        // copy's enabled flag is set.
        OnBtnEditClicked();
    }

    @OnClick
    void OnBtnDeleteClicked() {
        int id = getSelectedRuntimeId(false);
        if (id < 1) {
            return;
        }

        // selectedServer is non-null here because getSelectedRuntimeId returned at least 1.
        boolean isEnabled = selectedServer == null || selectedServer.enabled;
        if (isEnabled) {
            showToastResource(R.string.toast_wms_ispredefined_nodelete, 0, false);
            return;
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        WmsServerStore serverStore = WmsServerStore.getInstance();
                        // The store removes only non-enabled records, and save rewrites the user
                        // file from what remains.
                        serverStore.removeByRuntimeId(id);
                        serverStore.save();

                        // visibleServers is a separate list from the store's, so the row is
                        // removed here too.
                        int index = visibleServers.indexOf(selectedServer);
                        selectedServer = null;
                        if (index >= 0) {
                            visibleServers.remove(index);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_wms_delete_server);
        builder.setMessage(R.string.question_wms_delete_yesno);
        builder.setPositiveButton(R.string.button_yes, dialogClickListener);
        builder.setNegativeButton(R.string.button_no, dialogClickListener);
        builder.show();
    }

    @OnClick
    void OnBtnEditClicked() {
        int id = getSelectedRuntimeId(false);
        if (id < 1) {
            return;
        }

        boolean isEnabled = selectedServer == null || selectedServer.enabled;
        if (isEnabled) {
            showToastResource(R.string.toast_wms_ispredefined_noedit, 0, false);
            return;
        }

        Intent intent = new Intent(this, WMSServerAddOrEditActivity.class);
        intent.putExtra("bln_isnew", false);
        intent.putExtra("int_runtimeid", id);
        startActivityForResult(intent, 2);
    }

    @OnClick
    void OnBtnOkClicked() {
        switch (AntennaCodes.ordinal(showReason)) {
            case 0:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case 1:
                int id = getSelectedRuntimeId(false);
                if (id >= 1) {
                    Intent backIntent = new Intent();
                    // Sent back under the same extra key that onCreate reads the mode from.
                    backIntent.putExtra("enm_showreason", AntennaCodes.name(showReason));
                    backIntent.putExtra("int_runtimeid", id);
                    setResult(RESULT_OK, backIntent);
                    finish();
                }
                break;
        }
    }

    @OnClick
    void OnBtnTestClicked() {
        int id = getSelectedRuntimeId(false);
        if (id < 1) {
            return;
        }

        Intent intent = new Intent(this, WMSServerTestActivity.class);
        intent.putExtra("int_runtimeid", id);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (data != null)) {
            if (requestCode == 1 || requestCode == 2) {
                int id = data.getIntExtra("int_runtimeid", 0);
                // A missing extra gives the default 0, which ends handling without touching the
                // list.
                if (id < 1) {
                    return;
                }

                // null when no record has this serialNumber, which leaves nothing selected.
                selectedServer = serverStore.findByRuntimeId(id);

                populateCountries();

                //关键字清零
                edtKeyword.setText("");

                //清零后查找所有
                btnSearch.callOnClick();

                //通知列表新增的项目
                int index = visibleServers.indexOf(selectedServer);
                if (index >= 0) {
                    adapter.notifyItemInserted(index);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wmsservers);
        ButterKnife.bind(this, getWindow().getDecorView());

        // An absent or empty mode extra falls back to mode code 1.
        String m = getIntent().getStringExtra("enm_showreason");
        if (m != null && !m.isEmpty()) {
            // The menu sends the mode by name: EditServerList is mode code 1 (ordinal 0).
            showReason = m.equals("EditServerList") ? 1 : AntennaCodes.valueOf(m);
        } else {
            showReason = 1;
        }

        //获取WMS服务器配置存储类对象（唯一实例）
        serverStore = WmsServerStore.getInstance();
        // Sorting first makes get(0) below the record with the alphabetically first title.
        serverStore.sort();

        //选中第一个服务器
        selectedServer = null;
        if (serverStore.getServers().size() > 0) {
            selectedServer = serverStore.getServers().get(0);
        }

        //准备RecycleView
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.wmsserverlist);
        this.recyclerView = recyclerView;

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        //如果有选中，则显示与选中服务器中同一个Country的网络服务器列表
        //如果没有服务器，或者没有选中，则显示全部网络服务器列表
        if (selectedServer != null) {
            // filter with a null result creates a new list; that object is then kept and refilled
            // in place by every later filter call.
            visibleServers = serverStore.filter(selectedServer.title, null, showUserServersOnly, null);
        } else {
            visibleServers = serverStore.filter(null, null, showUserServersOnly, null);
        }

        //根据过滤结果填充国家列表下拉框，并选中同一个的项目
        populateCountries();

        adapter = new ServerAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The checkbox is optional in the layout; without it the static flag keeps its last value.
        CheckBox cb_showuserserversonly = (CheckBox) findViewById(R.id.cb_showuserserversonly);
        if (cb_showuserserversonly != null) {
            cb_showuserserversonly.setChecked(showUserServersOnly);
            cb_showuserserversonly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    hideKeyboard();

                    // Ignores events that report the state already held in the static flag.
                    if (b == showUserServersOnly) return;
                    //过滤条件改变
                    showUserServersOnly = b;

                    String keyword = edtKeyword.getText().toString();

                    String country = (String) spnCountryList.getSelectedItem();
                    // The all-countries label means no country filter, so it becomes null before
                    // filtering.
                    if (country.equalsIgnoreCase(getString(R.string.all_countries))) {
                        country = null;
                    }

                    //只显示用户服务器时，如果选中的是内置服务器，则取消选中
                    if (selectedServer != null && showUserServersOnly && selectedServer.enabled) {
                        selectedServer = null;
                    }

                    //重新过滤获取可见的服务器列表
                    serverStore.filter(country, keyword, showUserServersOnly, visibleServers);

                    // Only the list contents changed, so a full rebind redraws both the rows and
                    // the highlight.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // The search keeps the spinner's country and matches the keyword inside descriptions
        // ignoring case; an empty keyword with all countries shows every record the checkbox
        // allows.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                String country = (String) spnCountryList.getSelectedItem();
                if (country.equalsIgnoreCase(getString(R.string.all_countries))) {
                    country = null;
                }

                //如果搜索的关键字为空，则国家所有国家，否则获取国家下所有指定关键字的
                String keyword = edtKeyword.getText().toString();

                //如果有选中，则选中的服务器描述中没有关键字，则清零
                if (selectedServer != null && !selectedServer.description.toLowerCase().contains(keyword.toLowerCase())) {
                    selectedServer = null;
                }

                //重新过滤获取可见的服务器列表
                serverStore.filter(country, keyword, showUserServersOnly, visibleServers);

                adapter.notifyDataSetChanged();
            }
        });

        // Picking a country clears the keyword and filters by country only. With the all-countries
        // entry, country is null and equalsIgnoreCase(null) is false, so any selection is dropped.
        spnCountryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                hideKeyboard();

                String country = (String) spnCountryList.getSelectedItem();
                if (country.equalsIgnoreCase(getString(R.string.all_countries))) {
                    country = null;
                }

                //清零搜索关键字
                edtKeyword.setText("");

                if (selectedServer != null && !selectedServer.title.equalsIgnoreCase(country)) {
                    selectedServer = null;
                }

                //重新过滤获取可见的服务器列表
                serverStore.filter(country, null, showUserServersOnly, visibleServers);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The label matches what OnBtnOkClicked does for each ordinal.
        switch (AntennaCodes.ordinal(showReason)) {
            case 0:
                setButtonTextRes(R.id.button_ok, R.string.button_close);
                break;
            case 1:
                setButtonTextRes(R.id.button_ok, R.string.button_ok);
                break;
        }
    }

    /**
     * Binds rows straight from visibleServers; with stable ids enabled, each id is the row
     * position, not a property of the record.
     */
    class ServerAdapter extends RecyclerView.Adapter {
        public ServerAdapter() {
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return visibleServers.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ServerViewHolder serverViewHolder = (ServerViewHolder) holder;
            serverViewHolder.server = visibleServers.get(position);
            serverViewHolder.countryView.setText(serverViewHolder.server.title);
            serverViewHolder.descrView.setText(serverViewHolder.server.description);

            //点击项目触发点击事件
            serverViewHolder.itemView.setOnClickListener(new ServerItemClickListener(this, serverViewHolder, WMSServersActivity.this));

            //选中项目设为选中色（黄色），其它背景色设为白色
            if (selectedServer == serverViewHolder.server) {
                serverViewHolder.itemView.setBackgroundColor(Color.YELLOW);
            } else {
                serverViewHolder.itemView.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_wmsserver_item, parent, false);
            return new ServerViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    //静态内部类，与外部类生命周期无关
    static class ServerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides RecyclerView.ViewHolder's own itemView field and holds the same view.
         */
        public final View itemView;

        /**
         * Record shown by this row, set on each bind; null until the row is first bound.
         */
        public WmsServerRec server;
        public TextView countryView, descrView;

        public ServerViewHolder(View view) {
            super(view);
            itemView = view;
            countryView = (TextView) view.findViewById(R.id.server_country);
            descrView = (TextView) view.findViewById(R.id.server_descr);

            server = null;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
