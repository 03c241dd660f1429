/*
 * Lets the user edit one configuration set, found through the "CfgSetUID" extra: its name, its
 * notes and the symbol library it falls back to. Changes go straight into the live set held by
 * ConfigSetManager. A snapshot taken in onCreate is copied back in finish() unless the OK path has
 * set resultCode to RESULT_OK, so Cancel and Back undo every edit, including a library picked in
 * the chooser. Both child screens, the symbol library chooser and the CAD layers list, switch
 * SymbolListManager's current list before they start. Each restores the earlier index when its
 * result arrives.
 */
package com.bratania.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.PointSymbols.ActivityPointSymbolsLibraryChoose;
import com.bratania.PointSymbols.SymbolList;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.CADLayersActivity;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.config.CodeGroup;
import com.bratania.cube.config.ConfigSetManager;
import com.bratania.cube.v5.R;

import app.refs.GlobalObjRefsMgr;

public class DefsForNewProjectsSetEditActivity extends GeoBaseActivity {
    
    /**
     * Kept so the layers editor can be opened for the same set later.
     */
    private String cfgSetUID;
    /**
     * cfgSet is the manager's own instance and is edited in place; originalSet is a detached copy
     * taken before any edit and used only for rollback.
     */
    private CodeGroup originalSet, cfgSet;
    private ConfigSetManager cfgSetManager;
    /**
     * Starts as cancelled, so any finish() that does not pass through the OK path restores the
     * snapshot.
     */
    private int resultCode = RESULT_CANCELED;
    
    @Override
    protected void onCreate ( Bundle savedInstanceState ) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defs_for_new_projects_set_edit);
        ButterKnife.bind(this);
        
        cfgSetManager = ConfigSetManager.getInstance();
        
        Intent in = getIntent();
  
        cfgSetUID = in.getStringExtra( "CfgSetUID" );
        // The set must exist, because copy() is called on the result right away.
        cfgSet = cfgSetManager.findConfigSetByUid(cfgSetUID);
        originalSet = cfgSet.copy();

	    showConfigFields();
    }
    
	private void showConfigFields ()
	{
		String cfgName = cfgSet.name;
		String cfgNotes = cfgSet.note;
		// The count shown is one less than the number of codes, so a set holding 5 codes shows 4.
		String layerInfo = String.format( getString(R.string.cfg_set_layersinfo), cfgSet.codes.size() - 1 );
		
		setTextOrButtonText( R.id.editText_name, cfgName );
		setTextOrButtonText( R.id.ed_Notes, cfgNotes );
		setTextOrButtonText( R.id.tv_layers, layerInfo );

		// Filled last because it reads cfgSet.fallbackTarget and the symbol list manager, not the
		// text fields.
		populateSymbolLibSpinner();
	}

	private void populateSymbolLibSpinner()
	{
		GeoDropDownSpinner spin = (GeoDropDownSpinner) findViewById( R.id.spn_symbollib );
		// If the layout has no spinner, nothing is filled in, and OnBtnOk then saves the global
		// fallback.
		if ( spin == null ) {
			return;
		}
		
		String currentListName = cfgSet.fallbackTarget;
		// An empty target and the "*fallbacktoglobal*" sentinel both mean the global library.
		if ( currentListName.isEmpty() ) {
			currentListName = "*fallbacktoglobal*";
		}
		
		// Cleared first because this runs again after the chooser returns, and the items would
		// otherwise be added twice.
		spin.clearAndRefresh();
		
    	spin.addItemFromResource( R.string.cfg_set_useglobalsymblibrary, "*fallbacktoglobal*" );

		SymbolListManager symbListMgr = SymbolListManager.getInstance();
		int lcount = symbListMgr.getListCount();
		for ( int i = 0; i < lcount; ++i ) {
			SymbolList symblist = symbListMgr.getList( i );
			// Each item shows the bare list name, while its code carries a "Name:" prefix, which
			// keeps list codes apart from the sentinel code.
			spin.addItemWithCode( symblist.getName(), "Name:" + symblist.getName() );
    	}
		
		String currentListCode = "*fallbacktoglobal*";
		
		// If a named target no longer matches any list, the code stays at the sentinel and the
		// global entry is selected. For example, a target "Roads" held at index 2 selects the code
		// "Name:Roads".
		if ( !currentListName.equals( "*fallbacktoglobal*" ) ) {
			int listIndex = symbListMgr.indexOfList( currentListName );
			if ( listIndex >= 0 ) {
				SymbolList symblist = symbListMgr.getList( listIndex );
				currentListCode = "Name:" + symblist.getName();
			}
		}
		else {
			currentListCode = currentListName;
		}
		
		spin.selectByCode( currentListCode );
	}

	@Override
	public void finish ()
	{
		// Rolls the shared set back to its snapshot on every non-OK exit, whatever closed the
		// activity.
		if ( resultCode == RESULT_CANCELED ) {
			cfgSet.copyFrom( originalSet );
		}
		
		super.finish ();
	}
	
	/**
	 * Sets both the field that finish() reads and the activity result, so the two cannot disagree.
	 */
	private static void setResultCode ( DefsForNewProjectsSetEditActivity me, int resCode )
	{
		me.resultCode = resCode;
		me.setResult( resCode );
	}

    //=========================================================================================
    //  EVENTS
    //=========================================================================================

	@Override
	public void onBackPressed ()
	{
		// Back goes through the same confirmation as the Cancel buttons.
		OnBtnCancel();
	}
	
	@OnClick
	void OnBtnCancel ()
	{
		final DefsForNewProjectsSetEditActivity me = this;
        // Only the confirming choice closes the screen; it marks the result cancelled so finish()
        // restores the snapshot.
        DialogHelper.showYesNoTextWithCancel(this, getString(R.string.prompt_quitcurrfunction),
                new Runnable() {
                    public void run() {
                    	setResultCode(me, RESULT_CANCELED);
                        me.finish();
                    }
                },
                null);	
	}
    
	@OnClick
	void OnBtnOk ()
	{
		// The name is trimmed before it is checked, so a name of only spaces counts as empty.
		String setName = getEditTextOrDefault( R.id.editText_name, "" ).trim();
		int errMessage = R.string.empty_string;
		
		if ( setName.isEmpty() ) {
			errMessage = R.string.toast_enter_name;
		}
		else {
			CodeGroup alreadyExist = cfgSetManager.findConfigSetByName( setName );
			// A match that is the set being edited is allowed, so saving without renaming does not
			// fail.
			if ( alreadyExist != null && alreadyExist != cfgSet ) {
				errMessage = R.string.cfg_set_namealreadyused;
			}
		}
		
		// Kept as the sentinel unless a real list is selected, so the sentinel string itself is
		// stored when the global library is chosen.
		String libName = "*fallbacktoglobal*";
		
		if ( errMessage == R.string.empty_string )
		{
			View spin = findViewById( R.id.spn_symbollib );
			
			// A missing spinner gives an empty code, which leaves the global fallback in place.
			String selectedCode = spin instanceof GeoDropDownSpinner 
				? ((GeoDropDownSpinner) spin).getSelectedCode()
				: "";

			selectedCode = selectedCode.trim();
			if ( !selectedCode.isEmpty() && !selectedCode.equals( "*fallbacktoglobal*" ) ) 
			{
				// The stored name comes from the item text, not its code; any "Name:" prefix is
				// removed so only the bare list name is saved.
				libName = spin instanceof GeoDropDownSpinner 
					? ((GeoDropDownSpinner) spin).getSelectedText()
					: "";
					
				if ( libName.startsWith( "Name:" ) ) {
					libName = libName.substring( "Name:".length() );
				}
			}
		}
		
		boolean ok = true;
		
		if ( errMessage != R.string.empty_string ) {
			ok = false;
			// On an error nothing is written to the set and the screen stays open.
			showToastResource( errMessage, Toast.LENGTH_SHORT, false );
		}
		else {
			cfgSet.name = setName;
			cfgSet.note = getEditTextOrDefault( R.id.ed_Notes, "" ).trim();
			cfgSet.fallbackTarget = libName;
		}

		if ( ok ) 
		{
	        // The result is set to OK before finish(), so finish() keeps the edits instead of
	        // restoring the snapshot.
	        resultCode = RESULT_OK;
	        setResult( RESULT_OK );
			finish();
		}
	}
    
	@OnClick
	void OnBtnChangeSymbLib ()
	{
    	//	save current index of list, as user can choose from the menu a list and click Cancel
		SymbolListManager mgr = SymbolListManager.getInstance();
		// The chooser changes the manager's current list, so the caller's index is saved here and
		// restored when the result arrives.
		final int currentIndex = mgr.getCurrentIndex();
		
		//	select the list associated with the Set 
		mgr.selectListByName( cfgSet.fallbackTarget );
		// If the set's target names no existing list, the chooser opens on the "Standard" list
		// instead.
		if ( mgr.getCurrentIndex() < 0 ) {
			mgr.selectListByName( "Standard" );
		}
		
		final SymbolListManager manager = mgr;
		
       	Intent intent = new Intent(this, ActivityPointSymbolsLibraryChoose.class );
    	// The same request code is used when opening the layers editor.
    	startTrackedActivity( intent, 65532, new ActivityResultHandler() {
			
			@Override
			public void onOkResult ( Intent data )
			{
				//	remember the name of the chosen list
				cfgSet.fallbackTarget = manager.getCurrentName( "Standard" );
				
				populateSymbolLibSpinner();
			}
    		
	    	@Override
	    	public void dispatchResult ( int resultCode, Intent data )
	    	{
	    		// Overridden for every result code, so the earlier current list is restored
	    		// whether the chooser was confirmed or cancelled, after the base dispatch has run.
	    		super.dispatchResult( resultCode, data );
	    		
	    		//	reselect the symbols list that exist before
	    		//	we enter the activity for selecting a new one
	    		manager.selectList( currentIndex );
	    	}
    	});
	}

	//	open CAD layers list for the selected Set
    //
	@OnClick
	void OnBtnEditLayers ()
	{
    	// Built for this set's UID and stored in the global object registry under
    	// "LayersEmulation" before the layers screen starts.
    	LayerManager cfg = new LayerManager( cfgSetUID );
    	
        GlobalObjRefsMgr gomgr = GlobalObjRefsMgr.requireInstance();
        gomgr.put( "LayersEmulation", cfg );
        
    	//	as we enter the Codes library, select its symbols library from the Set being edited
		SymbolListManager mgr = SymbolListManager.getInstance();
		// The same save, select and fall-back-to-"Standard" sequence as in OnBtnChangeSymbLib,
		// undone in dispatchResult.
		final int currentIndex = mgr.getCurrentIndex();
		
		//	select the list associated with the Set 
		mgr.selectListByName( cfgSet.fallbackTarget );
		if ( mgr.getCurrentIndex() < 0 ) {
			mgr.selectListByName( "Standard" );
		}

		final SymbolListManager manager = mgr;

		Intent intent = new Intent( this, CADLayersActivity.class );
		intent.putExtra( "ActivityMode", 1 );
		intent.putExtra( "LayerID", -1 );
		
        startTrackedActivity( intent, 65532,
                new ActivityResultHandler() {
		    	@Override
		    	public void dispatchResult ( int resultCode, Intent data )
		    	{
		    		super.dispatchResult( resultCode, data );
		    		
		    		//	reselect the symbols list that exist before
		    		//	we entered the activity for selecting a new one 
		    		manager.selectList( currentIndex );
		    	}
				@Override
				public void onOkResult (Intent data) 
				{
		            // Redraws every field, including the layer count, after the layers screen
		            // reports OK.
		            DefsForNewProjectsSetEditActivity.this.showConfigFields();
				}
        });
	}


}
