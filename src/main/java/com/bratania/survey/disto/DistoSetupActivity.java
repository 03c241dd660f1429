/*
 * Lets the user pick a disto brand with a radio group and shows that brand's search fragment.
 * onCreate forces the first fragment. Later radio clicks switch the driver only when the brand
 * differs from the one DistoManager already holds. Exiting cancels the fragment's connection and
 * finishes with RESULT_CANCELED, echoing the launching intent's extras.
 */
package com.bratania.survey.disto;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DistoSetupActivity extends GeoBaseActivity implements LeicaDistoSearchFragment.OnFragmentInteractionListener, MileseeyDistoSearchFragment.OnFragmentInteractionListener {
	
	@BindView(R.id.RadioGroup_Brand) RadioGroup mRadioGroupBrand;
    private BaseDistoSearchFragment searchFragment;
    
    private void updateSearchFragment(boolean force) {
    	DistoType targetBrand = DistoType.dbInvalid;
    	DistoManager distoManager = DistoManager.getInstance();
    	DistoType currentBrand = distoManager.getType();
    	
    	// Any checked button other than Leica, including none checked, maps to Mileseey.
    	if (this.mRadioGroupBrand.getCheckedRadioButtonId() == R.id.RadioButton_Leica)
    		targetBrand = DistoType.dbLeica;
    	else
    		targetBrand = DistoType.dbMileseey;
    	
    	// force lets onCreate build a fragment even when the manager already holds the chosen
    	// brand.
    	if (force || targetBrand != currentBrand) {
    		
    		distoManager.selectDriver(targetBrand);
    		
    		// The switch reads the manager's type back after selectDriver, so the fragment follows
    		// the driver that was actually selected. For any other type, searchFragment keeps its
    		// previous value.
    		switch(DistoManager.getInstance().getType()) {
			case dbLeica:
	    		searchFragment = new LeicaDistoSearchFragment();
				break;
			case dbMileseey:
				searchFragment = new MileseeyDistoSearchFragment();
				break;
				
			}
    		
    		// Show the search fragment of the selected brand
    		FragmentManager fm = getSupportFragmentManager();
    		FragmentTransaction ft = fm.beginTransaction();
    		// replace removes any earlier search fragment in the container, so only one brand's
    		// fragment is shown.
    		ft.replace(R.id.fragment_search, this.searchFragment, null);
    		ft.commit();
    		
    	}
    }
    
    @OnClick
    void OnButtonExitClicked() {
    	// Cancelling here stops the connection attempt before the activity goes away.
    	if(searchFragment!=null)
    		searchFragment.cancelConnection();
    	Intent data = new Intent();
        // Copying the launching extras returns them to the caller unchanged alongside the cancel
        // result.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            data.putExtras(extras);
        }
        setResult(RESULT_CANCELED, data);
        finish();
    }
    
    @OnClick
    void OnRadioButtonBrataniaClicked() {
    	updateSearchFragment(false);
    }
    
    @OnClick
    void OnRadioButtonLeicaClicked() {
    	updateSearchFragment(false);
    }

	@Override
	public void onBackPressed() {
		// The exit handler runs first, so the cancel result and connection cancel are in place
		// before the default back handling.
		OnButtonExitClicked();
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disto_setup);
        ButterKnife.bind(this, this.getWindow().getDecorView());
        
        updateSearchFragment(true);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
