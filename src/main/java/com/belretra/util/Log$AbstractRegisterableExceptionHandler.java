/*
 * Base for handlers that install themselves for uncaught throwables, both thread-wide and through
 * the AWT adapter.
 */
package com.belretra.util;

public abstract class Log$AbstractRegisterableExceptionHandler implements Thread.UncaughtExceptionHandler
{
	  public final void register()
	  {
	    Thread.setDefaultUncaughtExceptionHandler(this);
	    Log$AwtExceptionHandlerAdapterHack.install(this);
	  }
}
