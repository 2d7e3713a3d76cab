/*
 * All state is static: the mask level and output flags sit in fields, and one shared formatter and
 * the handlers of a single java.util.logging logger do the writing. The static block gives console
 * output before any set-up. init must be called after setConsoleOutput or setFileOutput for them
 * to apply, while the name flags are read on every format. Every logging method ends in the
 * private write, which filters by mask, finds the calling class and maps the mask to a logging
 * Level.
 */
package com.belretra.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
* Static logging facade over java.util.logging. Levels are bit masks:
* 1 error, 2 warning, 4 info, 8 debug, 16 typed messages, 2048 X3D; a message
* is written if its mask shares a bit with the current level (default 7).
* Output goes to the console and to rotating files in the log folder.
*/

public class Log {

  public static final Logger log = Logger.getLogger("com.belretra");

  private static final String[] LEVEL_NAMES = {"OFF", "ERROR", "WARN", "INFO", "DEBUG"};
  private static final String PREFIX = "belretra";

  private static long level = 7L;
  private static boolean consoleOutput = true;
  private static boolean fileOutput = true;
  private static boolean useNames = false;
  private static boolean shortNames = false;

  /**
   * Writes date, time, level, optional source class and message on one line, then any stack trace;
   * with shortNames, "com.x.Foo" becomes "Foo: ".
   */
  private static final Formatter FORMATTER = new Formatter() {
    public String format(LogRecord r) {
      String name = r.getSourceClassName();
      if (!useNames || name == null)
        name = "";
      else
        name = (shortNames ? name.substring(name.lastIndexOf('.') + 1) : name) + ": ";
      StringWriter w = new StringWriter();
      w.write(String.format("%1$tF %1$tT %2$s %3$s%4$s%n", r.getMillis(), r.getLevel(), name, r.getMessage()));
      if (r.getThrown() != null)
        r.getThrown().printStackTrace(new PrintWriter(w));
      return w.toString();
    }
  };

  static {
    // Parent handlers are bypassed so records are not printed twice; level ALL leaves all
    // filtering to the mask test in write.
    log.setUseParentHandlers(false);
    log.setLevel(Level.ALL);
    addHandler(new ConsoleHandler());
  }

  private static void addHandler(Handler h) {
    h.setLevel(Level.ALL);
    h.setFormatter(FORMATTER);
    log.addHandler(h);
  }

  /**
  * (Re)creates the console and file output as configured.
  */

  public static synchronized void init() {
    // Every existing handler is removed and closed first, so repeated calls neither duplicate
    // output nor leave files open.
    for (Handler h : log.getHandlers()) {
      log.removeHandler(h);
      h.close();
    }
    if (consoleOutput)
      addHandler(new ConsoleHandler());
    if (fileOutput) {
      try {
        new File(getLogFolder()).mkdirs();
        // Rotates through five files of at most 1 << 20 = 1048576 bytes, with %g as the generation
        // number, and appends to an existing file; on failure only file output is lost.
        addHandler(new FileHandler(getLogFolder() + File.separator + PREFIX + "%g.log", 1 << 20, 5, true));
      }
      catch (Exception ex) {
        System.err.println("Log: no log file in " + getLogFolder() + ": " + ex);
      }
    }
  }

  /**
  * Starts the logging session: uncaught exceptions are logged from now on.
  */

  public static void start() {
    new Log$DefaultLoggingExceptionHandler().register();
    log(4L, "Log started (Java " + System.getProperty("java.version") + ", " + System.getProperty("os.name") + ")");
  }

  public static String getLogFolder() {
    return AppFolders.resolvePath(35, "log");
  }

  public static String getLogPrefix() {
    return PREFIX;
  }

  public static void setConsoleOutput(boolean b) {
    consoleOutput = b;
  }

  public static void setFileOutput(boolean b) {
    fileOutput = b;
  }

  public static void setUseNames(boolean b) {
    useNames = b;
  }

  public static void setShortNames(boolean b) {
    shortNames = b;
  }

  public static void setLevel(long mask) {
    level = mask;
  }

  public static void setLogLevel(long mask) {
    setLevel(mask);
  }

  /**
  * Sets the level by name (OFF, ERROR, WARN, INFO, DEBUG: each includes the
  * ones before it; ALL enables every category) or by its numeric mask.
  */

  public static void setLevelName(String name) {
    name = name.trim().toUpperCase();
    for (int i = 0; i < LEVEL_NAMES.length; i++)
      if (LEVEL_NAMES[i].equals(name)) {
        // Index i gives the lowest i bits: WARN at index 2 yields (1 << 2) - 1 = 3, error plus
        // warning, and OFF yields 0.
        level = (1L << i) - 1;
        return;
      }
    if (name.equals("ALL"))
      level = -1L;
    else {
      try {
        // Other text is read as a raw mask, such as "2055" for error, warning, info and X3D;
        // unparsable text leaves the level unchanged.
        level = Long.parseLong(name);
      }
      catch (NumberFormatException ex) {
        warn("unknown log level '" + name + "'");
      }
    }
  }

  public static void setLogLevelName(String name) {
    setLevelName(name);
  }

  public static boolean isEnabled(long mask) {
    // With the default 7, debug (8) gives 7 & 8 = 0 and is dropped, while a mask of 3 passes on
    // its error bit.
    return (level & mask) != 0;
  }

  private static void write(long mask, String message, Throwable t) {
    if (!isEnabled(mask))
      return;
    // The first frame whose class name does not start with Log's own name is the caller shown as
    // the source.
    String caller = StackWalker.getInstance().walk(s -> s.map(StackWalker.StackFrame::getClassName)
        .filter(c -> !c.startsWith(Log.class.getName())).findFirst().orElse(null));
    // The highest-priority bit wins: 3 logs as SEVERE, and masks without the three lowest bits,
    // such as 16 or 2048, log as FINE.
    Level l = (mask & 1L) != 0 ? Level.SEVERE : (mask & 2L) != 0 ? Level.WARNING : (mask & 4L) != 0 ? Level.INFO : Level.FINE;
    log.logp(l, caller, null, message, t);
  }

  public static void log(long mask, String message) {
    write(mask, message, null);
  }

  public static void log(long mask, Throwable t) {
    write(mask, String.valueOf(t), t);
  }

  public static void log(String message) {
    log(4L, message);
  }

  public static void write(long mask, String message) {
    log(mask, message);
  }

  public static void logLevel(long mask, String message) {
    log(mask, message);
  }

  public static void logTyped(long mask, String message) {
    log(mask, message);
  }

  public static void logCategory(long mask, String message) {
    log(mask, message);
  }

  public static void error(String message) {
    log(1L, message);
  }

  public static void warn(String message) {
    log(2L, message);
  }

  public static void info(String message) {
    log(4L, message);
  }

  public static void debug(String message) {
    log(8L, message);
  }

  public static void logException(Throwable t) {
    log(1L, t);
  }

  public static void exception(Throwable t) {
    log(1L, t);
  }

  public static void d(Throwable t) {
    log(1L, t);
  }

  public static void f(Throwable t) {
    log(1L, t);
  }

  public static void g(Throwable t) {
    log(1L, t);
  }
}
