/*
 * Settings screen for the drawing pointer: the user picks left-handed mode and one of three
 * fingerprint sizes, and a preview image follows each change. onCreate loads the current values
 * from the shared CADSettings into the toggle and the spinner, then registers this activity as
 * listener on both. Each change calls updatePointerImage, which resizes and swaps the preview.
 * Nothing is stored until onClickOK writes both values, saves them and returns RESULT_OK.
 * onClickBack, which the system back key also reaches, returns RESULT_CANCELED and leaves the
 * settings untouched.
 */
package com.bratania.CAD;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

import unnamed.AntennaCodes;

public class ActivitySettingsPointer extends GeoBaseActivity implements
        GeoDropDownSpinner.SimpleSelectionListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.imageViewPointer)
    ImageView m_oViewPointer;
    @BindView(R.id.useLeftHand)
    ToggleButton m_oCheckLeftHand;
    @BindView(R.id.dropdown_fingerprint_size)
    GeoDropDownSpinner m_oSpinFingerprintSize;

    /* (non-Javadoc)
     * @see com.bratania.base.GeoBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_minicad_settings_pointer);

        // Binding must come after setContentView, because the bound fields are read immediately
        // below.
        ButterKnife.bind(this, getWindow().getDecorView());

        CADSettings settings = CADSettings.getInstance();

        // left hand drawing mode
        m_oCheckLeftHand.setChecked(settings.getBoolean("LeftHandedMode", false));
        // The listener is attached after setChecked, so loading the stored value fires no
        // callback; the preview is drawn explicitly at the end of onCreate instead.
        m_oCheckLeftHand.setOnCheckedChangeListener(this);

        // fingerprint size
        m_oSpinFingerprintSize.addIntItem(getString(R.string.minicad_pointer_small), AntennaCodes.codeOf(1));
        m_oSpinFingerprintSize.addIntItem(getString(R.string.minicad_pointer_medium), AntennaCodes.codeOf(2));
        m_oSpinFingerprintSize.addIntItem(getString(R.string.minicad_pointer_large), AntennaCodes.codeOf(3));
        m_oSpinFingerprintSize.selectByIntCode(AntennaCodes.codeOf(settings.getFingerprintMode()));
        m_oSpinFingerprintSize.setListener(this);

        updatePointerImage();
    }

    @Override
    public void onItemSelected2(View view, String strText, String strValue) {
        updatePointerImage();
    }

    // Maps the selected spinner position to the fingerprint size mode (1..3, default 2)
    protected int getFingerprintSizeIndex() {
        int idx = 2;
        // The selected item's int code is mapped 0→1, 1→2 and 2→3. Any other code falls back to
        // the medium mode 2.
        switch (m_oSpinFingerprintSize.getSelectedCodeInt()) {
            case 0:
                idx = 1;
                break;
            case 1:
                idx = 2;
                break;
            case 2:
                idx = 3;
                break;
            default:
                idx = 2;
                break;
        }
        return idx;
    }

    @Override
    public void onBackPressed() {
        onClickBack();
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        updatePointerImage();
    }

    // Picture updating
    protected void updatePointerImage() {
        int curIndex = getFingerprintSizeIndex();

        // Math.ceil(138) is 138, so the base size is 138 on both axes. Only y is read below, for
        // both width and height.
        Point dimensions = new Point((int) Math.ceil(138), (int) Math.ceil(138));
        float scaleCurrent = DrawPanelViewCAD.scaleForMode(curIndex);
        float scaleMax = DrawPanelViewCAD.scaleForMode(3);

        // Height always uses the largest mode's scale, so the view keeps one height across sizes;
        // only the width follows the current mode. For example, if scaleForMode returned 0.5 at
        // density 2.0, the width would be (int)(2.0 * 138 * 0.5) = 138 px.
        float dens = getDensity();
        ViewGroup.LayoutParams ivParam = m_oViewPointer.getLayoutParams();
        ivParam.height = (int) (dens * (dimensions.y * scaleMax));
        ivParam.width = (int) (dens * (dimensions.y * scaleCurrent));

        // The modified params are set back on the view so the new size is applied.
        m_oViewPointer.setLayoutParams(ivParam);

        // left hand drawing mode
        if (isToggleChecked(R.id.useLeftHand))
            m_oViewPointer.setImageResource(R.drawable.cad_pointer_right);
        else
            m_oViewPointer.setImageResource(R.drawable.cad_pointer);
    }

    // OK / cancel buttons
    @OnClick
    protected void onClickBack() {
        // Cancelling skips every settings write, so edits made on this screen are dropped.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    protected void onClickOK() {
        // Write the settings

        // left hand drawing mode
        CADSettings settings = CADSettings.getInstance();
        settings.putBoolean("LeftHandedMode", m_oCheckLeftHand.isChecked());
        // The spinner's mode (1..3) is converted with AntennaCodes.codeOf before it is stored
        // under FingerprintSize.
        settings.putInt("FingerprintSize", AntennaCodes.codeOf(getFingerprintSizeIndex()));

        // save is called after both puts and before the result is set and the activity finishes.
        settings.save(this);

        setResult(RESULT_OK);
        finish();
    }
}
