/*
 * Shows a searchable list of coordinate system settings and lets the user pick, inspect, rename,
 * delete or import entries. onCreate chooses the v4 or v5 layout and sets dbMode from the
 * "ActiveDB" extra, then calls loadData. loadData runs a background task that fills loadedHolder,
 * and onDataLoaded then moves the result into dataSource and builds the country spinner. From then
 * on, the spinner and the search text both feed refreshFilteredList, which rebuilds coordSystems,
 * the list the rows are drawn from. The last country and search word are kept in the
 * "RefSysLastSearch" preferences. Additions and deletions go through UserPelveBexStore and are
 * followed by a fresh loadData.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.activity.License;
import app.refs.GlobalObjRefsMgr;
import app.pelvebex.CoordSystemSettings;
import app.pelvebex.UserPelveBexStore;
import text.StringFormat;

import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.CoordinateSystemManager;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import com.bratania.custom.PagesButtonsVerticalLayout;
import com.bratania.project.ProjectManageActivity_v5;

import java.util.ArrayList;
import java.util.Locale;

public class CoordModelActivity extends CommonListActivity {

    public static final int MODE_NONE = 0;

    // 1 = DB estandar, 2 = DB de usuario, 3 = ambas
    int dbMode;

    /**
     * Stays null until the first background load finishes; until then refreshFilteredList leaves
     * the list empty.
     */
    private CoordinateSystemCatalog dataSource = null;

    // Datos utilizados por el dialogo
    private final ArrayList<CoordSystemSettings> coordSystems = new ArrayList<>();

    // [0] se rellena en la carga en background y pasa a dataSource al terminar
    private final CoordinateSystemCatalog[] loadedHolder = new CoordinateSystemCatalog[1];

    /**
     * Keeps the search-text watcher from being attached a second time if onDataLoaded runs again.
     */
    private boolean searchListenerAdded = false;

    /**
     * Runs after the load task succeeds. It rebuilds the spinner with the "all countries" entry
     * first, restores the saved search, and only then sets the spinner listener. Because of that
     * order, the restored selection is made before this listener exists, so the explicit refresh
     * below is what fills the list the first time.
     */
    final Runnable onDataLoaded = new Runnable() {
        @Override
        public void run() {
            dataSource = loadedHolder[0];
            GeoDropDownSpinner spinner = (GeoDropDownSpinner) findViewById(R.id.spinner_Country);
            spinner.clearItems();
            // Code "-1" marks "all countries". refreshFilteredList treats it as a negative code
            // (text search only), and saveSearchState stores it as "*".
            spinner.addItemWithCode(getString(R.string.all_countries), "-1");
            spinner.addItemList(dataSource.getNames());
            restoreSearchState();
            spinner.setListener(new GeoDropDownSpinner.SimpleSelectionListener() {
                @Override
                public void onItemSelected2(View view, String value, String code) {
                    // The state is saved before refreshing, so the stored country always matches
                    // the filter being applied.
                    saveSearchState();
                    refreshFilteredList(CoordModelActivity.this);
                    onFilterChanged();
                }
            });
            refreshFilteredList(CoordModelActivity.this);
            if (!searchListenerAdded) {
                searchListenerAdded = true;
                EditText_new et = (EditText_new) findViewById(R.id.edit_key);
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        saveSearchState();
                        refreshFilteredList(CoordModelActivity.this);
                    }
                });
            }
        }
    };

    /**
     * Clears the holder first, so a stale catalog from an earlier load is not handed to onSuccess.
     * The task fills loadedHolder[0] and is run under a LongOpDialog.
     */
    private void loadData(Runnable onSuccess) {
        loadedHolder[0] = null;
        CoordSystemLoadTask task = new CoordSystemLoadTask(loadedHolder, dbMode, onSuccess);
        LongOpDialog.showMessage(this, getString(R.string.string_loading_data), task, false, true);
    }

    /**
     * Empties the list and redraws at once, so the view is blank even when no catalog is loaded
     * yet. A negative country code searches only by the text in edit_key. Any other code calls
     * filterItems with the selected country name and that text.
     */
    static void refreshFilteredList(CoordModelActivity activity) {
        activity.coordSystems.clear();
        activity.refresh();
        if (activity.dataSource == null) return;
        GeoDropDownSpinner spinner = (GeoDropDownSpinner) activity.findViewById(R.id.spinner_Country);
        ArrayList<CoordSystemSettings> matches;
        int countryCode = spinner.getSelectedCodeInt();
        if (countryCode < 0) {
            matches = activity.dataSource.searchItems(activity.readText(R.id.edit_key));
        } else {
            matches = activity.dataSource.filterItems(spinner.getSelectedText(), activity.readText(R.id.edit_key), true);
        }
        activity.coordSystems.addAll(matches);
        activity.refresh();
    }

    // Rellena metadata faltante, guarda en el usuario y, si forceRefresh=true, recarga los datos.
    // silent=true: no muestra toast si ya existe.
    // Devuelve false si ya existe (sin añadir).
    protected boolean addCoordSystem(CoordSystemSettings settings, boolean forceRefresh, boolean silent) {
        // Looks for settings.key only among the entries in coordSystems, the currently filtered
        // list. When the key is not found, missing names are filled with the "unknown country"
        // string, and the settings are wrapped in a CoordinateSystemManager and saved to the user
        // store.
        boolean alreadyExists = false;

        for (int i = 0; i < coordSystems.size(); i++) {
            if (coordSystems.get(i).key.equals(settings.key)) {
                alreadyExists = true;
                break;
            }
        }
        if (!alreadyExists) {
            CoordSystemFileLoader.fillMissingNames(settings, getString(R.string.rs_country_unknown));
            CoordinateSystemManager manager = new CoordinateSystemManager();
            manager.setCoordinateSystem(settings.toCoordSystem());
            UserPelveBexStore.getInstance().savePelveBex(manager);
        } else if (!silent) {
            showToastResource(R.string.warn_rsalreadyinthelist, 0, false);
        }
        // The reload happens whenever forceRefresh is set, even when nothing was added. The search
        // state is saved first, so the stored filter matches the one in use when the reload
        // starts.
        if (forceRefresh) {
            saveSearchState();
            loadData(new CoordModelRefreshRunner(this));
        }
        // True only when a new entry was saved; a duplicate key returns false.
        return !alreadyExists;
    }

    /**
     * "*" is the stored marker for "no country" or "no search word", so those values are not
     * applied. User DB mode (2) reads its own keys, so the user list and the standard list each
     * keep a separate search.
     */
    public void restoreSearchState() {
        GeoDropDownSpinner spinner = (GeoDropDownSpinner) findViewById(R.id.spinner_Country);

        SharedPreferences sp = getSharedPreferences("RefSysLastSearch", MODE_PRIVATE);
        if (sp != null) {
            // Si estamos en la ventana de lista de DB de usuario
            // utilizar valores por separado
            String textForCountry = "Country";
            String textForWords = "SearchWord";
            if (dbMode == 2) {
                textForCountry = "Country_User";
                textForWords = "SearchWord_User";
            }
            String lastCountry = sp.getString(textForCountry, "*");
            String lastWord = sp.getString(textForWords, "*");
            if (!lastCountry.equalsIgnoreCase("*")
                    || !lastWord.equalsIgnoreCase("*"))
            {
                if (!lastCountry.equalsIgnoreCase("*")) {
                    spinner.selectByName(lastCountry);
                }
                if (!lastWord.equalsIgnoreCase("*")) {
                    EditText_new et = (EditText_new) findViewById(R.id.edit_key);
                    et.setText(lastWord);
                }
            }
        }

        // En el caso en que llegue aqui pero el dialogo no haya sido
        // inicializado correctamente, seleccionar todos los paises
        if (spinner.getSelectedCode().isEmpty()) {
            // Falls back to all countries when no selection code is set after the restore.
            spinner.selectByCode("-1");
        }
    }

    /**
     * Maps blank values to "*" before storing them. For example, with the "-1" entry selected and
     * the text "  ", both keys are written as "*".
     */
    public void saveSearchState() {
        GeoDropDownSpinner spinner = (GeoDropDownSpinner) findViewById(R.id.spinner_Country);
        EditText_new key = (EditText_new) findViewById(R.id.edit_key);

        String country = spinner.getSelectedText();
        String code = spinner.getSelectedCode();
        if (country.trim().isEmpty() || code.equals("-1")) {
            country = "*";
        }

        String word = key.getTextString();
        if (word.trim().isEmpty()) {
            word = "*";
        }

        // Salvamos los valores para que la proxima vez puedan ser usados de nuevo
        SharedPreferences sp = getSharedPreferences("RefSysLastSearch", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String textForCountry = "Country";
        String textForWords = "SearchWord";
        if (dbMode == 2) {
            textForCountry = "Country_User";
            textForWords = "SearchWord_User";
        }
        editor.putString(textForCountry, country);
        editor.putString(textForWords, word);
        editor.apply();
    }

    /**
     * When isCubeApplicationReady is true, the whole ll_iobtns container is toggled. Otherwise the
     * three import buttons are toggled one by one inside the paged layout, and rebuildPages lays
     * the pages out again.
     */
    protected void setButtonsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (isCubeApplicationReady()) {
            setViewVisibility(R.id.ll_iobtns, visibility);
        } else {
            PagesButtonsVerticalLayout layout = getPagesButtonsLayout();
            if (layout != null) {
                layout.setVisibilityById(R.id.btn_fromfile, visibility);
                layout.setVisibilityById(R.id.btn_fromprj, visibility);
                layout.setVisibilityById(R.id.btn_selstd, visibility);
                layout.rebuildPages();
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    @Override
    protected void onButtonDelete() {
       
        // Solo se permite borrar en la lista de la DB de usuario
        // y con un elemento seleccionado
       
        if(dbMode == 2) {
            // Deletion only acts in user DB mode (2); in other modes the call does nothing. The
            // bounds check covers both "nothing selected" (-1) and a position beyond the current
            // list.
            int i = getSelectedPosition();

            if(i < 0 || i >= coordSystems.size()) {
                showToastText(getString(R.string.toast_not_selected), false);
                return;
            }        
            
            super.onButtonDelete();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.button_select:
            case R.id.btn_select:
            {
                // Establecer el sistema de referencia actual
                int i = getSelectedPosition();
                // Rejects a negative position and any position past the end of coordSystems.
                if (i < 0 || i >= coordSystems.size()) {
                    showToastText(getString(R.string.toast_not_selected), false);
                    break;
                }
                CoordSystemSettings settings = coordSystems.get(i);
                Runnable activate = new CoordModelActivateRunner(this, settings);
                // Keys with this prefix are activated only through
                // GridDataInstaller.ensureDataAvailable, which receives the same runnable; all
                // other keys are activated at once.
                if (!settings.key.startsWith("@usa:nad27:nadcon")) {
                    activate.run();
                } else {
                    // los modelos NADCON pasan antes por GridDataInstaller
                    GridDataInstaller.ensureDataAvailable(this, activate);
                }
            }
                break;
            case R.id.button_delete:
                onButtonDelete();
                break;
            case R.id.button_detail:
            {
                // Mostrar los detalles del sistema seleccionado
                int i = getSelectedPosition();
                if (i < 0 || i >= coordSystems.size()) {
                    showToastText(getString(R.string.toast_not_selected), false);
                    break;
                }
                CoordSystemSettings setting = coordSystems.get(i);
                Intent intent;
                // The v5 detail screen is used for licence version two or above, or an expired
                // licence. Both targets receive the settings as the serializable extra "item".
                if (License.isAtLeastVersion(License.versionTwo) || License.isExpired()) {
                    intent = new Intent(this, CoordModelDetailActivity_v5.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", setting);
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent(this, CoordModelDetailActivity_v4.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item",setting);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
                break;
            case R.id.button_rename:
            {
                int i = getSelectedPosition();
                if (i < 0 || i >= coordSystems.size()) {
                    showToastText(getString(R.string.toast_not_selected), false);
                    break;
                }
                CoordSystemSettings settings = coordSystems.get(i);
                // The rename dialog is prefilled with settings.code and limited to 64 characters.
                // Its parameters are passed through GlobalObjRefsMgr under
                // "QueryUserForOneValueParams", and the answer goes to CoordModelQueryCallback
                // together with the selected settings.
                QueryUserForOneValue.QueryParams data = new QueryUserForOneValue.QueryParams();
                data.title = getString(R.string.rs_querynametitle);
                data.message = getString(R.string.rs_entername);
                data.maxLength = 64;
                data.defaultValue = settings.code;
                GlobalObjRefsMgr.requireInstance().put("QueryUserForOneValueParams", data);
                Intent intent = new Intent(getBaseContext(), QueryUserForOneValue.class);
                startTrackedActivity(intent, 65532, new CoordModelQueryCallback(this, settings));
            }
                break;
            case R.id.btn_fromfile:
                // A file that loads successfully reaches fileLoadListener, which adds it with a
                // forced reload and a duplicate warning.
                CoordSystemFileLoader.browseAndLoad(this, 65532, null,
                        "", fileLoadListener, false);
                break;
            case R.id.btn_fromprj:
            {
                // Opens the project manager in "SelectProject" mode; CoordModelProjectCallback
                // receives the result.
                Intent intent = new Intent(this, ProjectManageActivity_v5.class);
                intent.putExtra("Mode", "SelectProject");
                startTrackedActivity(intent, 65532, new CoordModelProjectCallback(this));
            }
                break;
            case R.id.btn_selstd:
            {
                // Opens another instance of this activity with no "ActiveDB" extra, so that
                // instance keeps dbMode 1. The item chosen there is returned to
                // CoordModelItemCallback.
                Intent intent = new Intent();
                intent.setClass(this, CoordModelActivity.class);
                startTrackedActivity(intent, 65532, new CoordModelItemCallback(this));
            }
                break;
            default:
                break;
        }
    }

    /**
     * Load failures are ignored; only a successful load adds an entry and reloads.
     */
    final CoordSystemFileLoader.LoadCallback fileLoadListener = new CoordSystemFileLoader.LoadCallback() {
        @Override
        public void onLoaded(CoordSystemSettings settings) {
            addCoordSystem(settings, true, false);
        }
        @Override
        public void onFailed() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Asignar valores para la lista de items y el layout de la activity. Por defecto es 
        //de la version 4
        if (License.isVersionAtLeast(5) || License.isExpired()) {
            // Layout ids and callOnSelect are assigned before super.onCreate. The v5 layout is the
            // only one for which the extra buttons are bound below and six-column rows are
            // produced.
            itemLayoutId = R.layout.coord_model_item_v5;
            listLayoutId = R.layout.activity_coord_model_v5;
            callOnSelect = true;
            dbMode = 1;
        } else {
            itemLayoutId = R.layout.coord_model_head_v4;
            listLayoutId = R.layout.activity_coord_model_v4;
            callOnSelect = false;
            dbMode = 1;
        }
        
        super.onCreate(savedInstanceState);

        bindClickListener(R.id.button_back);
        bindClickListener(R.id.button_select);
        bindClickListener(R.id.button_detail);
        
        if (listLayoutId == R.layout.activity_coord_model_v5) {
            bindClickListener(R.id.btn_select);
            bindClickListener(R.id.button_rename);
            bindClickListener(R.id.button_delete);
            bindClickListener(R.id.btn_fromfile);
            bindClickListener(R.id.btn_fromprj);
            bindClickListener(R.id.btn_selstd);
        }

        Intent intent = getIntent();
        if (intent != null) {
            if (License.isVersionAtLeast(5) || License.isExpired()) {
                // The extra is only read on the v5/expired path. An unknown value gives mode 1,
                // and a missing extra leaves the default of 1.
                String activeDB = intent.getStringExtra("ActiveDB");
                if (activeDB != null) {
                    switch (activeDB) {
                        case "Standard":
                            dbMode = 1;
                            break;
                        case "User":
                            dbMode = 2;
                            break;
                        case "Both":
                            dbMode = 3;
                            break;
                        default:
                            dbMode = 1;
                            break;
                    }
                }
            }
        }

        // En el modo de DB de usuario se muestran los botones de borrar y renombrar
        // y se oculta el de seleccion; si no, se ocultan los botones que cambian la base de datos
        if (dbMode == 2) {
            // User mode shows delete, rename and btn_select and hides button_select; other modes
            // do the reverse. The posted CoordModelToggleRunner gets 0 or 1 and runs only after
            // onCreate returns and the message queue reaches it.
            setTextOrButtonText(ch.leica.sdk.R.id.title, getString(R.string.label_userandrecent));
            setViewVisibility(R.id.btn_select, View.VISIBLE);
            setViewVisibility(R.id.button_delete, View.VISIBLE);
            setViewVisibility(R.id.button_rename, View.VISIBLE);
            setViewVisibility(R.id.button_select, View.GONE);
            getWindow().getDecorView().post(new CoordModelToggleRunner(this, 0));
        } else {
            setViewVisibility(R.id.btn_select, View.INVISIBLE);
            setViewVisibility(R.id.button_delete, View.GONE);
            setViewVisibility(R.id.button_rename, View.GONE);
            setViewVisibility(R.id.button_select, View.VISIBLE);
            getWindow().getDecorView().post(new CoordModelToggleRunner(this, 1));
        }

        // The first load uses onDataLoaded, which wires the spinner and the text watcher. Later
        // reloads pass CoordModelRefreshRunner instead.
        loadData(onDataLoaded);
    }

    @Override
    protected void deleteRow(int i) {
        CoordSystemSettings deletedCS = coordSystems.get(i);
        // An empty uuid is passed when the entry's uuid is not valid, so deletion then goes by
        // key.
        String uuid = deletedCS.hasValidUuid() ? deletedCS.uuid : "";
        UserPelveBexStore.getInstance().deletePelveBex(deletedCS.key, uuid);
        saveSearchState();
        loadData(new CoordModelRefreshRunner(this));
    }

    @Override
    protected void deleteAll() {
        // NOP
    }

    @Override
    protected ArrayList<String> getRowValues(int i) {
        ArrayList<String> result = new ArrayList<String>();
        if (itemLayoutId == R.layout.coord_model_item_v5) {
            if (i >= 0 && i < getRowCount()) {
                CoordSystemSettings settings = coordSystems.get(i);
                double scaleFactor = settings.standardParallel1;
                String scaleFex = StringFormat.formatWithLocale(Locale.ENGLISH, "%.8f", scaleFactor);
                result.add("" + (i + 1));
                // A code without "epsg" in any letter case gets the source appended, so code "ABC"
                // with source "123" shows "ABC (EPSG:123)". An empty source adds nothing.
                if (!settings.code.toLowerCase().contains("epsg")) {
                    result.add(settings.code + (settings.source.isEmpty() ? "" : (" (EPSG:" + settings.source + ")")));
                } else {
                    result.add(settings.code);
                }
                result.add(settings.name);
                // Underscores in the description are shown as spaces.
                result.add(settings.description.replaceAll("_", " "));
                result.add(CoordSystemNames.getNameById(this, settings.projectType));
                result.add(scaleFex);
            } else {
                result.add("" + (i + 1));
                result.add("");
                result.add("");
                result.add("");
                result.add("");
                result.add("");
            }
        } else {
            // layout R.layout.coord_model_head_v4
            if (i >= 0 && i < getRowCount()) {
                CoordSystemSettings settings = coordSystems.get(i);
                result.add("" + (i + 1));
                result.add(settings.code);
                result.add(settings.description);
            } else {
                result.add("" + (i + 1));
                result.add("");
                result.add("");
            }
        }
        return result;
    }

    @Override
    protected int getRowCount() {
        return coordSystems.size();
    }

    @Override
    protected ArrayList<TextView> findRowTextViews(View view) {
        ArrayList<TextView> result = new ArrayList<TextView>();
        if (itemLayoutId == R.layout.coord_model_item_v5) {
            result.add((TextView) view.findViewById(R.id.tv_rs_index));
            result.add((TextView) view.findViewById(R.id.tv_rs_name));
            result.add((TextView) view.findViewById(R.id.tv_rs_country));
            result.add((TextView) view.findViewById(R.id.tv_rs_ellipsoid));
            result.add((TextView) view.findViewById(R.id.tv_rs_projection));
            result.add((TextView) view.findViewById(R.id.tv_rs_scalefactor));
        } else {
            // layout R.layout.coord_model_head_v4
            result.add((TextView) view.findViewById(R.id.serial_Number));
            result.add((TextView) view.findViewById(R.id.textView_Name));
            result.add((TextView) view.findViewById(R.id.textView_ellipsoid_name));
        }
        return result;
    }

    /** Open to the result handlers of this package, which redraw the list after a change. */
    @Override
    public void refresh() {
        super.refresh();
    }
}
