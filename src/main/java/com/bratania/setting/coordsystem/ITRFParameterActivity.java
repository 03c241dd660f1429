/*
 * Edits the ITRF conversion settings held by the CoordinateSystemManager singleton. onCreate
 * inflates the layout and loadParameters copies the stored parameter into a toggle, a spinner and
 * text fields. Toggle listeners keep the dependent widgets enabled or visible in step with the
 * toggles. onClick saves on the left button by building a new parameter from the widgets, storing
 * it back and finishing with RESULT_OK; the right button finishes without saving.
 */
package com.bratania.setting.coordsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import app.activity.AppHelper;

import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;

public class ITRFParameterActivity extends GeoBaseActivity {

    /**
     * Filled only by loadParameters and read by onClick, so onClick relies on loadParameters
     * having run first.
     */
    private GeoDropDownSpinner irtfTypeSpinner = null;//支持的所有转换类型
    public final static int ZERO = 0;
    /**
     * 初始化参数
     */
    private void loadParameters() {
        // Both buttons are sent to onClick, which tells them apart by view id.
        bindClickListener(R.id.btn_l);
        bindClickListener(R.id.btn_r);

        final CoordinateSystem_ITRFParameter parameter = CoordinateSystemManager.getInstance().getItrfParameter();
        //是否启用ITRF
        ToggleButton togBtnUseITRF = (ToggleButton) findViewById(R.id.mTogBtn_UseITRF);
        togBtnUseITRF.setChecked(parameter.getBUse());
        togBtnUseITRF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                setViewEnabledIfFound(R.id.geo_spinner_irtf_type, isChecked);
                setViewEnabledIfFound(R.id.editText_ItrfEph, isChecked);
                setViewEnabledIfFound(R.id.mTogBtn_InputVelocity, isChecked);
            }
        });
        togBtnUseITRF.setChecked(parameter.getBUse());
        boolean bUse = parameter.getBUse();
        setViewEnabledIfFound(R.id.geo_spinner_irtf_type, bUse);
        setViewEnabledIfFound(R.id.editText_ItrfEph, bUse);
        setViewEnabledIfFound(R.id.mTogBtn_InputVelocity, bUse);

        //输入板块变速
        ToggleButton mTogIsInputVelocity = (ToggleButton) findViewById(R.id.mTogBtn_InputVelocity);
        mTogIsInputVelocity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                setViewVisibility(R.id.linearLayout_VelocityX, isChecked ? View.VISIBLE : View.GONE);
                setViewVisibility(R.id.linearLayout_VelocityY, isChecked ? View.VISIBLE : View.GONE);
                setViewVisibility(R.id.linearLayout_VelocityZ, isChecked ? View.VISIBLE : View.GONE);
            }
        });
        boolean isInput = parameter.getBInputVelocity();
        mTogIsInputVelocity.setChecked(isInput);
        setViewVisibility(R.id.linearLayout_VelocityX, isInput ? View.VISIBLE : View.GONE);
        setViewVisibility(R.id.linearLayout_VelocityY, isInput ? View.VISIBLE : View.GONE);
        setViewVisibility(R.id.linearLayout_VelocityZ, isInput ? View.VISIBLE : View.GONE);


        // ITRF转换类型初始化
        irtfTypeSpinner = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_irtf_type);
        // Clearing first keeps a repeated load from listing every conversion twice.
        irtfTypeSpinner.clearItems();

        irtfTypeSpinner.addItem("ITRF2014->ITRF2008");
        irtfTypeSpinner.addItem("ITRF2014->ITRF2005");
        irtfTypeSpinner.addItem("ITRF2014->ITRF2000");
        irtfTypeSpinner.addItem("ITRF2014->ITRF1997");

        irtfTypeSpinner.addItem("ITRF2008->ITRF2005");
        irtfTypeSpinner.addItem("ITRF2008->ITRF2000");
        irtfTypeSpinner.addItem("ITRF2008->ITRF1997");
        irtfTypeSpinner.addItem("ITRF2008->ITRF1989");

        irtfTypeSpinner.addItem("ITRF2005->ITRF2000");

        irtfTypeSpinner.addItem("ITRF2000->ITRF1997");

        irtfTypeSpinner.addItem("ITRF2014->ETRF2000");
        irtfTypeSpinner.addItem("ITRF2008->ETRF2000");
        irtfTypeSpinner.addItem("ITRF2008->ETRF1989");

        // Selects the entry whose code matches the stored type number; onClick reads the same code
        // back with getSelectedCodeInt, so the stored type and the spinner codes must agree.
        irtfTypeSpinner.selectByCode(String.valueOf(parameter.getNType()));
        // The epoch is a double, so a stored 2010 shows as "2010.0".
        setTextOrButtonText(R.id.editText_ItrfEph, String.valueOf(parameter.getDSrcEph()));

        setTextOrButtonText(R.id.editText_VelocityX, String.valueOf(parameter.getDVelocityX()));
        setTextOrButtonText(R.id.editText_VelocityY, String.valueOf(parameter.getDVelocityY()));
        setTextOrButtonText(R.id.editText_VelocityZ, String.valueOf(parameter.getDVelocityZ()));

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_r){
            this.finish();
        }else if(view.getId() == R.id.btn_l){
            // 保存参数
            CoordinateSystem_ITRFParameter parameter = new CoordinateSystem_ITRFParameter();
            parameter.setBUse(isToggleChecked(R.id.mTogBtn_UseITRF));

            // 转换标准
            int type = irtfTypeSpinner.getSelectedCodeInt();
            parameter.setNType(type);

            parameter.setDSrcEph(UnitUtils.parseDouble(readText(R.id.editText_ItrfEph)));

            // With AppHelper.enabled false, the toggle and the three fields are saved as shown.
            // Otherwise the velocity flag is always saved as true and the toggle only decides
            // whether the fields or zeros are stored.
            if(!AppHelper.enabled) {
                //速度
                boolean bInputVelocity = isToggleChecked(R.id.mTogBtn_InputVelocity);
                parameter.setBInputVelocity(bInputVelocity);
                parameter.setDVelocityX(UnitUtils.parseDouble(readText(R.id.editText_VelocityX)));
                parameter.setDVelocityY(UnitUtils.parseDouble(readText(R.id.editText_VelocityY)));
                parameter.setDVelocityZ(UnitUtils.parseDouble(readText(R.id.editText_VelocityZ)));
            }else{
                //是否不输入速度
                boolean isNotInputVelocity = !isToggleChecked(R.id.mTogBtn_InputVelocity);
                parameter.setBInputVelocity(true);//默认输入为0
                double velocityX = 0;
                double velocityY = 0;
                double velocityZ = 0;
                // For example, toggle off with X showing "0.01" stores X as 0, not 0.01.
                if(!isNotInputVelocity){
                    velocityX = UnitUtils.parseDouble(readText(R.id.editText_VelocityX));
                    velocityY = UnitUtils.parseDouble(readText(R.id.editText_VelocityY));
                    velocityZ = UnitUtils.parseDouble(readText(R.id.editText_VelocityZ));
                }
                parameter.setDVelocityX(velocityX);
                parameter.setDVelocityY(velocityY);
                parameter.setDVelocityZ(velocityZ);
            }
            // Replaces the manager's parameter as a whole with the one just built.
            CoordinateSystemManager.getInstance().setItrfParameter(parameter);

            Intent intent = new Intent();
            // The caller sees RESULT_OK only on this save path; leaving by the right button keeps
            // the default result, which in Android is RESULT_CANCELED.
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadParameters, since every findViewById there looks up
        // views in it.
        setContentView(R.layout.coor_sys_common_itrf);
        loadParameters();
    }
}
