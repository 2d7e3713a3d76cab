package com.belretra.util;

/**
 * This is the interface that an EventListener must implement
 *
 */
public interface TimerListener
{

	/**
	 * Processes a TimerEvent
	 *
	 * @param e(TimerEvent)
	 */
	public void timeIntervalExpired(TimerEvent e);

}
