/*
 * Keeps no state; its constructor builds a list that it stores nowhere.
 */
package com.belretra.util;

import java.util.LinkedList;

public class PropertiesMerger
{
	
	public PropertiesMerger()
	{
		new LinkedList();
	}
	
}
