package com.bratania.cube;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.bratania.autoemail.AuthMailSender;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.v5.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.activity.AppHelper;
import app.activity.License;
import app.export3.SurveyExporter;
import app.serial2.SerialCodes;
import paths.PathKey;
import paths.PathManager;

/**
 * The first registration (written here from its helpers AuthV5ResultHandler, AuthV5RootPathHandler, AuthFinishRunnable
 * and AuthFinishRunnable2; SplashActivity shows it while the licence is not valid). Register sends the form as the
 * registration mail (AuthMailSender), whose answer (AuthV5ResultHandler) hands the same keys and values to the licence
 * server (StxSoftDeployAuthRequest); its answer is read as ActivationInfoActivity reads it. A granted licence is saved
 * and the keys file exported (AuthFinishRunnable); Later, or OK on a refusal, goes on unregistered (AuthFinishRunnable2).
 * GUESS: the form, the mail's addresses and text, the request codes; the first commit holds none of them.
 */
public class Bratania_CubeA_v5_AuthActivity extends GeoBaseActivity {
    /** The form's fields under the keys that the licence server and License.saveLicense read (as ActivationInfoActivity sends them). */
    static final String[] KEYS = {"PC", "SERIAL", "NAME", "SURNAME", "COMPANY", "ADDRESS1", "ADDRESS2", "COUNTRY", "EMAIL", "PHONE"};
    static final int[] FIELDS = {R.id.auth_pc, R.id.auth_serial, R.id.auth_name, R.id.auth_surname, R.id.auth_company,
            R.id.auth_address1, R.id.auth_address2, R.id.auth_country, R.id.auth_email, R.id.auth_phone};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_v5);
        findViewById(R.id.btn_auth_register).setOnClickListener(v -> register());
        findViewById(R.id.btn_auth_loadfile).setOnClickListener(v -> {
            // The keys file that Activation info exports (SurveyExporter.exportProject) fills the form.
            Intent pick = new Intent(this, BrowseForFileActivity.class);
            pick.putExtra("RootPath", PathManager.getInstance().getPath(PathKey.Folder_AppData));
            ArrayList<String> masks = new ArrayList<>();
            masks.add("*.txt");
            pick.putStringArrayListExtra("FileFormatList", masks);
            startTrackedActivity(pick, 3, new AuthV5RootPathHandler(this));
        });
        findViewById(R.id.btn_auth_later).setOnClickListener(v -> new AuthFinishRunnable2(this).run());
    }

    /** The device code is checked as Activation info checks it; the mail goes to the cube.smtp.* settings' server. */
    void register() {
        String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++)
            values[i] = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
        if (values[0].isEmpty()) {
            showToastResource(R.string.msg_missingpc, 0, false);
            return;
        } else if (!SerialCodes.isValidCode(License.getVersion(), values[0])) {
            showToastResource(R.string.msg_invalidpc, 0, false);
            return;
        } else if (!AppHelper.isNetworkConnected(this)) {
            showToastResource(R.string.auth_need_internet, 0, false);
            return;
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++)
            body.append(KEYS[i]).append('=').append(values[i]).append('\n');
        Intent mail = new Intent(this, AuthMailSender.class);
        mail.putExtra("{E3E3EC16-8D4E-4D22-A08E-496836AFF8FD}", values[8]);
        mail.putExtra("{1DFC01F4-303E-4936-8E33-FCABC11B2CC0}", values[2] + " " + values[3]);
        mail.putExtra("{028AE24C-9F0D-4F59-B3AC-C415F8EE0D35}", System.getProperty("cube.smtp.to", ""));
        mail.putExtra("{40C16CFC-4662-4BC1-B97A-32399C974F40}", getString(R.string.auth_mail_subject, values[0]));
        mail.putExtra("{3111F5C5-99C6-4307-96D4-85ED4380B1D2}", body.toString());
        mail.putExtra("{FDAF9472-1E46-45B3-AC85-7BFF0516FA0B}", System.getProperty("cube.smtp.user", ""));
        mail.putExtra("{12C3FB7D-7CB9-499A-87C3-B46F82E80F21}", System.getProperty("cube.smtp.password", ""));
        // The mail sender hands these back unchanged, for the licence server.
        mail.putExtra("{03CD878C-11B9-4681-B61C-D3D4D11D0167}", KEYS);
        mail.putExtra("{C521900E-13D4-4F2A-A0BC-0F5280F4E91B}", values);
        startTrackedActivity(mail, 1, new AuthV5ResultHandler(this));
    }

    /** Fills the form from a keys file (KEY=VALUE lines; the first device code is written as PC1). */
    static void fillFormFromFile(Bratania_CubeA_v5_AuthActivity activity, String rootPath) {
        Map<String, String> info = SurveyExporter.loadConfigFile(rootPath);
        for (int i = 0; i < KEYS.length; i++) {
            String value = info.get(i == 0 ? "PC1" : KEYS[i]);
            if (value != null)
                ((EditText) activity.findViewById(FIELDS[i])).setText(value);
        }
    }

    /**
     * As ActivationInfoActivity.onAuthResult: with no error and a first code the licence is saved, the keys file
     * exported and the screen closed; else the error is shown, and OK goes on unregistered (Cancel stays on the form).
     */
    static void handleRegistrationResult(Bratania_CubeA_v5_AuthActivity activity, String status, String err, String details,
            String[] keys, String[] values, String ac, String ac2, String ac3, String spc1, String spc2, String spc3) {
        if (details == null)
            details = "";
        if (!status.equalsIgnoreCase("fail") && err.isEmpty() && details.isEmpty() && !ac.isEmpty()) {
            License.saveLicense(activity, keys, values, ac, ac2, ac3, spc1, spc2, spc3);
            activity.showToastResource(R.string.auth_registrationdone, 0, false);
            String keysFile = new File(PathManager.getInstance().getPath(PathKey.Folder_AppData), "cube-a-keys-v" + License.getVersion() + ".txt").getPath();
            activity.getWindow().getDecorView().post(new AuthFinishRunnable(activity, keysFile));
        } else {
            Log.e("AUTH", err);
            DialogHelper.showConfirmText(activity, details.isEmpty() ? activity.getString(R.string.auth_registrationfailed)
                    : details.replace("*", ""), new AuthFinishRunnable2(activity));
        }
    }

    /** The licence server's answer (StxSoftDeployAuthRequest), read as ActivationInfoActivity reads it. */
    class DeployAuthResultHandler extends ActivityResultHandler {
        @Override
        public void dispatchResult(int resultCode, Intent data) {
            if (resultCode == RESULT_OK) {
                handleRegistrationResult(Bratania_CubeA_v5_AuthActivity.this, data.getStringExtra("info"), "", "",
                        data.getStringArrayExtra("{03CD878C-11B9-4681-B61C-D3D4D11D0167}"),
                        data.getStringArrayExtra("{C521900E-13D4-4F2A-A0BC-0F5280F4E91B}"), data.getStringExtra("ac"),
                        data.getStringExtra("ac2"), data.getStringExtra("ac3"), data.getStringExtra("spc1"),
                        data.getStringExtra("spc2"), data.getStringExtra("spc3"));
                return;
            }
            String err = data != null ? data.getStringExtra("{09CD542A-C42B-4F5B-B4C8-8C511837E16E}") : "";
            String details = data != null ? data.getStringExtra("{64408314-D213-48F1-81EE-B0089303F6D8}") : "";
            if (err == null || err.isEmpty())
                err = "Unknown error details";
            handleRegistrationResult(Bratania_CubeA_v5_AuthActivity.this, "fail", err, details, null, null, "", "", "", "", "", "");
        }
    }
}
