package esign;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KeyedNode
{
	/**
	* The key or identifier for the node. 
	*/
	public Identifier key;
	/**
	* Child nodes or items.
	*/
	public List children;
	
	
	public KeyedNode()
	{
		children = new ArrayList();
	}
	public KeyedNode(Identifier key)
	{
		this();
		this.key = key;
	}
	public final void addChild(Object child)
	{
		children.add(child);	
	}
	public final void addChildren(Collection childs)
	{
		children.addAll(childs);	
	}

}
