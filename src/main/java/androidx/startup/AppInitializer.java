/*
 * Runs Initializer classes once per process and caches what each create call returns. initialize
 * starts a fresh set that tracks the current chain of calls. doInitialize builds each initializer
 * through its no-argument constructor, initializes its dependencies first, then stores the result
 * in mInitialized so later requests get the same object. All of this runs under sLock, the lock
 * that also guards creation of the single instance.
 */
package androidx.startup;

import android.content.Context;

import startup.Initializer;
import tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    final Context mContext;
    final Map<Class<?>, Object> mInitialized;
    final Set<Class<? extends Initializer<?>>> mInitializing;

    AppInitializer(Context context) {
        // Stores the application context; every create call receives it.
        this.mContext = context.getApplicationContext();
        this.mInitializing = new HashSet();
        this.mInitialized = new HashMap();
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance.
     */
    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    <T> T doInitialize(
            Class<? extends Initializer<?>> initializerClass,
            Set<Class<?>> initializing) {
        Object result;
        synchronized (sLock) {
            boolean isTracingEnabled = Trace.isEnabled();
            try {
                if (isTracingEnabled) {
                    Trace.beginSection(initializerClass.getSimpleName());
                }
                // Example: if A lists B and B lists A, initialize(A) adds A and recurses into B,
                // and B's call for A finds A in the set and throws; the catch blocks for B and
                // then A each wrap the error in StartupException before it reaches the caller.
                if (initializing.contains(initializerClass)) {
                    throw new IllegalStateException(String.format(
                            "Cannot initialize %s. Cycle detected.",
                            initializerClass.getName()));
                }
                if (mInitialized.containsKey(initializerClass)) {
                    result = mInitialized.get(initializerClass);
                } else {
                    initializing.add(initializerClass);

                    try {
                        Initializer<?> initializer = initializerClass.getDeclaredConstructor().newInstance();

                        // If this initializer has dependencies, initialize them.
                        List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                        if (!dependencies.isEmpty()) {
                            for (Class<? extends Initializer<?>> dependencyClass : dependencies) {
                                // Skip dependencies that are already initialized.
                                if (!mInitialized.containsKey(dependencyClass)) {
                                    // This recursion re-enters sLock, which a Java monitor allows
                                    // for the thread that already holds it.
                                    doInitialize(dependencyClass, initializing);
                                }
                            }
                        }

                        result = initializer.create(mContext);
                        initializing.remove(initializerClass);
                        mInitialized.put(initializerClass, result);
                    } catch (Throwable throwable) {
                        // Reflection failures, cycle errors from dependencies and errors thrown by
                        // create all reach the caller as StartupException.
                        throw new StartupException(throwable);
                    }
                }
            } finally {
                Trace.endSection();
            }
        }
        return (T) result;
    }

    public <T> T initialize(Class<? extends Initializer<T>> component) {
        return doInitialize(component, new HashSet<>());
    }

    private static volatile AppInitializer sInstance;
    private static final Object sLock = new Object();
}
