/*
 * Modal dialog that lists the names of the help panel controller's stored views and lets the user
 * rename or delete the selected one. The constructor builds the widgets, attaches listeners, fills
 * the list and then blocks in show() while the modal dialog is open. List positions match indices
 * in the controller's views vector, so the selected index is passed straight to deleteView and
 * renameView. After either call the list is refilled and the action builder's view menu is flagged
 * and rebuilt.
 */
package com.belretra.generic_client;

import com.belretra.util.ApplicationConfig;

import esign.AwtUtilities;
import esign.InputDialogs;
import esign.ViewpointState;
import esign.X3DHelpPanel;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for deleting and renaming stored views.
 */
public class EditViewDialog extends JDialog implements ActionListener, ListSelectionListener {

  /**
   * Creates new EditViewDialog
   */
  public EditViewDialog(Frame parent) {
    super(parent, ApplicationConfig.getLocalizedString("EditViewDialog.title"), true);
    // Components must exist before listeners attach to them, and listeners are attached before
    // refreshList so its initial selection fires valueChanged and enables the buttons.
    initComponents();
    addListeners();
    refreshList();
    pack();
    AwtUtilities.centerOnParent(this);
    this.setResizable(false);
    show();
  }

  private static String getString(String key) {
    return ApplicationConfig.getLocalizedString(key);
  }

  public final void addListeners() {
    closeButton.addActionListener(this);
    deleteButton.addActionListener(this);
    renameButton.addActionListener(this);
    viewList.addListSelectionListener(this);
  }

  public final void initComponents() {
    closeButton = new JButton(getString("CLOSE"));
    deleteButton = new JButton(getString("DELETE"));
    renameButton = new JButton(getString("EditViewDialog.rename"));
    
    // Both start disabled and valueChanged enables them once a row is selected, so with no stored
    // views they stay off.
    deleteButton.setEnabled(false);
    renameButton.setEnabled(false);
    
    listModel = new DefaultListModel();
    viewList = new JList(listModel);
    // Ten rows fix the preferred height of the scroll pane regardless of how many views exist.
    viewList.setVisibleRowCount(10);
    viewList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane listScrollPane = new JScrollPane(viewList);
    
    JPanel panel = new JPanel();
    panel.setBorder(new EmptyBorder(7, 7, 7, 7));
    
    panel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    
    // Grid: the list spans three columns in row 1, and rename, delete and close take columns 1 to
    // 3 of row 2.
    c.gridx = 1;
    c.gridy = 1;
    c.insets.top = 5;
    c.insets.right = 10;
    c.insets.bottom = 5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 3;
    panel.add(listScrollPane, c);
    c.gridwidth = 1;
    c.gridy += 1;
    c.gridx = 1;
    panel.add(renameButton, c);
    c.gridx += 1;
    panel.add(deleteButton, c);
    c.gridx += 1;
    panel.add(closeButton, c);
    getContentPane().add(panel);

  }
  
  public final void refreshList() {
    X3DHelpPanel helpPanel;
    // Without a help panel the list keeps its current contents.
    if ((helpPanel = (X3DHelpPanel)B3DClient.instance.control.browser.helpPanel) == null) return;
    Vector views = helpPanel.controller.views;
    // Cleared first so a refill after delete or rename holds no stale names.
    listModel.removeAllElements();
    for (int index = 0; index < views.size(); ++index) {
      ViewpointState project =(ViewpointState)views.elementAt(index);
      listModel.addElement(project.m_name);
    }
    // Selecting the first row after each refill keeps a valid selection; e.g. deleting row 2 of 3
    // leaves 2 names with row 0 selected.
    if (listModel.size() > 0) viewList.setSelectedIndex(0);
  }
  
  
  @Override
  public void valueChanged(ListSelectionEvent e) {
    // An index of -1 means nothing is selected, which disables both buttons.
    boolean enabled = viewList.getSelectedIndex() >= 0;
    deleteButton.setEnabled(enabled);
    renameButton.setEnabled(enabled);
  }
  
  @Override
  public void actionPerformed(ActionEvent ae) {
    
    Object source;
    int selected;
    
    if ((source = ae.getSource()) == closeButton) {
      this.dispose();
      return;
    }
    
    if (source == deleteButton) {
      
      selected = viewList.getSelectedIndex();
      X3DHelpPanel helpPanel;
      if ((helpPanel = (X3DHelpPanel)B3DClient.instance.control.browser.helpPanel) != null) {
        
        helpPanel.controller.deleteView(selected);
        refreshList();
        // Setting viewsChanged before refreshViewMenu makes it actually rebuild, so the main menu
        // drops the deleted view.
        B3DClient.instance.actionBuilder.viewsChanged = true;
        B3DClient.instance.actionBuilder.refreshViewMenu();
      }
      return;
    }
    
    if (source == renameButton) {
      
      String name = (String)viewList.getSelectedValue();
      // The prompt shows the old name; a null result means the user cancelled, and nothing is
      // renamed.
      if ((name = InputDialogs.showInputDialog(B3DClient.instance.frame,
                                               getString("EditViewDialog.renameDialogTitle"),
                                               getString("EditViewDialog.renameDialogText") + " " + name + ":",
                                               getString("OK"),
                                               getString("CANCEL"))) == null) return;
      
      selected = viewList.getSelectedIndex();
      X3DHelpPanel helpPanel;
      if ((helpPanel = (X3DHelpPanel)B3DClient.instance.control.browser.helpPanel) != null) {
        
        helpPanel.controller.renameView(selected, name);
        refreshList();
        // Uses the same flag-then-refresh step as delete so the main menu shows the new name.
        B3DClient.instance.actionBuilder.viewsChanged = true;
        B3DClient.instance.actionBuilder.refreshViewMenu();
      }
    }
    
  }
  
  private JButton closeButton;
  private JButton deleteButton;
  private JButton renameButton;
  private JList viewList;
  
  private DefaultListModel listModel;
  
}
