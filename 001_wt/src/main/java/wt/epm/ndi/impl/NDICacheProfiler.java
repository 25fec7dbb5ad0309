/*
 * Times nested start and stop calls for a target class and reports the totals through debug
 * logging. getProfiler returns an enabled profiler only if this class's debug was on when it was
 * acquired and while the target class's debug is on. Such a profiler is shared by storing it in
 * the current transaction's global map, where it also listens for completion, or in the method
 * context when no transaction is open. start and stop add up an outermost-span total, plus per-key
 * totals and counts, all in milliseconds. printProfileData logs these and resets the outer total
 * and count.
 */
package wt.epm.ndi.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.epm.util.log.EPMLogger;
import wt.method.MethodContext;
import wt.pom.Transaction;
import wt.pom.TransactionCommitListener;
import wt.util.WTException;

public class NDICacheProfiler implements TransactionCommitListener {

  private static final EPMLogger logger = EPMLogger.getLogger(NDICacheProfiler.class);

  /**
   * Milliseconds summed over outermost start/stop spans only.
   */
  private long total_time;
  private int count;
  private Class targetClass;
  private long start_time;
  /**
   * Nesting depth of open start calls; start_time is taken only when it goes from 0 to 1.
   */
  private int running = 0;

  protected EPMLogger classLogger = null;

  private static class Instrumentation {
    public long start = 0;
    public long total = 0;
    public int counter = 0;
  }

  /**
   * Per-key timings; a key whose start is 0 is treated as not running.
   */
  private Map<String, Instrumentation> timing = new HashMap<String, Instrumentation>();

  /**
   * Method acquires the profiler for a class.
   */
  public static NDICacheProfiler getProfiler(Class clazz) throws WTException {
    return getProfiler(clazz, false);
  }

  /**
   * Method acquires the profiler for a class. Optionally creates a new profiler.
   */
  public static NDICacheProfiler getProfiler(Class clazz, boolean create) throws WTException {

    // This fresh profiler is what callers get when profiling is off: its classLogger stays null,
    // so isEnabled is false and start and stop return at once.
    NDICacheProfiler profiler = new NDICacheProfiler(clazz);

    if (clazz == null || !logger.isDebugEnabled())
      return profiler;

    EPMLogger classLogger = EPMLogger.getLogger(clazz);
    if (classLogger.isDebugEnabled()) {
      // Reuses the profiler already stored for this class unless create is true or none is stored,
      // in which case a new one is registered and stored in its place.
      profiler =
          (create == false) && isNDICacheProfilerRegistered(clazz)
              ? getCurrentNDICacheProfiler(clazz)
              : registerNewNDICacheProfiler(clazz);
    }
    // Also reached when the target class's debug is off; the unregistered profiler then gets the
    // logger but stays disabled until that logger's debug is turned on.
    profiler.classLogger = classLogger;

    return profiler;
  }

  /**
   * Method returns a flag indicating whether the current transaction/method context contains a
   * profiler for the specified class.
   */
  private static boolean isNDICacheProfilerRegistered(Class clazz) throws WTException {
    boolean result;
    // Checks the same store that registerNewNDICacheProfiler writes to: the transaction when one
    // is open, otherwise the method context key made of the class name plus .time.
    if (Transaction.getCurrentTransaction() != null) {
      result = Transaction.getCurrentTransaction().containsKeyInContext(clazz, true, false);
    } else if (MethodContext.getContext().get(clazz.getName() + ".time") != null) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  /* Method registers a Profiler for the specified class with the transaction/method context. */
  private static NDICacheProfiler registerNewNDICacheProfiler(Class clazz) throws WTException {
    NDICacheProfiler profiler = new NDICacheProfiler(clazz); // create a new instance
    // Registering as a transaction listener makes the profiler print its data in beforeCompletion.
    if (Transaction.getCurrentTransaction() != null) {
      // register it with the transaction and transaction context
      Transaction.getCurrentTransaction().addTransactionListener(profiler);
      Transaction.getCurrentTransaction().getGlobalMap().put(clazz, profiler);
    } else {
      MethodContext.getContext().put(clazz.getName() + ".time", profiler);
    }

    return profiler;
  }

  private static NDICacheProfiler getCurrentNDICacheProfiler(Class clazz) throws WTException {
    NDICacheProfiler profiler = null;
    if (Transaction.getCurrentTransaction() != null) {
      // find the object in the transaction
      profiler = (NDICacheProfiler) Transaction.getCurrentTransaction().getGlobalMap().get(clazz);
    } else {
      profiler = (NDICacheProfiler) MethodContext.getContext().get(clazz.getName() + ".time");
    }
    return profiler;
  }

  public boolean isEnabled() {
    // Evaluated on each call, so it follows later changes to the target logger's level.
    return targetClass != null && classLogger != null ? classLogger.isDebugEnabled() : false;
  }

  private NDICacheProfiler(Class clazz) {
    total_time = 0;
    running = 0;
    count = 0;
    targetClass = clazz;
  }

  /**
   * printProfileData reports only after this has been called at least once since the last report.
   */
  public int incrementCount() {
    return ++count;
  }

  public void start() {
    start((String) null);
  }

  public void start(String key) {

    if (!this.isEnabled())
      return;

    logger.trace("start: running=%d, key=%s", Integer.valueOf(running), key);

    // If transactional, make sure we only time the outer scope
    if (running == 0) {
      // Only the outermost start records start_time. For example, start(), start("a"), stop("a"),
      // stop() adds only the outer span to total_time, while "a" gets its own total and a counter
      // of 1.
      start_time = System.currentTimeMillis();
    }
    // running is incremented before the key checks, so a start that then throws still counts as an
    // open level.
    running++;

    if (key == null)
      return; // no instrumentation

    Instrumentation in = (Instrumentation) timing.get(key);
    if (in == null) {
      in = new Instrumentation();
      timing.put(key, in);
    }

    logger.trace("       in.start=%d, in.total=%d, in.counter=%d", Long.valueOf(in.start),
        Long.valueOf(in.total), Integer.valueOf(in.counter));

    // A key cannot be nested: starting it again before stopping it throws IllegalStateException.
    if (in.start != 0)
      throw new IllegalStateException();

    in.start = System.currentTimeMillis();
    in.counter++;

  }

  public void stop() {
    stop((String) null);
  }

  public void stop(String key) {

    if (!this.isEnabled())
      return;

    logger.trace("stop: running=%d, key=%s", Integer.valueOf(running), key);

    // A stop without a matching start throws. running is decremented before the key checks, so a
    // stop that throws on its key still closes one level.
    if (running == 0)
      throw new IllegalStateException();
    running--;

    // If transactional, make sure we only time the outer most scope
    if (running == 0) {
      total_time += (System.currentTimeMillis() - this.start_time);
    }

    if (key == null)
      return; // no instrumentation

    Instrumentation in = timing.get(key);
    if (in == null) {
      logger.trace("       in=null");
      throw new IllegalStateException();
    }

    logger.trace("       in.start=%d, in.total=%d, in.counter=%d", Long.valueOf(in.start),
        Long.valueOf(in.total), Integer.valueOf(in.counter));

    // Stopping a key that is not running throws.
    if (in.start == 0)
      throw new IllegalStateException();

    in.total += (System.currentTimeMillis() - in.start);
    // Resetting start to 0 lets the same key be started again.
    in.start = 0;

  }

  @Override
  public void notifyCommit() {
  }

  @Override
  public void notifyRollback() {
  }

  @Override
  public void finishTransaction() {
  }

  @Override
  public void beforeCompletion() {
    // Prints while the transaction is still open, just before it completes; the other listener
    // callbacks do nothing.
    printProfileData();
  }

  public void printProfileData() {
    if (this.isEnabled()) {
      // Nothing is logged unless incrementCount was called since the last report.
      if (count > 0) {
        // Lines take the form class.TOTAL: milliseconds / count, followed by class.key:
        // milliseconds / counter for each key.
        logger.debug(targetClass.getName() + ".TOTAL: " + total_time + " / " + String.valueOf(count));
        // Only the outer total and count are reset; per-key totals and counters keep adding up
        // into later reports.
        count = 0;
        total_time = 0;
        for (Iterator<Map.Entry<String, Instrumentation>> miter = timing.entrySet().iterator(); miter.hasNext();) {
          Map.Entry<String, Instrumentation> me = miter.next();
          logger.debug(targetClass.getName() + "." + me.getKey() + ": " + me.getValue().total + " / "
                  + String.valueOf(me.getValue().counter));
        }
      }
    }
  }
}
