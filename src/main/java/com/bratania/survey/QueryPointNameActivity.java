/*
 * Asks the user for a point name and returns it to the caller through the launching intent.
 * onCreate reads the proposed name and the flag for existing names from extras, fills the text
 * field and registers the buttons. The step buttons rewrite the field from an IncrementingName
 * parsed from its trimmed text, and the last-name button takes a name from the project database.
 * OK and the keyboard's Done action both go through confirmPointName, which finishes only once the
 * name is non-empty and allowed. The flag read in onCreate is sent back with the name.
 */
package com.bratania.survey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import app.project.MainController;
import app.files.IncrementingName;
import app.files.SqliteHelper;
import app.survey.db.PointQueries;
import naming.NameGenerator;

public class QueryPointNameActivity extends GeoBaseActivity {

    /**
     * Read once in onCreate and echoed back in the result; false makes a name already in the
     * database be rejected.
     */
    private boolean allowExistingPointName;

    /**
     * Reuses the launching intent, so any other extras the caller sent come back with the result
     * next to the name and flag.
     */
    private void returnPointName(String pointName) {
        Intent intent = getIntent();
        intent.putExtra("str_point_name", pointName);
        intent.putExtra("bol_allowexistingptname", allowExistingPointName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns early and leaves the activity open when the trimmed name is empty or is taken while
     * the flag is false; only the remaining paths reach returnPointName.
     */
    private void confirmPointName() {
        final String pointName;
        EditText_new editText = (EditText_new) findViewById(R.id.editText_name);
        String pn = editText.getText().toString();
        if (pn == null) {
            pn = "";
        }
        // Trimming first means a name of only spaces counts as empty, and "  P1 " is checked and
        // returned as "P1".
        pointName = pn.trim();
        if (pointName.isEmpty()) {
            showToastResourceAutoLength(R.string.toast_enterpointname, 17, false, false);
            return;
        }
        if (PointQueries.hasPointNamed(MainController.getInstance().getDatabase(), pointName)) {
            if (!allowExistingPointName) {
                showToastResourceAutoLength(R.string.toast_pointnamealreadyused, 17, false, false);
                return;
            } else {
                // One listener serves both dialog buttons; -1 is DialogInterface.BUTTON_POSITIVE,
                // so only Yes returns the name, and No closes the dialog and leaves the screen
                // open for editing.
                DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        if (which == -1) {
                            returnPointName(pointName);
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.query_usepointnamealreadyused_title);
                builder.setMessage(R.string.query_usepointnamealreadyused_msg);

                builder.setPositiveButton(R.string.button_yes, dl);
                builder.setNegativeButton(R.string.button_no, dl);

                builder.show();
            }
        } else {
            returnPointName(pointName);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case  R.id.btn_lastnameplusone:
            {
                // Used when no database is open; otherwise the generator's result replaces it.
                String sln = "100";
                SqliteHelper dkb = MainController.getInstance().getDatabase();
                if (dkb != null) {
                    sln = NameGenerator.numberedName(dkb, "", true, 1);
                }
                EditText_new editText = (EditText_new) findViewById(R.id.editText_name);
                editText.setText(sln);
                Editable etext = editText.getText();
                // Moving the cursor to the end lets the user keep typing after the generated name;
                // every branch below repeats this after setText.
                Selection.setSelection(etext, etext.length());
            }
            break;
            case R.id.btn_namelessone:
            {
                EditText_new editText = (EditText_new) findViewById(R.id.editText_name);
                String pn = editText.getText().toString();
                if (pn == null) {
                    pn = "";
                }
                pn = pn.trim();
                IncrementingName pointNameBuilder = new IncrementingName();
                // The name is parsed from the trimmed text, changed by one step and written back,
                // so each press moves the current field value, not the value first shown.
                pointNameBuilder.parse(pn);
                pointNameBuilder.decrement();
                pn = pointNameBuilder.toString();
                editText.setText(pn);
                Editable etext = editText.getText();
                Selection.setSelection(etext, etext.length());
            }
            break;
            case R.id.btn_nameplusone:
            {
                EditText_new editText = (EditText_new) findViewById(R.id.editText_name);
                String pn = editText.getText().toString();
                if (pn == null) {
                    pn = "";
                }
                pn = pn.trim();
                IncrementingName pointNameBuilder = new IncrementingName();
                pointNameBuilder.parse(pn);
                pointNameBuilder.increment();
                pn = pointNameBuilder.toString();
                editText.setText(pn);
                Editable etext = editText.getText();
                Selection.setSelection(etext, etext.length());
            }
            break;
            case R.id.btn_namelessten:
            {
                EditText_new editText = (EditText_new) findViewById(R.id.editText_name);
                String pn = editText.getText().toString();
                if (pn == null) {
                    pn = "";
                }
                pn = pn.trim();
                IncrementingName pointNameBuilder = new IncrementingName();
                pointNameBuilder.parse(pn);
                // The loop runs for i = 1 through 10, so ten single decrements are made, matching
                // the incrementBy(10) used by the plus-ten button.
                for (int i = 1; i < 11; i++) {
                    pointNameBuilder.decrement();
                }
                pn = pointNameBuilder.toString();
                editText.setText(pn);
                Editable etext = editText.getText();
                Selection.setSelection(etext, etext.length());
            }
            break;
            case R.id.btn_nameplusten:
            {
                EditText_new editText = (EditText_new) findViewById(R.id.editText_name);
                String pn = editText.getText().toString();
                if (pn == null) {
                    pn = "";
                }
                pn = pn.trim();
                IncrementingName pointNameBuilder = new IncrementingName();
                pointNameBuilder.parse(pn);
                pointNameBuilder.incrementBy(10);
                pn = pointNameBuilder.toString();
                editText.setText(pn);
                Editable etext = editText.getText();
                Selection.setSelection(etext, etext.length());
            }
            break;
            case R.id.button_cancel:
            {
                // With no intent, the caller receives no name.
                setResult(RESULT_CANCELED);
                finish();
            }
            break;
            case R.id.button_ok:
            {
                confirmPointName();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String pn;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_query_point_name);

        Intent intent = getIntent();
        pn = intent.getStringExtra("str_point_name");
        // Defaults to false, so a caller that omits the extra gets duplicate names refused.
        allowExistingPointName = intent.getBooleanExtra("bol_allowexistingptname", false);

        boolean bol_makenext = intent.getBooleanExtra("makenext", false);

        if (pn == null) {
            pn = "";
        }
        // An empty name and a name with "makenext" set go through the same formatThreadSafe call;
        // otherwise the received name is shown unchanged.
        if (pn.isEmpty()) {
            pn = UnitUtils.formatThreadSafe(pn, 1);
        } else if (bol_makenext) {
            pn = UnitUtils.formatThreadSafe(pn, 1);
        }

        EditText_new editText = (EditText_new) findViewById(R.id.editText_name);
        editText.setText(pn);
        Editable ptext = editText.getText();
        Selection.setSelection(ptext, ptext.length());
        // Done on the soft keyboard runs the same check as OK; returning true consumes the action,
        // and other actions fall through to default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    confirmPointName();
                    return true;
                }
                return false;
            }
        });

        // Each of these seven ids is one of the cases handled in onClick.
        bindClickListener(R.id.button_ok);
        bindClickListener(R.id.button_cancel);
        bindClickListener(R.id.btn_lastnameplusone);
        bindClickListener(R.id.btn_namelessone);
        bindClickListener(R.id.btn_nameplusone);
        bindClickListener(R.id.btn_namelessten);
        bindClickListener(R.id.btn_nameplusten);
    }
}
