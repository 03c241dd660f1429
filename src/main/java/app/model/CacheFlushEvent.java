package app.model;

/**
 * Posted on the event bus once the waiting records have been flushed, so screens redraw.
 */
public class CacheFlushEvent {
}
