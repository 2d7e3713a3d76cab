package com.belretra.util;

import java.util.EventObject;

/**
 * This class represents the TimerEvent for an TimerListener
 *
 */
public class TimerEvent extends EventObject
{
	public String tag;

	public TimerEvent(Object source, long t, String tag)
	{
		super(source);
		this.tag = tag;
	}

}
