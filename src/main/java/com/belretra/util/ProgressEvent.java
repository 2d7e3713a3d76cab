/*
 * Holds a progress value, range and step for a source object; the public constructor fixes the
 * range at 0 to 100.
 */
package com.belretra.util;

import java.util.EventObject;

/**This class represents the ProgressEvent for an ProgressListener
* 
*/

public class ProgressEvent extends EventObject
{

	public int minimum = 0;
	public int maximum = 100;
	public int value;
	public int step = -1;
    
  private ProgressEvent(Object source, int type, int minimum, int maximum, int value, int step)
  {
  	super(source);
  	this.minimum = minimum;
  	this.maximum = maximum;
    this.value = value;
    this.step = step;
    // Steps below 5 become 5, except -1, which is kept; a step of 2 becomes 5.
    if (step < 5 && step != -1)
    	this.step = 5;
  }
  
  public ProgressEvent(Object source, int type, int value, int step)
  {
  	this(source, type, 0, 100, value, step);
    
  }
}
