package com.belretra.util;

/**This is the interface that an EventListener must implement
* 
*/
public interface ProgressListener
{

}
