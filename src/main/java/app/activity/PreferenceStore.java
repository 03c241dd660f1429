/*
 * In-memory key-value store of settings. The boolean and enum readers return the caller's default
 * whenever a key is missing or holds a value of another type.
 */
package app.activity;

import java.util.Hashtable;

public class PreferenceStore
{
    final private Hashtable<String, Object> values = new Hashtable<String, Object>();

    /**
     * Only an existing Boolean is flipped and stored; a missing or non-Boolean key returns
     * defaultValue and stores nothing. With true stored, the call stores false and returns false.
     */
    synchronized public boolean toggleBoolean(String key, boolean defaultValue)
    {
    	Object value = values.get(key);
    	if ((value == null) || !(value instanceof Boolean))
        {
            return defaultValue;
        }
        boolean newValue = !((Boolean) value);
        values.put(key, newValue);
        return newValue;
    }
	    
    synchronized public boolean getBoolean(String key, boolean defaultValue)
    {
        Object value = values.get(key);
        if ((value == null) || !(value instanceof Boolean))
        {
            return defaultValue;
        }
        return (Boolean) value;
    }

    synchronized public void putValue(String key, Object value)
    {
        values.remove(key);
        values.put(key, value);
    }
    
    /**
     * Not synchronized, but each Hashtable.get is synchronized on its own.
     */
    public <T extends Enum<T>> T getEnum(final String key, T defaultValue, Class<T> clazz)
    {
        final Object value = values.get(key);
        if (value == null || !clazz.isInstance(value))
        {
            return defaultValue;
        }
        final T valueCast = clazz.cast(value); 
        return (valueCast != null) ? valueCast : defaultValue;
    }

}
