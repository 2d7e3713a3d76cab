/*
 * Pairs one list data model with one selection model, so every JList made by createList shares
 * both, and reads the selected entry as an Appearance2.
 */
package esign;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class SelectableListModel {

  public DefaultListModel    model ;
  public ListSelectionModel selectionModel ;

  public SelectableListModel() {
    super() ;
    model           = new DefaultListModel() ;
    selectionModel  = new DefaultListSelectionModel() ;
    // With single selection the minimum index is the only selected index.
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;
  }

  public final void addListSelectionListener(ListSelectionListener listener) {
    selectionModel.addListSelectionListener(listener) ;
  }

  public final Appearance2 getSelectedItem() {
    int index = selectionModel.getMinSelectionIndex() ;
    // getMinSelectionIndex returns -1 when nothing is selected; an element that is not an
    // Appearance2 makes the cast throw.
    return index != -1 ? (Appearance2)model.getElementAt(index) : null ;
  }

  public final JList createList() {
    JList list = new JList(model) ;
    list.setSelectionModel(selectionModel) ;
    return list ;
  }
}
