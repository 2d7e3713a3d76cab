package com.belretra.util;

public class Log$AwtExceptionHandlerAdapterHack
{
	/**
	 * Registers this class under the system property
	 * {@code sun.awt.exception.handler}.
	 * 
	 * @param defaultExceptionHandler
	 *            the default exception handler (not used)
	 */
	public static void install(Thread.UncaughtExceptionHandler defaultExceptionHandler)
	{
		System.getProperties().put("sun.awt.exception.handler", Log$AwtExceptionHandlerAdapterHack.class.getName());
	}

}
