package com.belretra.util;

/**This is the interface that an EventListener must implement
* 
*/
public interface ProgressListener
{
	void progressStarted(ProgressEvent event);

	void progressChanged(ProgressEvent event);

	void progressEnded(ProgressEvent event);
}
