package app.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bratania.base.GeoBaseActivity;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the EventBus from onCreate until onDestroy, so subclasses receive events for
 * their whole lifetime.
 */
public class BaseFragment extends Fragment {
	
    /**
     * Passes the given resource id on to the hosting activity
     * @param cmd resource id handed to the activity
     * @param longDelay flag handed to the activity
     */
	protected void sendActivityCommand(int cmd, boolean longDelay)
    {
    	// The hosting activity must be a GeoBaseActivity. When the fragment is detached, the
    	// message is dropped.
    	GeoBaseActivity activity = (GeoBaseActivity)getActivity();
    	if (activity != null)
    	{
    		activity.showToastResource(cmd, 0, longDelay);
    	}
    }

    /**
     * Passes the given text on to the hosting activity
     * @param msg text handed to the activity
     * @param longDelay flag handed to the activity
     */
	protected void sendStringCommand(String msg, boolean longDelay)
    {
    	GeoBaseActivity activity = (GeoBaseActivity)getActivity();
    	if (activity != null)
    	{
    		activity.showToastText(msg, longDelay);
    	}
    }

    /**
     * Hide or show the specified child view
     * @param resId id of the child view
     * @param visibility
     * <li>{@link android.view.View#VISIBLE VISIBLE} to show
     * <li>{@link android.view.View#INVISIBLE INVISIBLE} to hide
     */
    protected void setChildVisibility(int resId, int visibility)
    {
        // getView is null before the view is created and after it is destroyed; the call is then
        // ignored.
        View v = getView();
        if (v != null)
        {
        	v = v.findViewById(resId);
            if (v != null)
            {
                v.setVisibility(visibility);
            }
        }    	
    }
    
	public static class EventMessage
	{

	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        // Unregisters only if still registered, so repeated teardown does not fail.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }    
    
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    /**
     * Runs on the main thread. EventMessage carries no data, and subclasses may override this
     * handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@SuppressWarnings("unused") EventMessage event)
    {
    	
    }


}
