package com.belretra.parkettstudio.ui;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.tree.TreeModel;

public final class GalleryClosure7
  implements Enumeration
{
  public TreeModel model;
  public Stack stack;
  
  public GalleryClosure7(Gallery paramGallery, TreeModel paramTreeModel, Object paramObject)
  {
    this.model = paramTreeModel;
    Vector localVector = new Vector(1);
    localVector.add(paramObject);
    this.stack = new Stack();
    this.stack.push(localVector.elements());
  }
  
  @Override
  public final boolean hasMoreElements()
  {
    if ((this.stack.empty()) || (!((Enumeration)this.stack.peek())
      .hasMoreElements())) {
      return false;
    }
    return true;
  }
  
  @Override
  public final Object nextElement()
  {
    Object localObject = ((Enumeration)this.stack.peek()).nextElement();
    int i = this.model.getChildCount(localObject);
    Vector localVector = new Vector(i);
    for (int j = 0; j < i; j++) {
      localVector.add(this.model.getChild(localObject, j));
    }
    Enumeration localEnumeration1 = localVector.elements();
    Enumeration localEnumeration = (Enumeration)this.stack.peek();
    if (!localEnumeration.hasMoreElements()) {
      this.stack.pop();
    }
    if (localEnumeration1.hasMoreElements()) {
      this.stack.push(localEnumeration1);
    }
    return localObject;
  }
}
