package wt.epm.util.log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * The EPM code's logger: log4j levels, messages that take arguments (a format when the message
 * holds '%', else the arguments appended), and timings. Timings are logged at debug level of the
 * logger named after the class with ".time" appended.
 */
public class EPMLogger {
    private final Logger logger;
    private final Logger timeLogger;

    private EPMLogger(String name) {
        logger = LogR.getLogger(name);
        timeLogger = LogR.getLogger(name + ".time");
    }

    public static EPMLogger getLogger(Class clazz) {
        return new EPMLogger(clazz.getName());
    }

    public static EPMLogger getLogger(String name) {
        return new EPMLogger(name);
    }

    public boolean isTraceEnabled() { return logger.isTraceEnabled(); }

    public boolean isDebugEnabled() { return logger.isDebugEnabled(); }

    public boolean isInfoEnabled() { return logger.isInfoEnabled(); }

    public boolean isWarnEnabled() { return logger.isEnabledFor(Level.WARN); }

    public boolean isTimeDebugEnabled() { return timeLogger.isDebugEnabled(); }

    public void trace(Object message) { logger.trace(message); }

    public void trace(String message, Object... args) {
        if (logger.isTraceEnabled()) logger.trace(text(message, args));
    }

    public void debug(Object message) { logger.debug(message); }

    public void debug(String message, Object... args) {
        if (logger.isDebugEnabled()) logger.debug(text(message, args));
    }

    /** Logs the message and at most max elements of the collection. */
    public void debug(String message, Collection collection, int max) {
        if (!logger.isDebugEnabled()) return;
        StringBuilder sb = new StringBuilder(message).append(" (").append(collection == null ? 0 : collection.size()).append("):");
        if (collection != null) {
            Iterator i = collection.iterator();
            for (int n = 0; n < max && i.hasNext(); n++) sb.append(' ').append(i.next());
            if (i.hasNext()) sb.append(" ...");
        }
        logger.debug(sb);
    }

    public void info(Object message) { logger.info(message); }

    public void warn(Object message) { logger.warn(message); }

    public void error(Object message) { logger.error(message); }

    public void error(Object message, Throwable t) { logger.error(message, t); }

    public void logException(Throwable t) { logger.error(t.getMessage(), t); }

    /** Logs the message at time-debug level and returns the start time for elapsedTime. */
    public long starttiming(String message) {
        timeLogger.debug(message);
        return System.currentTimeMillis();
    }

    /** Logs the message with the milliseconds since the start time. */
    public void elapsedTime(String message, long start) {
        timeLogger.debug(message + " " + (System.currentTimeMillis() - start) + " ms");
    }

    public void timedebug(Object message) { timeLogger.debug(message); }

    private static String text(String message, Object[] args) {
        if (args == null || args.length == 0) return message;
        if (message != null && message.indexOf('%') >= 0) return String.format(message, args);
        return message + " " + (args.length == 1 ? String.valueOf(args[0]) : Arrays.toString(args));
    }
}
