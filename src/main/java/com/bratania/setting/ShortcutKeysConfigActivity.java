/*
 * Lets the user assign hardware keys to twelve point-collection actions and saves them to
 * SystemConfig. onCreate loads each stored key code into an int field and shows its label from
 * keyCodeToLabel. A click on a row opens TemplateListDialog with that row's id, and onItemSelected
 * either sets a fixed code (-1, 24 or 25) or sets the field to 0, which marks the row as waiting.
 * While a row waits, onKeyDown captures the next acceptable, unused key press into the first
 * waiting row in a fixed order. OK writes every non-zero field to SystemConfig and saves; Back and
 * Cancel discard changes.
 */
package com.bratania.setting;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;

import gnss.receiver.ReceiverBase;

import app.activity.TemplateListDialog;
import app.gnss2.LevelSensorType;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class ShortcutKeysConfigActivity extends GeoBaseActivity implements TemplateListDialog.OnTemplateItemListener {
    /**
     * Each key field holds -1 for the entry shown as keyNames[0], 0 while its row waits for a key
     * press, or an Android key code; onCreate replaces the -1 start values with the stored
     * settings.
     */
    private int collectPointKey = -1;
    private int landformPointKey = -1;
    private int controlPointKey = -1;
    private int quickPointKey = -1;
    private int continuumPointKey = -1;
    private int houseCornerPointKey = -1;

    private int farthestPointKey = -1;
    private int latestPointKey = -1;
    private int surveyPointKey = -1;
    private int lastPointKey = -1;
    private int nextPointKey = -1;

    private int tiltPointKey = -1;
    /**
     * Labels from R.array.keyset. Entries 0 to 2 name the codes -1, 24 and 25, and in the same
     * order they are the first three dialog choices, so an index here lines up with the which
     * index in onItemSelected.
     */
    private String[] keyNames;

    /**
     * Returns 119 when the framework passes a key code of 0 but the event itself is an ACTION_DOWN
     * reporting 119; otherwise it returns keyCode unchanged. For example, (0, down event with code
     * 119) gives 119, while (0, null) gives 0. onKeyDown calls it first so that key can still be
     * captured.
     */
    public static int normalizeKeyCode(int keyCode, KeyEvent event) {
        if (keyCode == 0 && event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == 119) {
            return 119;
        }
        return keyCode;
    }

    /**
     * Shows every keyNames entry as a choice. keyId is carried in the dialog arguments and matches
     * the curId values that onItemSelected dispatches on: -99 for the collect-point row and 1 to
     * 11 for the others.
     */
    private void showKeySelector(int keyId) {
        // The copy keeps keyNames order, so choice index i is the text of keyNames[i].
        ArrayList<String> keyList = new ArrayList<>();
        for (int i = 0; i < keyNames.length; i++) {
            keyList.add(keyNames[i]);
        }

        TemplateListDialog keySelectDlg = new TemplateListDialog();
        Bundle args = new Bundle();
        args.putSerializable("MultipleTemplateListData", keyList);
        args.putInt("MultipleTemplateIdentifier", keyId);
        keySelectDlg.setArguments(args);
        keySelectDlg.show(getSupportFragmentManager(), "Dialog");
    }

    @OnClick({ R.id.edittext_CollectPoint })
    void On_edittext_CollectPoint_Clicked() {
        // -99 rather than 0 identifies this row; the other row handlers use 1 to 11 in the same
        // order as the branches of onItemSelected.
        showKeySelector(-99);
    }

    @OnClick({ R.id.edittext_LandformPoint })
    void On_edittext_LandformPoint_Clicked() {
        showKeySelector(1);
    }

    @OnClick({ R.id.edittext_ControlPoint })
    void On_edittext_ControlPoint_Clicked() {
        showKeySelector(2);
    }

    @OnClick({ R.id.edittext_QuickPoint })
    void On_edittext_QuickPoint_Clicked() {
        showKeySelector(3);
    }

    @OnClick({ R.id.edittext_ContinuumPoint })
    void On_edittext_ContinuumPoint_Clicked() {
        showKeySelector(4);
    }

    @OnClick({ R.id.edittext_HouseCornerPoint })
    void On_Onedittext_HouseCornerPoint_Clicked() {
        showKeySelector(5);
    }

    @OnClick({ R.id.edittext_farthest_point })
    void On_edittext_farthest_point_Clicked() {
        showKeySelector(6);
    }

    @OnClick({ R.id.edittext_latest_point })
    void On_edittext_latest_point_Clicked() {
        showKeySelector(7);
    }

    @OnClick({ R.id.edittext_survey_point })
    void On_edittext_survey_point_Clicked() {
        showKeySelector(8);
    }

    @OnClick({ R.id.edittext_last_point })
    void On_edittext_last_point_Clicked() {
        showKeySelector(9);
    }

    @OnClick({ R.id.edittext_next_point })
    void On_edittext_next_point_Clicked() {
        showKeySelector(10);
    }

    @OnClick({ R.id.edittext_TiltPoint })
    void On_edittext_TiltPoint_Clicked() {
        showKeySelector(11);
    }

    /**
     * Turns a dialog choice into a key code for the row named by curId: choice 0 gives -1, 1 gives
     * 24, 2 gives 25, and any later choice gives 0. For a non-zero code the row shows the chosen
     * entry's text. For 0 it shows the string_input_keycode prompt and the field becomes 0, so the
     * next acceptable key press in onKeyDown fills it. For example, picking choice 5 on the
     * control-point row (curId 2) sets controlPointKey to 0 and shows the prompt. An unknown curId
     * changes nothing.
     */
    @Override
    public void onItemSelected(int curId, int which, ArrayList<String> templateData) {
        int newKeyCode = 0;

        // Only the first three choices carry a fixed code; 24 and 25 are the values of
        // KeyEvent.KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN, which onKeyDown also accepts.
        if (0 == which) {
            newKeyCode = -1;
        } else if (1 == which) {
            newKeyCode = 24;
        } else if (2 == which) {
            newKeyCode = 25;
        }

        if (-99 == curId) {    // 采点键
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_CollectPoint, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_CollectPoint, templateData.get(which));
            }
            // The field, not the shown text, is what OnBtnOkClicked saves and what onKeyDown tests
            // for 0.
            collectPointKey = newKeyCode;
        } else if (1 == curId) {    // 地形采点键
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_LandformPoint, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_LandformPoint, templateData.get(which));
            }
            landformPointKey = newKeyCode;
        } else if (2 == curId) {    // 控制点键
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_ControlPoint, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_ControlPoint, templateData.get(which));
            }
            controlPointKey = newKeyCode;
        } else if (3 == curId) {    // 快速采点
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_QuickPoint, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_QuickPoint, templateData.get(which));
            }
            quickPointKey = newKeyCode;
        } else if (4 == curId) {    // 连续采点
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_ContinuumPoint, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_ContinuumPoint, templateData.get(which));
            }
            continuumPointKey = newKeyCode;
        } else if (5 == curId) {    // 房角点采集
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_HouseCornerPoint, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_HouseCornerPoint, templateData.get(which));
            }
            houseCornerPointKey = newKeyCode;
        } else if (6 == curId) {
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_farthest_point, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_farthest_point, templateData.get(which));
            }
            farthestPointKey = newKeyCode;

        } else if (7 == curId) {
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_latest_point, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_latest_point, templateData.get(which));
            }
            latestPointKey = newKeyCode;
        } else if (8 == curId) {
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_survey_point, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_survey_point, templateData.get(which));
            }
            surveyPointKey = newKeyCode;
        } else if (9 == curId) {
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_last_point, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_last_point, templateData.get(which));
            }
            lastPointKey = newKeyCode;
        } else if (10 == curId) {
            if (0 == newKeyCode) {
                setTextOrButtonText(R.id.edittext_next_point, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_next_point, templateData.get(which));
            }
            nextPointKey = newKeyCode;
        } else if (11 == curId) {
            if (newKeyCode == 0) {
                setTextOrButtonText(R.id.edittext_TiltPoint, this.getString(R.string.string_input_keycode));
            } else {
                setTextOrButtonText(R.id.edittext_TiltPoint, templateData.get(which));
            }
            tiltPointKey = newKeyCode;
        }
    }

    @OnClick
    void OnBtnBackClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Saves each row whose field is non-zero. A row still waiting for a key press (0) leaves its
     * stored SystemConfig value untouched, while -1 is saved as a real choice. save(true) runs
     * once after all setters, then the activity finishes with RESULT_OK. For example, with
     * collectPointKey 32 and controlPointKey 0, only the collect-point setting changes.
     */
    @OnClick(R.id.button_ok)
    @Optional
    void OnBtnOkClicked() {
        if (0 != collectPointKey) {
            SystemConfig.getInstance().setKeyCodeCollectPoint(collectPointKey);
        }

        if (0 != landformPointKey) {
            SystemConfig.getInstance().setKeyCodeLandformPoint(landformPointKey);
        }

        if (0 != controlPointKey) {
            SystemConfig.getInstance().setKeyCodeControlPoint(controlPointKey);
        }

        if (0 != quickPointKey) {
            SystemConfig.getInstance().setKeyCodeQuickPoint(quickPointKey);
        }

        if (0 != continuumPointKey) {
            SystemConfig.getInstance().setKeyCodeContinuumPoint(continuumPointKey);
        }

        if (0 != houseCornerPointKey) {
            SystemConfig.getInstance().setKeyCodeHouseCornerPoint(houseCornerPointKey);
        }

        if (0 != farthestPointKey) {
            SystemConfig.getInstance().setKeyCodeFarthestPoint(farthestPointKey);
        }

        if (0 != latestPointKey) {
            SystemConfig.getInstance().setKeyCodeLatestPoint(latestPointKey);
        }

        // The survey-point field is stored through setKeyCodeSurveyLibrary, the same setting
        // onCreate reads with getKeyCodeSurveyLibrary.
        if (0 != surveyPointKey) {
            SystemConfig.getInstance().setKeyCodeSurveyLibrary(surveyPointKey);
        }

        if (0 != lastPointKey) {
            SystemConfig.getInstance().setKeyCodeLastPoint(lastPointKey);
        }

        if (0 != nextPointKey) {
            SystemConfig.getInstance().setKeyCodeNextPoint(nextPointKey);
        }

        // The tilt key is saved whether or not onCreate hid its row.
        if (0 != tiltPointKey) {
            SystemConfig.getInstance().setKeyCodeTiltPoint(tiltPointKey);
        }

        SystemConfig.getInstance().save(true);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Like Back, nothing is written to SystemConfig.
     */
    @OnClick(R.id.button_cancel)
    @Optional
    void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Builds the text shown for a key code, tested in this order: -1, 24 and 25 use
     * keyNames[0..2]; 7 to 16 become digits 0 to 9; 29 to 54 become letters A to Z; 131 to 136
     * become F1 to F6; 264 uses mask_key_stemmain; 265 to 267 format mask_key_stemx with 1 to 3;
     * 0x77 (119) uses mask_key_fn; anything else is the number in parentheses. For example, 12
     * gives "5", 32 gives "D", 133 gives "F3" and 0 gives "(0)". onKeyDown compares these strings
     * to detect a key in use, so codes sharing a label count as the same key.
     */
    private String keyCodeToLabel(int keyCode) {
        String text = "";
        if (-1 == keyCode) text = keyNames[0];
        else if (24 == keyCode) text = keyNames[1];
        else if (25 == keyCode) text = keyNames[2];
        else if ((keyCode >= 7) && (keyCode <= 16)) text = String.valueOf(keyCode - 7);
        else if ((keyCode >= 29) && (keyCode <= 54)) text = StringFormat.formatWithLocale(Locale.ENGLISH, "%c", keyCode - 29 + 'A');
        else if ((keyCode >= 131) && (keyCode <= 136)) text = StringFormat.formatWithLocale(Locale.ENGLISH, "F%d", keyCode - 131 + 1);
        else if ((keyCode >= 264) && (keyCode <= 267)) {
            if (264 == keyCode) text = getString(R.string.mask_key_stemmain);
            else
            {
                // The format receives the 1-based stem index, so 266 formats it with 2.
                String str = getString(R.string.mask_key_stemx);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    text = StringFormat.formatWithLocale(Locale.ENGLISH, str, keyCode - 265 + 1);
                } else {
                    text = StringFormat.formatWithLocale(Locale.ENGLISH, str, keyCode - 265 + 1);
                }
            }
        }
        else if (keyCode == 0x77) text = getString(R.string.mask_key_fn);
        else text = StringFormat.formatWithLocale(Locale.ENGLISH, "(%d)", keyCode);

        return text;
    }

    /**
     * Order matters here. The layout is set before ButterKnife.bind so the bound views exist, and
     * keyNames is loaded before the first keyCodeToLabel call, which indexes it for -1, 24 and 25.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_keyshortcuts);
        ButterKnife.bind(this, getWindow().getDecorView());

        SystemConfig settings = SystemConfig.getInstance();

        keyNames = getResources().getStringArray(R.array.keyset);

        // Each row's field and label are loaded together, so the shown text matches the field that
        // OK saves and that onKeyDown's duplicate check reads back through the views.
        collectPointKey = settings.getKeyCodeCollectPoint();
        setTextOrButtonText(R.id.edittext_CollectPoint, keyCodeToLabel(collectPointKey));
        landformPointKey = settings.getKeyCodeLandformPoint();
        setTextOrButtonText(R.id.edittext_LandformPoint, keyCodeToLabel(landformPointKey));
        controlPointKey = settings.getKeyCodeControlPoint();
        setTextOrButtonText(R.id.edittext_ControlPoint, keyCodeToLabel(controlPointKey));
        quickPointKey = settings.getKeyCodeQuickPoint();
        setTextOrButtonText(R.id.edittext_QuickPoint, keyCodeToLabel(quickPointKey));
        continuumPointKey = settings.getKeyCodeContinuumPoint();
        setTextOrButtonText(R.id.edittext_ContinuumPoint, keyCodeToLabel(continuumPointKey));
        houseCornerPointKey = settings.getKeyCodeHouseCornerPoint();
        setTextOrButtonText(R.id.edittext_HouseCornerPoint, keyCodeToLabel(houseCornerPointKey));

        tiltPointKey = settings.getKeyCodeTiltPoint();
        setTextOrButtonText(R.id.edittext_TiltPoint, keyCodeToLabel(tiltPointKey));

        farthestPointKey = settings.getKeyCodeFarthestPoint();
        setTextOrButtonText(R.id.edittext_farthest_point, keyCodeToLabel(farthestPointKey));

        latestPointKey = settings.getKeyCodeLatestPoint();
        setTextOrButtonText(R.id.edittext_latest_point, keyCodeToLabel(latestPointKey));

        lastPointKey = settings.getKeyCodeLastPoint();
        setTextOrButtonText(R.id.edittext_last_point, keyCodeToLabel(lastPointKey));

        nextPointKey = settings.getKeyCodeNextPoint();
        setTextOrButtonText(R.id.edittext_next_point, keyCodeToLabel(nextPointKey));

        surveyPointKey = settings.getKeyCodeSurveyLibrary();
        setTextOrButtonText(R.id.edittext_survey_point, keyCodeToLabel(surveyPointKey));

        // The tilt row is hidden when the receiver reports no level sensor; its field is still
        // loaded and later saved.
        if (ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.None) {
            setViewVisibility(R.id.LinearLayout_TiltPoint, Button.GONE);
        } else {
            setViewVisibility(R.id.LinearLayout_TiltPoint, Button.VISIBLE);
        }
    }

    
    /**
     * Captures a key press for the first row whose field is 0, checked in the order collect,
     * landform, control, quick, continuum, house corner, farthest, latest, survey, last, next,
     * tilt. Keys outside the accepted set, or whose label already appears on any row, become 0 and
     * are not captured. A captured key is consumed by returning true; otherwise the normalized
     * code goes to the superclass. For example, pressing D (32) while control and quick both wait
     * fills only controlPointKey, with label "D".
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyCode = normalizeKeyCode(keyCode, event);
        // Kept because keyCode may be zeroed below, while the superclass must still receive an
        // uncaptured key as it was pressed.
        final int normalizedKeyCode = keyCode;
        // Accepted keys are volume up and down, 141, codes 7 to 16 and 29 to 54, 131 to 136, 264
        // to 267, and 119. Code 141 has no case in keyCodeToLabel and shows as "(141)".
        if ((KeyEvent.KEYCODE_VOLUME_UP == keyCode) || (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)
                || (141 == keyCode) || ((keyCode >= 7) && (keyCode <= 16))
                || ((keyCode >= 29) && (keyCode <= 54)) || ((keyCode >= 131) && (keyCode <= 136)) || ((keyCode >= 264) && (keyCode <= 267)) || 119 == keyCode) {
            ;
        } else keyCode = 0;

        // The duplicate test compares shown text, case-insensitively, across all twelve rows,
        // including a hidden tilt row; a waiting row shows the prompt text instead of a label.
        String label = keyCodeToLabel(keyCode);
        if (readText(R.id.edittext_CollectPoint).equalsIgnoreCase(label) || readText(R.id.edittext_LandformPoint).equalsIgnoreCase(label)
            || readText(R.id.edittext_ControlPoint).equalsIgnoreCase(label) || readText(R.id.edittext_QuickPoint).equalsIgnoreCase(label)
            || readText(R.id.edittext_ContinuumPoint).equalsIgnoreCase(label) || readText(R.id.edittext_HouseCornerPoint).equalsIgnoreCase(label)
            || readText(R.id.edittext_farthest_point).equalsIgnoreCase(label) || readText(R.id.edittext_latest_point).equalsIgnoreCase(label)
            || readText(R.id.edittext_survey_point).equalsIgnoreCase(label) || readText(R.id.edittext_last_point).equalsIgnoreCase(label)
            || readText(R.id.edittext_next_point).equalsIgnoreCase(label) || readText(R.id.edittext_TiltPoint).equalsIgnoreCase(label)) {
            keyCode = 0;
        }

        // Only the first waiting row in this chain is examined. If the key was rejected, later
        // waiting rows are not tried and the press goes to the superclass.
        if (0 == collectPointKey)   // 采点键
        {
            if (0 != keyCode) {
                collectPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_CollectPoint, keyCodeToLabel(collectPointKey));
                return true;
            }
        } else if (0 == landformPointKey)   // 地形采点键
        {
            if (0 != keyCode) {
                landformPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_LandformPoint, keyCodeToLabel(landformPointKey));
                return true;
            }
        } else if (0 == controlPointKey)   // 控制点键
        {
            if (0 != keyCode) {
                controlPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_ControlPoint, keyCodeToLabel(controlPointKey));
                return true;
            }
        } else if (0 == quickPointKey)   // 快速采点
        {
            if (0 != keyCode) {
                quickPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_QuickPoint, keyCodeToLabel(quickPointKey));
                return true;
            }
        } else if (0 == continuumPointKey)   // 连续采点
        {
            if (0 != keyCode) {
                continuumPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_ContinuumPoint, keyCodeToLabel(continuumPointKey));
                return true;
            }
        } else if (0 == houseCornerPointKey)   // 房角点采集
        {
            if (0 != keyCode) {
                houseCornerPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_HouseCornerPoint, keyCodeToLabel(houseCornerPointKey));
                return true;
            }
        } else if (0 == farthestPointKey) {
            if (0 != keyCode) {
                farthestPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_farthest_point, keyCodeToLabel(farthestPointKey));
                return true;
            }
        } else if (0 == latestPointKey) {
            if (0 != keyCode) {
                latestPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_latest_point, keyCodeToLabel(latestPointKey));
                return true;
            }
        } else if (0 == surveyPointKey) {
            if (0 != keyCode) {
                surveyPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_survey_point, keyCodeToLabel(surveyPointKey));
                return true;
            }
        } else if (0 == lastPointKey) {
            if (0 != keyCode) {
                lastPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_last_point, keyCodeToLabel(lastPointKey));
                return true;
            }
        } else if (0 == nextPointKey) {
            if (0 != keyCode) {
                nextPointKey = keyCode;
                setTextOrButtonText(R.id.edittext_next_point, keyCodeToLabel(nextPointKey));
                return true;
            }
        } else if (0 == tiltPointKey) {
            if (0 != keyCode) {
                // 数字键1、2、3不设为倾斜采点键
                if (keyCode != 8 && keyCode != 9 && keyCode != 10) {
                    tiltPointKey = keyCode;
                    setTextOrButtonText(R.id.edittext_TiltPoint, keyCodeToLabel(tiltPointKey));
                }
                // Digits 1 to 3 (codes 8 to 10) are still consumed here, so the tilt row keeps
                // waiting and the press does not reach the superclass.
                return true;
            }
        }
        return super.onKeyDown(normalizedKeyCode, event);
    }

    /**
     * Passes key releases straight to the superclass; no capture happens on release.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
