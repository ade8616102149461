/*
 * Prints leveled log lines to standard output as the level name, the caller's class name and a
 * message. A line is dropped when its level is below one process-wide verbosity threshold. Every
 * public helper funnels into the private log method, and the throwable-only variants use the
 * throwable's message as the text. An optional step swaps System.out for a wrapper that prefixes
 * each printed string line with the current UTC time.
 */
package com.galdatro.common.util;

import java.time.LocalDateTime;
import java.time.ZoneId;

import java.io.OutputStream;
import java.io.PrintStream;

public class Log {
  public enum Level {
    TRACE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4),
    FATAL(5);

    final int severity;

    Level(int severity) {
      this.severity = severity;
    }

    /**
     * Returns a negative, zero or positive difference of severities; for example
     * WARN.compare(INFO) is 3 - 2 = 1.
     */
    public int compare(Level b) {
      return severity - b.severity;
    }
  }

  /**
   * Shared by all callers and threads; TRACE has the lowest severity, so by default every level is
   * printed.
   */
  private static Level verbosity = Level.TRACE;

  /**
   * Sets the log verbosity.  By default logging is verbose.
   */
  public static void setVerbosity(Level level) {
    verbosity = level;
  }

  /**
   * After calling this method any output to stdout will have the system time
   * prepended as a timestamp.  Timestamps are UTC format.
   */
  public static void stdoutPrependTimestamp() {
    // Each call wraps whatever System.out currently is, so calling this twice stamps every line
    // twice.
    System.setOut(new TimestampPrintStream(System.out));
  }

  private static void log(Level level, Class<?> clss, String message, Throwable t) {
    // A line passes when its severity is at least the verbosity. With verbosity WARN, an INFO call
    // gives 3 - 2 = 1 and is dropped, while an ERROR call gives 3 - 4 = -1 and prints.
    if (verbosity.compare(level) <= 0) {
      final String msg = String.format("[%s] %s - %s", level.name(), clss.getName(), message);

      System.out.println(msg);

      // printStackTrace writes to standard error, so the trace is not timestamped and can
      // interleave with stdout lines.
      if (t != null) {
        t.printStackTrace();
      }
    }
  }

  /**
   * A throwable without a message prints the text null after the class name.
   */
  private static void logThrowable(Level level, Class<?> clss, Throwable t) {
    Log.log(level, clss, t.getMessage(), t);
  }

  public static void trace(Class<?> clss, String message, Throwable t) {
    Log.log(Level.TRACE, clss, message, t);
  }

  public static void debug(Class<?> clss, String message, Throwable t) {
    Log.log(Level.DEBUG, clss, message, t);
  }

  public static void info(Class<?> clss, String message, Throwable t) {
    Log.log(Level.INFO, clss, message, t);
  }

  public static void warn(Class<?> clss, String message, Throwable t) {
    Log.log(Level.WARN, clss, message, t);
  }

  public static void error(Class<?> clss, String message, Throwable t) {
    Log.log(Level.ERROR, clss, message, t);
  }

  public static void fatal(Class<?> clss, String message, Throwable t) {
    Log.log(Level.FATAL, clss, message, t);
  }

  public static void trace(Class<?> clss, String message) {
    Log.trace(clss, message, null);
  }

  public static void debug(Class<?> clss, String message) {
    Log.debug(clss, message, null);
  }

  public static void info(Class<?> clss, String message) {
    Log.info(clss, message, null);
  }

  public static void warn(Class<?> clss, String message) {
    Log.warn(clss, message, null);
  }

  public static void error(Class<?> clss, String message) {
    Log.error(clss, message, null);
  }

  public static void fatal(Class<?> clss, String message) {
    Log.fatal(clss, message, null);
  }

  public static void warn(Class<?> clss, Throwable t) {
    Log.logThrowable(Level.WARN, clss, t);
  }

  public static void error(Class<?> clss, Throwable t) {
    Log.logThrowable(Level.ERROR, clss, t);
  }

  public static void fatal(Class<?> clss, Throwable t) {
    Log.logThrowable(Level.FATAL, clss, t);
  }

  /**
   * Only println(String) is overridden, so other print and println overloads reach the stream
   * without a timestamp.
   */
  private static class TimestampPrintStream extends PrintStream {
    public TimestampPrintStream(OutputStream out) {
      super(out);
    }

    @Override
    public void println(String x) {
      final String timestamp = LocalDateTime.now(ZoneId.of("UTC")).toString();

      final String amended = String.format("%s %s", timestamp, x);

      super.println(amended);
    }
  }
}
