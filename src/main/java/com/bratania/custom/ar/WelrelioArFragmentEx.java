/*
 * Fragment whose onPause and onResume catch and discard any Exception thrown by the superclass
 * handlers.
 */
package com.bratania.custom.ar;

import androidx.fragment.app.Fragment;

public class WelrelioArFragmentEx extends Fragment 
{
	@Override
	public void onPause() 
	{
		try 
		{
			super.onPause();
		} 
		catch (Exception e) { }
	}
	
	@Override
	public void onResume() 
	{
		try
		{
			super.onResume();
		}
		catch (Exception e) { }
	}
}
