/*
 * Asks Android for a cellular network with internet capability and keeps it for callers while it
 * stays available. A volatile state goes from 0 (idle) to 1 (request pending) in
 * requestCellularNetwork, and to 2 when onAvailable stores the network. A watcher thread waits up
 * to three seconds; if no network arrived, it drops back to 0 and unregisters the callback.
 * getNetwork hands out the network only in state 2, and reset undoes a fulfilled request; below
 * API 21 nothing is requested.
 */
package app.ntrip;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import app.activity.AppHelper;

public class NetworkHelper
{
    private static NetworkHelper instance;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private Network network = null;
    private volatile int state = 0;
    /**
     * Polls every 200 ms for up to 3000 ms. The final test holds the same lock as onAvailable, so
     * a network cannot be stored between the state check and the unregister.
     */
    private Runnable waitRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            long startTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - startTime < 3000L && NetworkHelper.this.state != 2)
            {
                try
                {
                    Thread.sleep(200L);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
            synchronized (NetworkHelper.this)
            {
                if(NetworkHelper.this.state != 2)
                {
                    NetworkHelper.this.state = 0;
                    if(Build.VERSION.SDK_INT >= 21 && NetworkHelper.this.connectivityManager != null && NetworkHelper.this.networkCallback != null)
                    {
                        NetworkHelper.this.connectivityManager.unregisterNetworkCallback(NetworkHelper.this.networkCallback);
                    }
                }
            }
        }
    };

    private NetworkHelper()
    {
    }

    public static NetworkHelper getInstance()
    {
        if(instance == null)
        {
            instance = new NetworkHelper();
        }
        return instance;
    }

    /**
     * Only a state-2 helper is unregistered here; a pending request in state 1 is left to the
     * watcher, while network is cleared in every case.
     */
    public synchronized void reset()
    {
        if(this.state == 2)
        {
            this.state = 0;
            if(Build.VERSION.SDK_INT >= 21 && this.connectivityManager != null && this.networkCallback != null)
            {
                this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            }
        }
        this.network = null;
    }

    public Network getNetwork()
    {
        if(this.state == 2)
        {
            return this.network;
        }
        return null;
    }

    public void requestCellularNetwork()
    {
        // Any nonzero state means a request is pending or fulfilled, so repeat calls do nothing
        // until the watcher times out or reset runs.
        if(this.state != 0)
        {
            return;
        }
        if(Build.VERSION.SDK_INT >= 21)
        {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // 12 and 0 are Android's NET_CAPABILITY_INTERNET and TRANSPORT_CELLULAR constants.
            builder.addCapability(12);
            builder.addTransportType(0);
            this.state = 1;
            new Thread(this.waitRunnable).start();
            if(this.networkCallback == null)
            {
                this.networkCallback = new ConnectivityManager.NetworkCallback()
                {
                    @Override
                    public void onAvailable(Network network)
                    {
                        synchronized (NetworkHelper.this)
                        {
                            NetworkHelper.this.network = network;
                            NetworkHelper.this.state = 2;
                        }
                    }
                };
            }
            if(this.connectivityManager == null)
            {
                this.connectivityManager = (ConnectivityManager) AppHelper.getAppContext().getSystemService("connectivity");
            }
            this.connectivityManager.requestNetwork(builder.build(), this.networkCallback);
        }
    }
}
