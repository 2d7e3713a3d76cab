package com.belretra.util;

import java.util.logging.Level;

/**
 * Handler that logs every uncaught throwable at SEVERE level through Log.log, with the throwable
 * attached.
 */
public class Log$DefaultLoggingExceptionHandler extends Log$AbstractRegisterableExceptionHandler
{
	  public final void uncaughtException(Thread t, Throwable e)
	  {
	    logException(e);
	  }


	  public static void logException(Throwable t)
	  {
	    Log.log.log(Level.SEVERE, "Uncaught throwable handled", t);
	  }
}
