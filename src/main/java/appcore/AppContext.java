/*
 * Holds the one app-supplied AppContext behind a weak reference so static helpers such as
 * showMessage can reach an Android Context. getInstance throws NullPointerException if setInstance
 * has not run or the instance has been collected.
 */
package appcore;

import android.content.Context;

import com.bratania.cubedata.gis.datastruct.ShapeType;

import files.MessageUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

public abstract class AppContext {
    private static WeakReference<AppContext> instance;
    
    public abstract Context getContext();

    public static void showMessage(String description, boolean isSuccess) {
        MessageUtils.show(AppContext.getInstance().getContext(), description, isSuccess);
    }

    public static AppContext getInstance() {
        AppContext context = instance.get();
        Objects.requireNonNull(context);
        return context;
    }

    public static void setInstance(AppContext instance) {
        AppContext.instance = new WeakReference<AppContext>(instance);
    }

    public abstract String describe(ShapeType shapeType);

}
