/*
 * Holds an ordered, fixed set of objects, where a missing array and a zero-length one both count
 * as empty. The array and list constructors copy their input into an internal array. toArray
 * returns a clone, while iterator and toList give fixed-size list views over that array.
 */
package esign;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Selection
{
  private Object[] elements;
  public static final Selection EMPTY = new Selection();

  public Selection()
  {
  }

  public Selection(Object elements[])
  {
    this.elements = new Object[elements.length];
    System.arraycopy(elements, 0, this.elements, 0, elements.length);
  }

  public Selection(Object element)
  {
    this.elements = (new Object[] { element });
  }

  public Selection(List elements)
  {
    this.elements = elements.toArray();
  }

  public final boolean equals(Object rhs)
  {
    if(this == rhs)
      return true;
    if(!(rhs instanceof Selection))
      return false;
    Selection that = (Selection)rhs;
    // Emptiness is compared first, so a default-constructed selection equals one built from an
    // empty array. Otherwise elements must match pairwise in order, e.g. [a,b] differs from [b,a].
    if(isEmpty())
      return that.isEmpty();
    if(that.isEmpty())
      return false;
    int nelements = elements.length;
    if(nelements != that.elements.length)
      return false;
    for(int i = 0; i < nelements; i++)
      if(!elements[i].equals(that.elements[i]))
        return false;

    return true;
  }

  public final Object first()
  {
    if(isEmpty())
      return null;
    else
      return elements[0];
  }

  private boolean isEmpty()
  {
    return elements == null || elements.length == 0;
  }

  public final Iterator iterator()
  {
    return Arrays.asList(elements != null ? elements : new Object[0]).iterator();
  }

  public final Object[] toArray()
  {
    if(elements == null)
      return new Object[0];
    else
      return (Object[])elements.clone();
  }

  public final List toList()
  {
    return Arrays.asList(elements != null ? elements : new Object[0]);
  }

  public final String toString()
  {
    if(isEmpty())
      return "<empty_selection>";
    else
      return toList().toString();
  }
}
