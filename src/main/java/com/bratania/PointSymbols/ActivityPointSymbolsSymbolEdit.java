/*
 * Edits the scale, reference point and angle of one PointSymbol passed under "POINT_SYMBOL", with
 * "LAYER_ID" used to work out its absolute data. Three panels (scale, point, angle) share the
 * screen, and showLayout shows the one chosen through AntennaCodes.getLayoutIndex. Values change
 * through step buttons or four text fields; typed text is applied on Done or Next and on focus
 * loss through applyEditValue, which checks a range. Every change ends in refreshFields, which
 * recomputes absolute data, redraws the preview and rewrites all four fields; Save returns the
 * symbol with RESULT_OK, while Back and the system back key cancel.
 */
package com.bratania.PointSymbols;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.v5.R;

import app.files.Point2D;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityPointSymbolsSymbolEdit extends ActivityPointSymbolsBase implements TextView.OnEditorActionListener, View.OnFocusChangeListener
{
    @BindView(R.id.etAngle)
    protected EditText_new m_oEditAngle;
    @BindView(R.id.etReferenceX)
    EditText_new m_oEditRefX;
    @BindView(R.id.etReferenceY)
    EditText_new m_oEditRefY;
    @BindView(R.id.etScale)
    EditText_new m_oEditScale;
    @BindView(R.id.layoutAngle)
    LinearLayout m_oLayoutAngle;
    @BindView(R.id.layoutPoint)
    LinearLayout m_oLayoutPoint;
    @BindView(R.id.layoutScale)
    LinearLayout m_oLayoutScale;
    @BindView(R.id.layoutScalePredef)
    LinearLayout m_oLayoutScalePredef;
    @BindView(R.id.symbolView)
    protected ViewPointSymbol m_oSymbolView;

    /**
     * The symbol being edited; it is also handed to the preview view in onCreate.
     */
    protected PointSymbol symbol;
    private long layerId;
    /**
     * Filled in onCreate with the scale, point and angle panels at indexes 0, 1 and 2.
     */
    private ArrayList<LinearLayout> layoutList = new ArrayList<LinearLayout>();

    /**
     * The field's id picks the property. Commas become dots before parsing, so "1,5" reads as 1.5,
     * and the range is inclusive. Unparsable, missing or out-of-range text leaves the symbol
     * unchanged and returns false; refreshFields runs either way, so rejected text is replaced by
     * the current value. Example: "400" in the angle field fails the ±359.99 range and the field
     * goes back to the old angle.
     */
    private boolean applyEditValue(EditText_new editField, double min, double max)
    {
        boolean accepted = false;
        try
        {
            Editable text = editField.getText();
            if (text != null)
            {
                double value = Double.parseDouble(text.toString().replace(",", "."));
                if ((value >= min) && (value <= max))
                {
                    switch (editField.getId())
                    {
                        case R.id.etScale:
                            symbol.setScale(value);
                            break;
                        case R.id.etReferenceX:
                            // The reference point is fetched, one coordinate is changed, and the
                            // whole point is set back.
                            Point2D point = symbol.getPoint(false);
                            point.xCoord = value;
                            symbol.setPoint(point);
                            break;
                        case R.id.etReferenceY:
                            point = symbol.getPoint(false);
                            point.yCoord = value;
                            symbol.setPoint(point);
                            break;
                        case R.id.etAngle:
                            symbol.setAngle(value);
                            break;
                    }
                    accepted = true;
                }
            }
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        refreshFields();
        return accepted;
    }

    /**
     * Typed scale must lie between 1e-6 and 1e6.
     */
    private boolean applyScaleEdit()
    {
        return applyEditValue(m_oEditScale, 1e-6, 1e6);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets RESULT_CANCELED before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * The panel index goes through AntennaCodes.getLayoutIndex in showLayout.
     */
    @OnClick
    public void onButtonAngle()
    {
        showLayout(3);
    }


    @OnClick
    public void onButtonAngle0()
    {
        setAngle(0);
    }

    @OnClick
    public void onButtonAngle180()
    {
        setAngle(180);
    }

    @OnClick
    public void onButtonAngle270()
    {
        setAngle(270);
    }

    @OnClick
    public void onButtonAngle90()
    {
        setAngle(90);
    }

    /**
     * The angle is truncated to an int before the step: 45.7 becomes 44 here and 46 with More.
     */
    @OnClick
    public void onButtonAngleLess()
    {
        setAngle((int) symbol.getAngle(false) - 1);
    }

    @OnClick
    public void onButtonAngleMore()
    {
        setAngle((int) symbol.getAngle(false) + 1);
    }

    @OnClick
    public void onButtonBack()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick
    public void onButtonPoint()
    {
        showLayout(2);
    }

    /**
     * Steps by one twentieth of the bounding box width and clamps to [minX, maxX]. Example: minX
     * 0, maxX 10, x 0.3 gives 0.3 - 0.5 = -0.2, clamped to 0.
     */
    @OnClick
    public void onButtonReferenceXLess()
    {
        BoundingBox bounds = symbol.getBounds();
        double max = bounds.maxX;
        double min = bounds.minX;
        Point2D point = symbol.getPoint(false);
        point.xCoord = Math.min(Math.max(point.xCoord - (max - min) / 20d, min), max);
        symbol.setPoint(point);
        refreshFields();
    }

    /**
     * Same step and clamp as the minus button, in the other direction: x 9.8 with width 10 gives
     * 10.3, clamped to 10.
     */
    @OnClick
    public void onButtonReferenceXMore()
    {
        BoundingBox bounds = symbol.getBounds();
        double max = bounds.maxX;
        double min = bounds.minX;
        Point2D point = symbol.getPoint(false);
        point.xCoord = Math.min(Math.max((max - min) / 20d + point.xCoord, min), max);
        symbol.setPoint(point);
        refreshFields();
    }

    /**
     * The Y buttons repeat the X step and clamp with minY and maxY.
     */
    @OnClick
    public void onButtonReferenceYLess()
    {
        BoundingBox bounds = symbol.getBounds();
        double max = bounds.maxY;
        double min = bounds.minY;
        Point2D point = symbol.getPoint(false);
        point.yCoord = Math.min(Math.max(point.yCoord - (max - min) / 20d, min), max);
        symbol.setPoint(point);
        refreshFields();
    }

    @OnClick
    public void onButtonReferenceYMore()
    {
        BoundingBox bounds = symbol.getBounds();
        double max = bounds.maxY;
        double min = bounds.minY;
        Point2D point = symbol.getPoint(false);
        point.yCoord = Math.min(Math.max((max - min) / 20d + point.yCoord, min), max);
        symbol.setPoint(point);
        refreshFields();
    }

    /**
     * Only the scale field's pending text is applied here; text typed in the other fields counts
     * only after Done, Next or focus loss.
     */
    @OnClick
    public void onButtonSave()
    {
        applyScaleEdit();
        Intent data = new Intent();
        data.putExtra("POINT_SYMBOL", symbol.toBundle());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @OnClick
    public void onButtonScale()
    {
        showLayout(1);
    }

    /**
     * Divides by 1.2 with no range check, unlike typed input: 1.0 becomes about 0.8333, and More
     * takes 1.0 to 1.2.
     */
    @OnClick
    public void onButtonScaleLess()
    {
        symbol.setScale(symbol.getScale(false) / 1.2);
        refreshFields();
    }

    @OnClick
    public void onButtonScaleMore()
    {
        symbol.setScale(symbol.getScale(false) * 1.2);
        refreshFields();
    }

    @OnClick
    public void onButtonScaleNormalize()
    {
        // Resets the scale through the symbol's own normalize, the same call used after import.
        symbol.normalize();
        refreshFields();
    }

    @OnClick
    public void onButtonScaleOriginal()
    {
        symbol.setScale(1.0);
        refreshFields();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pointsymbols_symbol_edit);
        ButterKnife.bind(this, getWindow().getDecorView());
        // The panels are stored before showLayout runs at the end of onCreate, which reads them by
        // index.
        layoutList.add(0, m_oLayoutScale);
        layoutList.add(1, m_oLayoutPoint);
        layoutList.add(2, m_oLayoutAngle);

        m_oEditScale.setOnFocusChangeListener(this);
        m_oEditAngle.setOnFocusChangeListener(this);
        m_oEditRefX.setOnFocusChangeListener(this);
        m_oEditRefY.setOnFocusChangeListener(this);

        m_oEditScale.setOnEditorActionListener(this);
        m_oEditAngle.setOnEditorActionListener(this);
        m_oEditRefX.setOnEditorActionListener(this);
        m_oEditRefY.setOnEditorActionListener(this);

        layerId = getIntent().getLongExtra("LAYER_ID", -1);
        symbol = PointSymbol.fromBundle(getIntent().getBundleExtra("POINT_SYMBOL"));
        m_oSymbolView.setPointSymbol(symbol);

        // The preset scale row is hidden only when the layout index of the symbol's source type is
        // 2 or 3.
        switch (AntennaCodes.getLayoutIndex(symbol.getSourceType()))
        {
            case 1:
                m_oLayoutScalePredef.setVisibility(View.VISIBLE);
                break;
            case 2:
                m_oLayoutScalePredef.setVisibility(View.GONE);
                break;
            case 3:
                m_oLayoutScalePredef.setVisibility(View.GONE);
                break;
            default:
                m_oLayoutScalePredef.setVisibility(View.VISIBLE);
                break;
        }
        showLayout(1);
        refreshFields();
    }

    /**
     * Acts only for Done or Next coming from the soft keyboard, where event is null. Returning
     * true when the value is accepted marks the action handled; a rejected value returns false, so
     * the default action still happens.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        if (((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
                && event == null)
        {
            switch (view.getId())
            {
                case R.id.etScale:
                    return applyScaleEdit();
                case R.id.etReferenceX:
                    BoundingBox bounds = symbol.getBounds();
                    return applyEditValue(m_oEditRefX, bounds.minX, bounds.maxX);
                case R.id.etReferenceY:
                    bounds = symbol.getBounds();
                    return applyEditValue(m_oEditRefY, bounds.minY, bounds.maxY);
                case R.id.etAngle:
                    // Angles are accepted from -359.99 to 359.99.
                    return applyEditValue(m_oEditAngle, -359.99, 359.99);
            }
        }
        return false;
    }

    /**
     * Applies the same ranges as onEditorAction when a field loses focus, reading the bounds fresh
     * each time.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            switch (view.getId())
            {
                case R.id.etScale:
                    applyScaleEdit();
                    break;
                case R.id.etReferenceX:
                    BoundingBox bounds = symbol.getBounds();
                    applyEditValue(m_oEditRefX, bounds.minX, bounds.maxX);
                    break;
                case R.id.etReferenceY:
                    bounds = symbol.getBounds();
                    applyEditValue(m_oEditRefY, bounds.minY, bounds.maxY);
                    break;
                case R.id.etAngle:
                    applyEditValue(m_oEditAngle, -359.99, 359.99);
                    break;
            }
        }
    }

    /**
     * Absolute data is recomputed for the layer before the preview is invalidated. Locale.ENGLISH
     * always writes a dot as the decimal sign, which the parser reads back: scale 1.2 shows as
     * "1.2000", coordinates with six decimals and the angle with two.
     */
    protected void refreshFields()
    {
        symbol.initAbsoluteData(layerId);
        m_oSymbolView.invalidate();

        double scale = symbol.getScale(false);
        m_oEditScale.setText(String.format(Locale.ENGLISH, "%.4f", scale));
        double refX = symbol.getPoint(false).xCoord;
        m_oEditRefX.setText(String.format(Locale.ENGLISH, "%.6f", refX));
        double refY = symbol.getPoint(false).yCoord;
        m_oEditRefY.setText(String.format(Locale.ENGLISH, "%.6f", refY));
        double angle = symbol.getAngle(false);
        m_oEditAngle.setText(String.format(Locale.ENGLISH, "%.2f", angle));
    }

    /**
     * Takes whole degrees, so the angle buttons always set integer angles.
     */
    protected void setAngle(int angle)
    {
        symbol.setAngle(angle);
        refreshFields();
    }

    /**
     * Shows the panel whose position equals AntennaCodes.getLayoutIndex(index) and hides the other
     * two; a result outside 0 to 2 hides all three.
     */
    protected void showLayout(int index)
    {
        for (int i = 0; i < 3; i++)
            layoutList.get(i).setVisibility(i == AntennaCodes.getLayoutIndex(index) ? View.VISIBLE : View.GONE);
    }
}
