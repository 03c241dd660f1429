package com.bratania.cube;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.AppHelper;
import app.activity.License;
import app.export3.SurveyExporter;
import app.fileselect.FileSelectParams;
import app.fileselect.FileSelector;
import app.refs.GlobalObjRefsMgr;
import app.serial2.SerialCodes;
import app.tutorial.StringTrim;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.software.register.LicenseCodec;
import com.bratania.software.register.RegistrationChecker;
import com.bratania.software.register.StxSoftDeployAuthRequest;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.cubesp.CustomizationManager;

import paths.PathKey;
import paths.PathManager;

import text.StringFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows up to three activation slots, each with a code field, an info line and an action button,
 * and runs activation and deactivation requests through StxSoftDeployAuthRequest.
 * refreshActivations reloads stored licence info into authParams and repaints every slot; a slot
 * with both a stored code and a stored key is locked and lists its licensed modules. The slot
 * buttons and "deactivate all" call submitActivation, which validates input, builds parallel key
 * and value arrays and starts the request with request code 1. onActivityResult unpacks the reply
 * and passes it to onAuthResult, which saves the licence on success, shows a message, refreshes,
 * and shuts the app down when no slot remains active. A separate export button opens a file
 * selector to export a .txt file named from the licence type and version.
 */
public class ActivationInfoActivity extends GeoBaseActivity {
    /**
     * Licence info from License.loadInfo, replaced on every refresh; it may be null, which
     * getParam turns into empty values.
     */
    private Map<String, String> authParams;

    /**
     * The slot buttons read "Activate" for an empty slot and "Deactivate" for a locked one;
     * updatePcSlot sets the text.
     */
    @BindView(R.id.btn_pc1_action)
    Button btn_pc1_action;

    @BindView(R.id.btn_pc2_action)
    Button btn_pc2_action;

    @BindView(R.id.btn_pc3_action)
    Button btn_pc3_action;

    /**
     * Editable while the slot is empty and disabled once it holds an active code; submitActivation
     * uses that enabled state to tell new codes from active ones.
     */
    @BindView(R.id.editTextPC1)
    EditText_new editTextPC1;

    @BindView(R.id.editTextPC2)
    EditText_new editTextPC2;

    @BindView(R.id.editTextPC3)
    EditText_new editTextPC3;

    @BindView(R.id.tv_pc1_info)
    TextView tv_pc1_info;

    @BindView(R.id.tv_pc2_info)
    TextView tv_pc2_info;

    @BindView(R.id.tv_pc3_info)
    TextView tv_pc3_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_info);
        ButterKnife.bind(this, getWindow().getDecorView());
        refreshActivations();
    }

    @OnClick
    void OnBtnBackClicked() {
        // 0 is Activity.RESULT_CANCELED.
        setResult(0);
        finish();
    }

    @OnClick
    void OnBtnCloseClicked() {
        OnBtnBackClicked();
    }

    @OnClick
    void OnBtnPC1ActionClicked() {
        // Slot indices 0 to 2 map to PC1 to PC3; -1 is reserved for deactivating all slots.
        submitActivation(0);
    }

    @OnClick
    void OnBtnPC2ActionClicked() {
        submitActivation(1);
    }

    @OnClick
    void OnBtnPC3ActionClicked() {
        submitActivation(2);
    }

    @OnClick
    void OnBtnDeactivateAllClicked() {
        // The second Runnable is the cancel action and does nothing, so cancelling leaves every
        // slot as it is.
        DialogHelper.showConfirmWithCancel(this, R.string.msg_confirmdeactivateall, new Runnable() {
            @Override
            public void run() {
                ActivationInfoActivity.this.submitActivation(-1);
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @OnClick
    void OnBtnExportClicked() {
        String fileName;
        // Runs when the file selector reports OK; it removes the FileSelectParams stored under
        // that name and exports only when a non-empty root path came back.
        ActivityResultHandler activityResultHandler = new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                FileSelectParams fsp = (FileSelectParams) GlobalObjRefsMgr.requireInstance().take("FileSelectParams");
                if (fsp != null && fsp.rootPath != null && !fsp.rootPath.isEmpty()) {
                    SurveyExporter.exportProject(ActivationInfoActivity.this, fsp.rootPath, fsp.shareOptionValue, false);
                }
            }
        };
        // Here isExpired is tested before isTrial, so when both hold the file is named as the
        // cube-sp variant.
        if (License.isExpired()) {
            fileName = "cube-sp-keys-v%d";
        } else if (License.isTrial()) {
            fileName = "cube-connector-keys-v%d";
        } else {
            fileName = "cube-a-keys-v%d";
        }
        // Example: a licence version of 5 on a full licence gives the default name
        // "cube-a-keys-v5".
        String fileName3 = StringFormat.formatWithLocale(Locale.ENGLISH, fileName, License.getVersion());
        PathManager sh = PathManager.getInstance();
        String orgNativePath = sh.getPath(PathKey.Folder_AppData);
        String docRootPath = orgNativePath;
        FileSelector fileSelector = FileSelector.getInstance();
        FileSelectParams params = new FileSelectParams();
        // A fresh FileSelectParams may have null lists, so each one is created before anything is
        // added.
        if (params.fileFormats == null) {
            params.fileFormats = new ArrayList<>(4);
        }
        params.fileFormats.add("*.txt");
        if (params.defaultPaths == null) {
            params.defaultPaths = new ArrayList<>(4);
        }
        params.defaultPaths.add("text/plain".toLowerCase());
        params.showShareOption = true;
        params.rootPath = docRootPath;
        params.defaultFileName = fileName3;
        params.inputNameEnabled = true;
        // Request code 2 differs from the auth request's 1, so onActivityResult here ignores it;
        // the result arrives through resultListener instead.
        params.requestCode = 2;
        params.resultListener = activityResultHandler;
        fileSelector.show(this, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the request code used in submitActivation, and -1 is Activity.RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == -1) {
                // Read under the same extra names that submitActivation used to send the attribute
                // arrays.
                String[] attrKeys = data.getStringArrayExtra("{03CD878C-11B9-4681-B61C-D3D4D11D0167}");
                String[] attrValues = data.getStringArrayExtra("{C521900E-13D4-4F2A-A0BC-0F5280F4E91B}");
                String lnc = data.getStringExtra("ac");
                // Missing extras become "" so onAuthResult can call isEmpty and equalsIgnoreCase
                // on every key string without null checks.
                if (lnc == null) {
                    lnc = "";
                }
                String lnc2 = lnc;
                String lnc3 = data.getStringExtra("ac2");
                if (lnc3 == null) {
                    lnc3 = "";
                }
                String lnc22 = lnc3;
                String lnc4 = data.getStringExtra("ac3");
                if (lnc4 == null) {
                    lnc4 = "";
                }
                String ac32 = lnc4;
                String slnc = data.getStringExtra("spc1");
                if (slnc == null) {
                    slnc = "";
                }
                String slnc2 = data.getStringExtra("spc2");
                if (slnc2 == null) {
                    slnc2 = "";
                }
                String slnc3 = data.getStringExtra("spc3");
                if (slnc3 == null) {
                    slnc3 = "";
                }
                // This call passes empty error strings, but onAuthResult still treats an empty
                // "ac" as a failed registration.
                onAuthResult("", "", attrKeys, attrValues, lnc2, lnc22, ac32, slnc, slnc2, slnc3);
                return;
            }
            // On a non-OK result, data can be null (for example when the request screen is backed
            // out of), and either extra can also be missing.
            String errCode = data != null ? data.getStringExtra("{09CD542A-C42B-4F5B-B4C8-8C511837E16E}") : "";
            String errDesc = data != null ? data.getStringExtra("{64408314-D213-48F1-81EE-B0089303F6D8}") : "";
            // The fallback keeps the error text non-empty so onAuthResult always takes its failure
            // branch here.
            if (errCode == null || errCode.isEmpty()) {
                errCode = "Unknown error details";
            }
            onAuthResult(errCode, errDesc, null, null, "", "", "", "", "", "");
        }
    }

    /**
     * For a single slot, every non-empty code is sent; for -1, only locked (disabled) slots, which
     * are the active ones. Example: PC1 locked "A", PC2 typed "B", PC3 empty. With index 1,
     * activations is [A, B], currentPC is "B", and the request goes out as a new activation. With
     * index -1, activations is [A], isEnabled stays false, and i is -1.
     */
    private void submitActivation(int index) {
        int i;
        List<String> activations = new ArrayList<>(3);
        String pc1 = getTextOrDefault(this.editTextPC1, "");
        if (!pc1.isEmpty()) {
            if (index >= 0) {
                activations.add(pc1);
            } else if (!this.editTextPC1.isEnabled()) {
                activations.add(pc1);
            }
        }
        String pc2 = getTextOrDefault(this.editTextPC2, "");
        if (!pc2.isEmpty()) {
            if (index >= 0) {
                activations.add(pc2);
            } else if (!this.editTextPC2.isEnabled()) {
                activations.add(pc2);
            }
        }
        String pc3 = getTextOrDefault(this.editTextPC3, "");
        if (!pc3.isEmpty()) {
            if (index >= 0) {
                activations.add(pc3);
            } else if (!this.editTextPC3.isEnabled()) {
                activations.add(pc3);
            }
        }
        // With no code to send, for example "deactivate all" while every slot is editable, the
        // request is not started.
        if (activations.isEmpty()) {
            showToastResource(R.string.msg_missingpc, 0, false);
            return;
        }
        String currentPC = "";
        boolean isEnabled = false;
        switch (index) {
            case 0:
                currentPC = getTextOrDefault(this.editTextPC1, "");
                isEnabled = this.editTextPC1.isEnabled();
                break;
            case 1:
                currentPC = getTextOrDefault(this.editTextPC2, "");
                isEnabled = this.editTextPC2.isEnabled();
                break;
            case 2:
                currentPC = getTextOrDefault(this.editTextPC3, "");
                isEnabled = this.editTextPC3.isEnabled();
                break;
            case -1:
                break;
            default:
                // Any index other than 0, 1, 2 or -1 is treated as a new activation with no
                // current code.
                isEnabled = true;
                break;
        }
        if (index >= 0) {
            // Only a single-slot request is validated, and the code is checked against the current
            // licence version.
            if (currentPC.isEmpty()) {
                showToastResource(R.string.msg_missingpc, 0, false);
                return;
            } else if (!SerialCodes.isValidCode(License.getVersion(), currentPC)) {
                showToastResource(R.string.msg_invalidpc, 0, false);
                return;
            } else {
                // i is the position within the compacted list, not the slot index; for example,
                // with PC1 empty and PC2 "B", activations is [B] and i is 0. indexOf returns the
                // first match, so duplicate codes resolve to the earliest one.
                i = activations.indexOf(currentPC);
            }
        } else {
            i = index;
        }
        // The network check comes after input validation, so input errors are reported even when
        // offline.
        if (!AppHelper.isNetworkConnected(this)) {
            showToastResource(R.string.auth_need_internet, 0, false);
            return;
        }
        List<String> attrKeys = new ArrayList<>(16);
        List<String> attrValues = new ArrayList<>(16);
        attrKeys.add("PC");
        // PC, PC2 and PC3 are filled from the compacted list, so a code in slot 3 is sent as PC
        // when slots 1 and 2 are empty; any unused entry is "".
        attrValues.add(activations.size() > 0 ? activations.get(0) : "");
        attrKeys.add("PC2");
        attrValues.add(activations.size() > 1 ? activations.get(1) : "");
        attrKeys.add("PC3");
        attrValues.add(activations.size() > 2 ? activations.get(2) : "");
        attrKeys.add("NAME");
        // The remaining attributes are copied from the stored licence info, and an absent value is
        // sent as "".
        attrValues.add(getParam(this.authParams, "NAME"));
        attrKeys.add("SURNAME");
        attrValues.add(getParam(this.authParams, "SURNAME"));
        attrKeys.add("COMPANY");
        attrValues.add(getParam(this.authParams, "COMPANY"));
        attrKeys.add("ADDRESS1");
        attrValues.add(getParam(this.authParams, "ADDRESS1"));
        attrKeys.add("ADDRESS2");
        attrValues.add(getParam(this.authParams, "ADDRESS2"));
        attrKeys.add("COUNTRY");
        attrValues.add(getParam(this.authParams, "COUNTRY"));
        attrKeys.add("EMAIL");
        attrValues.add(getParam(this.authParams, "EMAIL"));
        attrKeys.add("PHONE");
        attrValues.add(getParam(this.authParams, "PHONE"));
        attrKeys.add("SERIAL");
        attrValues.add(getParam(this.authParams, "SERIAL"));
        String[] mKeys = new String[attrKeys.size()];
        attrKeys.toArray(mKeys);
        String[] mValues = new String[attrValues.size()];
        attrValues.toArray(mValues);
        Intent intent = new Intent(this, StxSoftDeployAuthRequest.class);
        intent.putExtra("{03CD878C-11B9-4681-B61C-D3D4D11D0167}", mKeys);
        intent.putExtra("{C521900E-13D4-4F2A-A0BC-0F5280F4E91B}", mValues);
        // A new code sends mode 1; an active slot sends mode 99 with its 1-based position, so
        // position 0 is sent as 1, while "deactivate all" sends 99 in both extras.
        if (isEnabled) {
            intent.putExtra("{94DB8B3F-C9BE-4ECF-8BBB-DBB4E9D1620B}", 1);
        } else {
            intent.putExtra("{94DB8B3F-C9BE-4ECF-8BBB-DBB4E9D1620B}", 99);
            if (i >= 0) {
                intent.putExtra("{11C948F0-97A4-4E83-8D68-3A479E387443}", i + 1);
            } else {
                intent.putExtra("{11C948F0-97A4-4E83-8D68-3A479E387443}", 99);
            }
        }
        // Request code 1 routes the reply to onActivityResult.
        startActivityForResult(intent, 1);
    }

    private String getParam(Map<String, String> params, String attr) {
        // A null map and a missing key both give "", so callers never receive null.
        String value = params != null ? params.get(attr) : "";
        if (value != null) {
            return value;
        }
        return "";
    }

    /**
     * Success requires an empty error, empty details and a non-empty first key; an empty lnc1
     * replaces the error with the registration-failed text, so that case always fails.
     * isUnregister is set when any returned key equals "**UNREGISTERED**" (any case), and it only
     * picks between the registration and unregistration messages.
     */
    private void onAuthResult(String strError, String strErrorDetails, String[] keys, String[] values, String lnc1, String lnc2, String lnc3, String slnc1, String slnc2, String slnc3) {
        if (strErrorDetails == null) {
            strErrorDetails = "";
        }
        String strErrorEnglish = strError;
        if (lnc1.isEmpty()) {
            strErrorEnglish = getString(R.string.auth_registrationfailed);
        }
        boolean isUnregister = lnc1.equalsIgnoreCase("**UNREGISTERED**") || lnc2.equalsIgnoreCase("**UNREGISTERED**") || lnc3.equalsIgnoreCase("**UNREGISTERED**");
        if (strErrorEnglish.isEmpty() && strErrorDetails.isEmpty() && !lnc1.isEmpty()) {
            // The licence is saved before refreshActivations runs below, so the slots repaint from
            // the newly stored values.
            License.saveLicense(this, keys, values, lnc1, lnc2, lnc3, slnc1, slnc2, slnc3);
            String infoString = getString(isUnregister ? R.string.auth_unregistrationdone : R.string.auth_registrationdone);
            showToastText(infoString, true);
            SurveyNotifier.postDelayedIfEnabled(1, 200, infoString);
        } else {
            Log.e("AUTH", strErrorEnglish);
            if (strErrorEnglish.equalsIgnoreCase("**DISABLED**")) {
                String errString = getString(isUnregister ? R.string.auth_unregistrationfailed : R.string.auth_registrationfailed);
                if (!strErrorDetails.isEmpty()) {
                    // Error details replace the generic message, with every '*' removed; for
                    // example "*Code blocked*" becomes "Code blocked".
                    errString = strErrorDetails.replace("*", "");
                }
                showToastText(errString, true);
                SurveyNotifier.postDelayedIfEnabled(1, 200, errString);
            } else {
                String errString2 = getString(isUnregister ? R.string.auth_unregistrationfailed : R.string.auth_registrationfailed);
                if (!strErrorDetails.isEmpty()) {
                    errString2 = strErrorDetails.replace("*", "");
                }
                showToastText(errString2, true);
                SurveyNotifier.postDelayedIfEnabled(1, 200, errString2);
            }
        }
        // The refresh runs on success and failure alike; its result is the number of active slots,
        // so 0 means none remain.
        int refreshResult = refreshActivations();
        if (refreshResult == 0) {
            setResult(0);
            finish();
            GeoBaseActivity mainActivity = AppHelper.getMainActivity();
            if (mainActivity != null) {
                Intent intent2 = AppHelper.getMainIntent(AppHelper.getAppContext());
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so activities above the main one are
                // cleared when it receives the EXIT extra.
                intent2.setFlags(67108864);
                intent2.putExtra("EXIT", true);
                mainActivity.startActivity(intent2);
                return;
            }
            // When no main activity is registered, the process is ended directly.
            System.exit(0);
        }
    }

    private int refreshActivations() {
        this.authParams = License.loadInfo(this);
        // Each updatePcSlot returns 1 for an active slot and 0 for an empty one, so the sum ranges
        // from 0 to 3.
        return updatePcSlot(0) + updatePcSlot(1) + updatePcSlot(2);
    }

    /**
     * Slots 0, 1 and 2 read the stored pairs PC/ac, PC2/ac2 and PC3/ac3; any other index falls
     * back to slot 0. A slot is empty, editable and labelled "Activate" unless both the code (with
     * spaces removed) and the key are present.
     */
    private int updatePcSlot(int index) {
        EditText pcEdit;
        TextView pcText;
        String pcStr;
        String lncStr;
        Button btnPcAction;
        String statusInfo = getParam(this.authParams, "SERIAL");
        EditText pcEdit2 = this.editTextPC1;
        TextView pcText2 = this.tv_pc1_info;
        Button btnPcAction2 = this.btn_pc1_action;
        switch (index) {
            case 0:
                pcEdit = pcEdit2;
                pcText = pcText2;
                pcStr = "PC";
                lncStr = "ac";
                btnPcAction = btnPcAction2;
                break;
            case 1:
                pcEdit = this.editTextPC2;
                pcText = this.tv_pc2_info;
                pcStr = "PC2";
                lncStr = "ac2";
                btnPcAction = this.btn_pc2_action;
                break;
            case 2:
                pcEdit = this.editTextPC3;
                pcText = this.tv_pc3_info;
                pcStr = "PC3";
                lncStr = "ac3";
                btnPcAction = this.btn_pc3_action;
                break;
            default:
                pcEdit = this.editTextPC1;
                pcText = this.tv_pc1_info;
                pcStr = "PC";
                lncStr = "ac";
                btnPcAction = this.btn_pc1_action;
                break;
        }
        String pc = getParam(this.authParams, pcStr).replace(" ", "");
        String lnc = getParam(this.authParams, lncStr);
        if (pc.isEmpty() || lnc.isEmpty()) {
            pcEdit.setText(R.string.empty_string);
            pcEdit.setEnabled(true);
            pcText.setText(R.string.reginfo_empty);
            btnPcAction.setText(R.string.btn_activate);
            return 0;
        }
        pcEdit.setText(pc);
        pcEdit.setEnabled(false);
        int version = License.getLicenseCode();
        String infoRetrieved = "";
        LicenseCodec.StatusFlags statusFlags = new LicenseCodec.StatusFlags();
        Date[] expiryDate = new Date[1];
        // The status flags are filled through the out parameter and used for the module list
        // below.
        RegistrationChecker.checkRegistration(version, statusInfo, pc, lnc, statusFlags, expiryDate);
        // On an expired licence, the second slot shows the customisation display code instead of
        // the module list; the list is only built when that code is empty.
        if (License.isExpired() && index == 1) {
            infoRetrieved = CustomizationManager.getInstance().getDisplayCode();
        }
        if (infoRetrieved.isEmpty()) {
            // List the licensed modules from the status flag bits
            if ((statusFlags.type & 1) == 1) {
                infoRetrieved = infoRetrieved + getString(R.string.reginfo_gps) + "/";
            }
            if ((statusFlags.type & 2) == 2) {
                infoRetrieved = infoRetrieved + getString(R.string.reginfo_ts) + "/";
            }
            if ((statusFlags.type & 4) == 4) {
                infoRetrieved = infoRetrieved + getString(R.string.reginfo_gis) + "/";
            }
            if ((statusFlags.type & 8) == 8) {
                infoRetrieved = infoRetrieved + getString(R.string.reginfo_sp) + "/";
            }
            // Example: type 5 (bits 1 and 4 set) builds the gps label, "/", the gis label and "/"
            // before this trim. A type of 0 leaves the info line empty.
            if (infoRetrieved.endsWith("/")) {
                infoRetrieved = StringTrim.trim(infoRetrieved, 1, 0);
            }
        }
        pcText.setText(infoRetrieved);
        btnPcAction.setText(R.string.btn_deactivate);
        return 1;
    }
}
