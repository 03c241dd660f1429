/*
 * Abstract Runnable base with public name, paused, stopped and cancelled fields, plus a
 * NativeString obtained from NativeStringPool.getInstance() for each instance.
 */
package worker;

import app.text.NativeString;
import app.text.NativeStringPool;

public abstract class Worker implements Runnable {
    public String name = "";
    public boolean paused = false;
    public boolean stopped = false;
    public boolean cancelled = false;
    public NativeString config = NativeStringPool.getInstance().obtain();
}
