/*
 * Hands out SLF4J loggers from a per-class cache and lets a ServiceSettings object start or stop
 * the logging appenders. A single shared instance is created by the static initializer and
 * replaced by register, which also subscribes it to the settings; each construction sets the
 * cube_logdir system property from the log folder path. Logger lookups go through one synchronized
 * method that first tries the last class asked for, then a map keyed by class name, then
 * LoggerFactory. A settings change reads the enableloghandler key and starts or stops every
 * appender of the first logger in the logback context.
 */
package app.survey2;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import paths.PathKey;
import paths.PathManager;

public final class LogHelper implements ServiceSettings.SettingsObserver
{
    private static LogHelper instance;

    private static ServiceSettings configurator;

    private static final HashMap<String, Logger> loggerCache;
    private static Logger lastLogger;
    private static Class<?> lastLoggerClass;

    /**
     * The instance is built while the class loads, so cube_logdir is already set before any logger
     * is requested through this class.
     */
    static
    {
        if (LogHelper.instance == null)
            LogHelper.instance = new LogHelper();

        loggerCache = new HashMap<String, Logger>(4);

        lastLogger = null;
        lastLoggerClass = null;
    }

    protected LogHelper()
    {
        // Map logback cube_logdir location.
        System.setProperty("cube_logdir", PathManager.getInstance().getPath(PathKey.Folder_Log));
    }

    public static void register(ServiceSettings settings)
    {
        LogHelper.configurator = settings;

        // A fresh instance is built, which sets cube_logdir again, and only this new instance is
        // added as an observer.
        LogHelper.instance = new LogHelper();
        LogHelper.configurator.addObserver(LogHelper.instance);
    }

    // logger access

    public static synchronized Logger getLogger(Class<?> loggerClass)
    {
        return cachedLogger(loggerClass);
    }

    public static void logError(Class<?> loggerClass, String message)
    {
        Logger log = cachedLogger(loggerClass);

        if (log != null)
            log.error(message);
    }

    public static void logInfo(Class<?> loggerClass, String message)
    {
        Logger log = cachedLogger(loggerClass);

        if (log != null)
            log.info(message);
    }

    private static synchronized Logger cachedLogger(Class<?> loggerClass)
    {
        try
        {
            // The one-entry fast path returns lastLogger for a repeat request from the same class.
            // Any other class falls through to the map, keyed by class name, and becomes the new
            // last entry, so two classes with the same name share one logger.
            Logger log = null;

            // check for cached logger

            if (LogHelper.lastLoggerClass == loggerClass)
            {
                log = lastLogger;
            }

            if (log == null)
            {
                HashMap<String, Logger> map = loggerCache;

                String key = loggerClass.getName();

                log = map.get(key);

                if (log == null)
                {
                    log = LoggerFactory.getLogger(loggerClass);

                    map.put(key, log);
                }

                lastLogger = log;
                lastLoggerClass = loggerClass;
            }

            return log;
        }
        catch (Exception e)
        {
            // Any exception yields null, which logError and logInfo treat as nothing to log. A
            // null class ends here: the fast path finds no logger, and getName then throws.
            e.printStackTrace();
            return null;
        }
    }

    // settings change event handler

    @Override
    public void onSettingsChanged(ServiceSettings settings)
    {
        // Only the exact string yes enables the appenders; a missing key gives the empty default
        // and stops them.
        String value = settings.getString("enableloghandler", "");
        boolean enableLogHandler = value.equals("yes");

        Logger log = LogHelper.cachedLogger(LogHelper.class);

        if (log != null)
        {
            // The cast assumes logback backs SLF4J. The appenders changed are those of the first
            // logger in the context's list, not those of LogHelper's own logger.
            ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) log;
            LoggerContext context = logger.getLoggerContext();

            List<ch.qos.logback.classic.Logger> loggers =
                    context.getLoggerList();

            logger = loggers.get(0);

            Iterator<Appender<ILoggingEvent>> iter = logger.iteratorForAppenders();

            while (iter.hasNext())
            {
                Appender<ILoggingEvent> appender = iter.next();

                if (enableLogHandler)
                {
                    // Each action is logged through LogHelper's logger before the appender changes
                    // state.
                    log.info("Start Log Appender" + appender.getName());
                    appender.start();
                }
                else
                {
                    log.info("Stop Log Appender" + appender.getName());
                    appender.stop();
                }
            }
        }
    }
}
