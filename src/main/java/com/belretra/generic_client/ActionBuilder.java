/*
 * Builds the client menu bar from the GenericMenuBar configuration and maintains a menu of stored
 * views. buildMenuBar walks the config tree recursively, turning menu, item, group and separator
 * elements into ComponentGroup children and registering each created action in the menu bar's
 * ActionMap under its id. rebuildViewMenu regenerates the view menu from the help panel
 * controller's views and wires the view entries, plus the Edit entry when views are stored, to the
 * shared viewListener. refreshViewMenu calls it only when viewsChanged is set.
 */
package com.belretra.generic_client;

import com.belretra.generic_client.actions.BaseAction;
import com.belretra.generic_client.actions.BaseBooleanStateAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.xml.Element;

import esign.ActionMenuItem;
import esign.ComponentGroup;
import esign.GroupMenuEntry;
import esign.MenuSeparator;
import esign.ViewpointState;
import esign.X3DHelpPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Diese Klasse baut die Menüleiste aus den unter GenericMenuBar
 * konfigurierten Aktionen auf.
 */
public class ActionBuilder {

  static Logger log = Logger.getLogger("com.belretra.generic_client.ActionBuilder");

  public B3DClient client;
  public JMenu menu;
  public ActionBuilder$ViewListener viewListener;
  public JMenuItem headerItem;
  /**
   * Set by EditViewDialog after a delete or rename and never reset in this class, so once true
   * every refreshViewMenu call rebuilds.
   */
  public boolean viewsChanged = false;

  public ActionBuilder(B3DClient client) {
    this.client = client;
  }

  public static String localize(String key, boolean isPRQA) {
    return ApplicationConfig.getLocalizedString(key, isPRQA);
  }

  public static JMenu createMenu(String name) {
    JMenu menu = new JMenu();
    B3DClient.setupMenu(menu, name);
    return menu;
  }

  /**
   * Runs prepareMenus, which is empty here and can be overridden, before buildMenuBar; build is
   * final so this order stays fixed.
   */
  public final void build() {
    prepareMenus();
    buildMenuBar();
  }

  public void prepareMenus() {
  }
  
  public void buildMenuBar() {
    ComponentGroup root = client.menuBarGroup;
    Element cfg = ApplicationConfig.instance.getDocumentElement("GenericMenuBar");
    // If the configuration has no GenericMenuBar element under this path, the menu bar gets no
    // configured items.
    Element e = cfg.getElementByPath("GenericMenuBar");
    if (e != null)
      addMenuItems(root, e, ((JMenuBar)root.component).getActionMap());
  }

  public final void addMenuItems(ComponentGroup root, Element e, ActionMap map) {
    Vector children = e.getChildren();

    for (int i = 0; i < children.size(); ++i) {
      Element child = (Element)children.elementAt(i);
      String tag = child.getNodeName().toLowerCase();
      // Strips any dotted prefix after lowercasing, so a tag written as "x.Menu" is handled as
      // "menu".
      tag = tag.substring(tag.lastIndexOf('.') + 1);
      if ("menu".equals(tag)) {
        // start a new submenu
        String id = child.getAttribute("id");
        JMenu menu = createMenu(id);
        ComponentGroup newRoot = new ComponentGroup(menu, id);
        root.addChild(newRoot);
        // recursively add the submenu
        addMenuItems(newRoot, child, map);
      }
      else if ("item".equals(tag)) {
        // normal item
        String id = child.getAttribute("id");
        String cls = child.getAttribute("class");
        Action action;

        // Items whose action class cannot be loaded or instantiated get null here and are skipped,
        // leaving no menu entry.
        if ((action = createAction(id, cls)) != null) {

          JMenuItem mi;
          if (action instanceof BaseAction)
            mi = ((BaseAction)action).createMenuItem();
          else if (action instanceof BaseBooleanStateAction)
            mi = ((BaseBooleanStateAction)action).createMenuItem();
          else
            mi = new JMenuItem(action);

          // An item whose createMenuItem returns null is neither added to the menu nor registered
          // in the map.
          if (mi != null) {
            root.addChild(new ActionMenuItem(mi, id));
            // A repeated id adds a second menu entry but replaces the earlier action under that
            // key in the ActionMap.
            map.put(id, action);
          }
        }
      }
      else if ("group".equals(tag)) {
        // group marker
        String id = child.getAttribute("id");
        root.addChild(new GroupMenuEntry(id));
      }
      else if ("separator".equals(tag))
        root.addChild(new MenuSeparator());
      else
        log.warning("ActionBuilder: illegal tag '" + tag + "'.");
    }
  }

  /**
   * Loads the action class by name and delegates construction to BaseAction.create; a null or
   * empty class name falls back to the id, so an item with id "a.b.Print" and no class attribute
   * loads class a.b.Print. Returns null after logging on any exception.
   */
  public static Action createAction(String name, String className) {

    if (className == null || className.length() == 0)
      className = name;
    try {

      Class actionClass = Class.forName(className);
      return BaseAction.create(actionClass);
    }
    catch (ClassNotFoundException e) {
      log.warning("ActionBuilder: class '" + className + "' not found.");
    }
    catch (Exception e) {
      log.warning("ActionBuilder: error on creating action object '" + className + "'.");
    }
    return null;
  }

  /**
   * Rebuilds the view menu in this order: header, Edit (only with stored views), optional
   * help-panel checkbox, separator, default view, then one entry per stored view. menu, headerItem
   * and viewListener must be assigned before calling, since menu is cleared and refilled with
   * them.
   */
  public final void rebuildViewMenu() {
    Vector views = null;
    boolean stored = false;
    X3DControl control;
    X3DHelpPanel helpPanel;

    // stored is true only when the control, its help panel and a non-empty views vector all exist;
    // otherwise only the fixed entries are built.
    if ((((control = client.control) != null && (helpPanel = (X3DHelpPanel)control.browser.helpPanel) != null && (views = (helpPanel.controller.views)) != null) && views.size() > 0))
      stored = true;

    menu.removeAll();
    menu.add(headerItem);

    if (stored) {
      JMenuItem editItem = new JMenuItem(B3DClient.getString("EDIT"));
      editItem.addActionListener(viewListener);
      menu.add(editItem);
    }

    // The checkbox appears only when the X3DHelpPanel.enabled property is "true" in any letter
    // case, and it starts checked.
    if ("true".equalsIgnoreCase(ApplicationConfig.getProperty("X3DHelpPanel.enabled"))) {
      JCheckBoxMenuItem helpItem =
          new JCheckBoxMenuItem(localize("B3DClientMenu.showX3DHelpPanel", false), true);
      helpItem.addItemListener(
          new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
              X3DHelpPanel helpPanel;
              if ((helpPanel = (X3DHelpPanel)client.control.browser.helpPanel) != null)
                helpPanel.setVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
          });
      menu.add(helpItem);
    }

    menu.addSeparator();

    JMenuItem defaultItem = new JMenuItem(B3DClient.getString("B3DClientMenu.defaultView"));
    defaultItem.addActionListener(viewListener);
    menu.add(defaultItem);

    if (stored) {
      // stored views are addressed by their 1-based index as action command
      for (int n = 0; n < views.size(); ++n) {
        // Each entry is labelled with the view's m_name; e.g. views [A, B] give entry A with
        // command "1" and entry B with command "2".
        JMenuItem viewItem = new JMenuItem(((ViewpointState)views.elementAt(n)).m_name);
        viewItem.setActionCommand(new Integer(n + 1).toString());
        viewItem.addActionListener(viewListener);
        menu.add(viewItem);
      }
    }
  }

  /**
   * Cheap to call after any change, since it rebuilds only when viewsChanged was set.
   */
  public final void refreshViewMenu() {
    if (viewsChanged)
      rebuildViewMenu();
  }
}
