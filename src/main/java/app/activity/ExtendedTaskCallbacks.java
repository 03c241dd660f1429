/*
 * Extends TaskCallbacks without declaring any further methods.
 */
package app.activity;

public interface ExtendedTaskCallbacks extends TaskCallbacks
{
    
}
