/*
 * Records each ServiceConnection bound through this process-wide tracker so that unbindService can
 * unbind it and drop the record. Binding goes through bindInternal. It first checks whether the
 * target package of an explicit intent is flagged stopped, and refuses such binds with a warning.
 * Otherwise it records the connection, binds, and removes the record again if binding fails or
 * throws. unbindService unbinds unrecorded connections directly and always clears the record of
 * recorded ones.
 */
package app.connection;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.zzt;
import com.google.android.gms.common.wrappers.Wrappers;

public class ConnectionTracker {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile ConnectionTracker sInstance;
    private static final Object sLock = new Object();
    /**
     * Each key maps to itself, so a present key means a bind through this tracker was started and
     * has not failed or been unbound.
     */
    private ConcurrentHashMap<ServiceConnection, ServiceConnection> connectionMap =
            new ConcurrentHashMap<>();

    private ConnectionTracker() {
    }

    @NonNull
    public static ConnectionTracker getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new ConnectionTracker();
                }
            }
        }
        ConnectionTracker instance = sInstance;
        Preconditions.checkNotNull(instance);
        return instance;
    }

    public boolean bindService(@NonNull Context context, @NonNull Intent serviceIntent, @NonNull ServiceConnection serviceConnection, int flags) {
        // The context's class name is used only as a label in the duplicate-binding warning.
        return bindInternal(context, context.getClass().getName(), serviceIntent, serviceConnection, flags);
    }

    @SuppressLint({"UntrackedBindService"})
    public void unbindService(@NonNull Context context, @NonNull ServiceConnection serviceConnection) {
        // zzt connections and connections never recorded here are unbound directly, and errors from
        // an already-unbound connection are swallowed.
        if ((serviceConnection instanceof zzt) || !this.connectionMap.containsKey(serviceConnection)) {
            try {
                context.unbindService(serviceConnection);
                return;
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                return;
            }
        }
        // The finally block drops the record even when the lookup or the unbind throws, so a
        // failed unbind cannot leave a stale entry.
        try {

            ServiceConnection matchedConnection = this.connectionMap.get(serviceConnection);

            try {
                context.unbindService(matchedConnection);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                // ignored: the connection may already be unbound
            }
        } finally {
            this.connectionMap.remove(serviceConnection);
        }
    }

    public final boolean bindInternal(@NonNull Context context, @NonNull String str, @NonNull Intent intent, @NonNull ServiceConnection serviceConnection, int i) {
        boolean z;
        // Stays false when the intent has no explicit component, so such binds always proceed.
        boolean zIsStopped = false;
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            // A package that cannot be found is treated as not stopped, and the bind is still
            // attempted.
            try {
                // 2097152 is ApplicationInfo.FLAG_STOPPED
                if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & 2097152) != 0) {
                    zIsStopped = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (!zIsStopped) {
            if (!(serviceConnection instanceof zzt)) {
                // putIfAbsent returns the existing value. Because values equal their keys, passing
                // the same object twice returns that object and logs nothing. Only an equal but
                // distinct connection already recorded triggers the warning.
                ServiceConnection serviceConnectionPutIfAbsent = this.connectionMap.putIfAbsent(serviceConnection, serviceConnection);
                if (serviceConnectionPutIfAbsent != null && serviceConnection != serviceConnectionPutIfAbsent) {
                    Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, str, intent.getAction()));
                }
                try {
                    z = context.bindService(intent, serviceConnection, i);
                } catch (Throwable e) {
                    // The two-argument remove deletes the entry only while it still maps to this
                    // connection, and the original throwable is then rethrown.
                    this.connectionMap.remove(serviceConnection, serviceConnection);
                    throw e;
                }
                // A false result means nothing was bound, so the record is dropped and a later
                // unbindService takes the direct path.
                if (!z) {
                    this.connectionMap.remove(serviceConnection, serviceConnection);
                }
                return z;
            }
            // zzt connections bypass the map entirely.
            z = context.bindService(intent, serviceConnection, i);
        } else {
            // Nothing is bound or recorded for a stopped package, and the caller gets false.
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            z = false;
        }
        return z;
    }
}
