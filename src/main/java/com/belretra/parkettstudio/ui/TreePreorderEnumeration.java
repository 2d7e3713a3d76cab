/*
 * Walks a TreeModel in preorder from the given root. The stack holds one enumeration for each
 * level still being visited, with the deepest level on top.
 */
package com.belretra.parkettstudio.ui;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.tree.TreeModel;

public final class TreePreorderEnumeration
  implements Enumeration
{
  public TreeModel model;
  public Stack stack;
  
  public TreePreorderEnumeration(Gallery gallery, TreeModel model, Object root)
  {
    this.model = model;
    Vector roots = new Vector(1);
    roots.add(root);
    this.stack = new Stack();
    this.stack.push(roots.elements());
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
    // Take a root R with children A and B, and C under A: the calls return R, A, C, B.
    Object node = ((Enumeration)this.stack.peek()).nextElement();
    int childCount = this.model.getChildCount(node);
    Vector children = new Vector(childCount);
    for (int i = 0; i < childCount; i++) {
      children.add(this.model.getChild(node, i));
    }
    Enumeration childEnumeration = children.elements();
    Enumeration siblings = (Enumeration)this.stack.peek();
    // The spent sibling list is popped before the children are pushed, so the children are visited
    // next.
    if (!siblings.hasMoreElements()) {
      this.stack.pop();
    }
    if (childEnumeration.hasMoreElements()) {
      this.stack.push(childEnumeration);
    }
    return node;
  }
}
