/*
 * Routes clicks and activity results to callbacks. Each bound view reports to this fragment, which
 * forwards the click to the listener stored under the view's id. An activity result goes to a
 * registered handler with a matching request code, or to the base fragment if none matches.
 */
package com.bratania.survey;

import android.content.Intent;
import android.view.View;

import app.activity.BaseFragment;
import app.activity.ResultCallback;
import app.activity.ResultHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class ClickableFragment extends BaseFragment implements View.OnClickListener, ResultCallback
{
	private final Hashtable<Integer, View.OnClickListener> clickListeners
		= new Hashtable<Integer, View.OnClickListener>(8);
	
	private final ArrayList<ResultHandler> resultHandlers
		= new ArrayList<ResultHandler>();
	
	public ClickableFragment()
	{
		
	}
	
	@Override
	public void onResult(ResultHandler handler)
	{
		resultHandlers.remove(handler);
	}
	
	/**
	 * Returns null and binds nothing if the view is not created yet or lacks resId. Binding an id
	 * again replaces its listener.
	 */
	public synchronized<V extends View> V bindClick(int resId, View.OnClickListener l)
	{
		V v = null;
		do
		{
			View view = getView();
			if (view == null) break;
			
			v = (V)view.findViewById(resId);
			if (v == null) break;
			
			clickListeners.put(resId, l);
			v.setOnClickListener(this);
			
		} while (false);
		
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		ResultHandler handler = null;
		// Walks from the end, so the most recently added handler wins. A handler that throws is
		// logged, and the search goes on to older ones.
		for (int i = resultHandlers.size(); ; i--)
		{
			// no handler matched the request code
			if (i <= 0)
			{
				handler = null;
				break;
			}
			try 
			{
				handler = resultHandlers.get(i - 1);
				if (handler.getRequestCode() == requestCode) 
				{
					handler.onActivityResult(this, requestCode, resultCode, data);
					break;
				}
			}
			catch (Exception exp) 
			{
				exp.printStackTrace();
			}
		}
		
		if (handler == null)
			super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) 
	{
		final int id = v.getId();
		View.OnClickListener l = null;
		synchronized (this) {
			l = clickListeners.get(id);
		}
		// Skipping this fragment itself keeps onClick from calling itself forever.
		if ((l != null) && (l != this)) l.onClick(v);
	}
}
