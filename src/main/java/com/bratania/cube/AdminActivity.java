/*
 * Lets the user edit the admin password and choose how password fields are displayed. onCreate
 * loads both from the AdminConfig singleton into the form and checks the radio button that matches
 * the stored level. The OK button writes the form back, saves the config and closes the screen,
 * while Cancel closes without writing. The static updatePasswordVisibility lets other screens
 * apply the stored level to their own password field and show-password checkbox.
 */
package com.bratania.cube;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.AdminConfig;
import com.bratania.cube.v5.R;

public class AdminActivity extends GeoBaseActivity {
    public static final int SHOW_MODE;

    static {
        SHOW_MODE = 0;
    }

    /**
     * Reads the level from AdminConfig each time it is called and reads the checkbox state only
     * once. A caller must call it again after the checkbox is toggled. If controlId finds no
     * CheckBox, the password's input type is left unchanged. Example: with HideButAllowToShow and
     * the box ticked, the checkbox stays visible and the text is shown as a visible password.
     */
    public static void updatePasswordVisibility(final GeoBaseActivity activity, final EditText password, final int controlId) {
        CheckBox cb = (CheckBox) activity.findViewById(controlId);
        if (cb != null) {
            // Update the show-password checkbox and the input type of the password field
            switch (AdminConfig.getInstance().getPasswordLevel()) {
                case Show:
                    cb.setVisibility(View.GONE);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    break;
                case HideButAllowToShow:
                    cb.setVisibility(View.VISIBLE);
                    if (!cb.isChecked()) {
                        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    break;
                case Hide:
                    cb.setVisibility(View.GONE);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves without writing anything, so the config keeps its previous values.
            case R.id.button_Cannel:
                finish();
                break;
            case R.id.button_ok:
                AdminConfig cfg = AdminConfig.getInstance();
                cfg.setPassword(getEditTextOrDefault(R.id.adminopt_adminpassword,""));
                // The radio buttons are tested in order: Show if its button is checked, otherwise
                // Hide, and otherwise HideButAllowToShow. That last level is also the result when
                // no button is checked.
                cfg.setPasswordLevel(
                        isRadioButtonChecked(R.id.adminopt_passwords_show)?
                                AdminConfig.PasswordLevel.Show :
                        isRadioButtonChecked(R.id.adminopt_passwords_hide)?
                                AdminConfig.PasswordLevel.Hide:
                                AdminConfig.PasswordLevel.HideButAllowToShow
                        );
                // The config is saved before finish(), so the new level applies to screens opened
                // afterwards.
                cfg.save();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        AdminConfig cfg = AdminConfig.getInstance();
        setEditTextValue(R.id.adminopt_adminpassword, cfg.getPassword());
        // Starts from the hide-but-can-show button, so one radio button is still checked if the
        // switch matches no case.
        int elementToCheck = R.id.adminopt_passwords_hidebutcanshow;
        switch (cfg.getPasswordLevel()) {
            case Show:          elementToCheck = R.id.adminopt_passwords_show;break;
            case HideButAllowToShow: elementToCheck = R.id.adminopt_passwords_hidebutcanshow;break;
            case Hide:          elementToCheck = R.id.adminopt_passwords_hide;break;
        }
        setRadioButtonChecked(elementToCheck, true);
        bindClickListener(R.id.button_Cannel);
        bindClickListener(R.id.button_ok);
    }
}
