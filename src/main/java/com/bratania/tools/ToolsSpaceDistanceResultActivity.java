/*
 * Shows one distance calculation. onCreate reads the JSON string from the "params" extra, turns it
 * back into a SpaceDistanceResult with a default Gson, and writes each value into its TextView.
 * Direction is converted from radians to a degrees-minutes-seconds text, lengths are shown with
 * four digits, and slope with two decimals. Both buttons simply close the screen.
 */
package com.bratania.tools;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import angle.AngleConverter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import text.StringFormat;

import java.util.Locale;

@SuppressWarnings("UnusedDeclaration")
//三维距离计算结果
public class ToolsSpaceDistanceResultActivity extends GeoBaseActivity
{
	//结果类,序列化后在两个Activity之间传递
	public final static class SpaceDistanceResult
    {
		/**
		 * JSON keys differ from the field names; for example, p1East is written as coordP1_1. Both
		 * activities use this class, so the keys only need to match each other. There is no
		 * end-height field, only deltaZ.
		 */
		public @Expose @SerializedName("coordP1_1") double p1East;//P1坐标
		public @Expose @SerializedName("coordP1_2") double p1North;
		public @Expose @SerializedName("coordP1_3") double p1Height;
		public @Expose @SerializedName("coordP2_1") double p2East;//P2坐标
		public @Expose @SerializedName("coordP2_2") double p2North;
		public @Expose @SerializedName("deltaE") double deltaE;//坐标差
		public @Expose @SerializedName("deltaN") double deltaN;
		public @Expose @SerializedName("deltaZ") double deltaZ;
		public @Expose @SerializedName("direction") double direction;//方向
		public @Expose @SerializedName("distance2D") double distance2D;
		public @Expose @SerializedName("distance3D") double distance3D;
		public @Expose @SerializedName("slopePercent") double slopePercent;
        /**
         * Text built by the calculating screen to explain which scaling was applied; it is shown
         * as it is.
         */
        public @Expose @SerializedName("info1") String infoText;//提示信息,主要要告诉你算法
    };

	private SpaceDistanceResult result;//传递过来的值
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.tool_spacedistanceresult);
          ButterKnife.bind(this, getWindow().getDecorView());

          Intent it = getIntent();
          String serialized = it.getStringExtra("params");

          //使用Gson转换对象
          Gson gson = new Gson();
          // A plain Gson also honours the @SerializedName keys, so this side needs no builder
          // settings.
          result = gson.fromJson(serialized, SpaceDistanceResult.class);

          //填充结果字符串
	      TextView tv1 = (TextView)findViewById(R.id.tv_infotext);
	      // Each view is set only if it is found. The indentation hides that each following
	      // reassignment of tv1 runs whatever the check returned.
	      if( tv1 != null )
		      tv1.setText( result.infoText );
	      	  tv1 = (TextView)findViewById(R.id.tv_dir_value);
	      if( tv1 != null )
	      {
		      // Math.toDegrees treats direction as radians before it is formatted as DMS, with 4
		      // passed as the precision argument.
		      String strangle = AngleConverter.formatAngle(Math.toDegrees(result.direction), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 4);
		      tv1.setText(strangle);   //角度
	      }
	      	  tv1 = (TextView)findViewById(R.id.tv_d2d_value);
	      if( tv1 != null )
		      tv1.setText( UnitUtils.formatLengthDigits(result.distance2D, 4) );
	      	  tv1 = (TextView)findViewById(R.id.tv_d3d_value);
	      if( tv1 != null )
		      tv1.setText( UnitUtils.formatLengthDigits( result.distance3D, 4) );
	      	  tv1 = (TextView)findViewById(R.id.tv_de_value);
	      if( tv1 != null )
		      tv1.setText( UnitUtils.formatLengthDigits(result.deltaE, 4) );
	      	  tv1 = (TextView)findViewById(R.id.tv_dn_value);
	      if( tv1 != null )
		      tv1.setText( UnitUtils.formatLengthDigits(result.deltaN, 4) );
	      	  tv1 = (TextView)findViewById(R.id.tv_dz_value);
	      if( tv1 != null )
		      tv1.setText( UnitUtils.formatLengthDigits(result.deltaZ, 4) );
		  tv1 = (TextView)findViewById(R.id.tv_slope_value);
	      if( tv1 != null )
		      tv1.setText( StringFormat.formatWithLocale(Locale.ENGLISH, " %.2f", result.slopePercent) );
    }

	@SuppressWarnings("unused")
	@OnClick
	void OnBtnExitClick()
	{
		// 点击'退出'按钮
		finish();
	}

	/**
	 * Closes the screen just as OnBtnExitClick does; the two buttons differ only in their ids.
	 */
	@SuppressWarnings("unused")
	@OnClick
	void OnBtnCloseClick()
    {
       // 点击'关闭'按钮
       finish();  
    }
}
