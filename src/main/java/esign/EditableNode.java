/*
 * Edit part that exposes its root figure, children, selection and focused node, and sets
 * properties on model figures.
 */
package esign;

import java.util.List;

public interface EditableNode
         extends EditPart {

  public Figure getRoot() ;

  public List getChildren2() ;

  public List getSelectedItems() ;

  public Figure getFocusedNode() ;

  public void setProperty(Figure model, Object val) ;
}
