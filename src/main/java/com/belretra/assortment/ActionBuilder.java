/*
 * Builds the menu bar and toolbar from the "GenericMenuBar" and "GenericToolBar" configuration
 * documents. buildUi fills app.menuManager first, then the toolbar of the application frame. Menus
 * are walked recursively, and a "package" attribute is inherited down the tree until a node
 * overrides it. Each item becomes an action, created by reflection from a class name, and is
 * registered in the target component's ActionMap under its id.
 */
package com.belretra.assortment;

import com.belretra.assortment.action.AbstractMenuAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.xml.Element;

import esign.ActionMenuItem;
import esign.AwtUtilities;
import esign.ComponentGroup;
import esign.GroupMenuEntry;
import esign.MenuSeparator;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class ActionBuilder {

	public DefaultAssortmentApp app;

	public ActionBuilder(DefaultAssortmentApp app) {
		this.app = app;
	}


	/**
	 * Menu bar first, then toolbar; the toolbar step needs app.frame to be an AssortmentFrame
	 * whose toolBar is already set.
	 */
	public final void buildUi() {
		buildMenuBar();

		buildToolBar();
	}

	private void buildMenuBar() {
		populateMenuBar(app.menuManager);
	}

	private void buildToolBar() {
		// Throws ClassCastException if the frame is not an AssortmentFrame; a null toolBar fails
		// later, once a toolbar config exists.
		populateToolBar(((AssortmentFrame) app.frame).toolBar);
	}

	public final void populateMenuBar(ComponentGroup group) {

		// create the menu items
		Element root;

		if ((root = ApplicationConfig.instance.getDocumentElement("GenericMenuBar").getElementByPath("GenericMenuBar")) != null) {
			// group.component must be a JMenuBar; every nested item registers in that one
			// ActionMap, and an empty package means no class prefix yet.
			populateMenu(group, root, "", ((JMenuBar) group.component).getActionMap());
		}
	}

	public final void populateMenu(ComponentGroup group, Element node, String packageName, ActionMap amap) {
		// A package set on this node applies to all its descendants unless one of them sets its
		// own.
		packageName = resolvePackage(node, packageName);

		Vector children;
		for (int count = (children = node.getChildren()).size(), i = 0; i < count; i++) {
			Element child = (Element) children.elementAt(i);

			String name;
			// Only the part after the last dot is compared, lowercased: "ui.Menu" gives "menu",
			// and a name without a dot is used whole.
			String tagName = (name = child.getNodeName()).toLowerCase().substring(name.lastIndexOf('.') + 1);

			if ("menu".equals(tagName)) {
				String id;
				// The id is also the key prefix for the ".text", ".mnemonic" and ".icon" lookups.
				JMenu menu = createMenu(id = child.getAttribute("id"));

				ComponentGroup child3 = new ComponentGroup(menu, id);
				group.addChild(child3);
				// The same ActionMap is passed down, so a duplicate id anywhere in the tree
				// replaces the earlier action.
				populateMenu(child3, child, packageName, amap);
			}
			else if ("item".equals(tagName)) {
				// An item's own package attribute affects only that item, not its siblings.
				String itemPackage = resolvePackage(child, packageName);
				String id = child.getAttribute("id");

				AbstractMenuAction action;

				// A null action means the class could not be loaded or built; the item is then
				// left out of the menu.
				if ((action = createAction(id, child.getAttribute("class"), itemPackage)) != null) {
					JMenuItem menuItem = new JMenuItem(action);

					group.addChild(new ActionMenuItem(menuItem, id));
					amap.put(id, action);
				}
			}
			else if ("group".equals(tagName)) {
				group.addChild(new GroupMenuEntry(child.getAttribute("id")));
			}
			else if ("separator".equals(tagName)) {
				group.addChild(new MenuSeparator());
			}
			else {
				// Unknown tags are logged and skipped; the remaining siblings are still processed.
				Log.warn("ActionBuilder: illegal tag '" + tagName + "'.");
			}
		}
	}

	public static JMenu createMenu(String id) {
		JMenu menu;

		setMnemonic(menu = new JMenu(getString(id + ".text")), id + ".mnemonic");

		String key;

		if ((key = ApplicationConfig.getLocalizedString(id + ".icon", true)) != null) {
			menu.setIcon(new ImageIcon(AwtUtilities.getImage(key)));
		}

		return menu;
	}

	public final void populateToolBar(JToolBar toolbar) {
		Element root;

		// With no toolbar config, the toolbar is left untouched.
		if ((root = ApplicationConfig.instance.getDocumentElement("GenericToolBar").getElementByPath("GenericToolBar")) == null) {
			return;
		}

		ActionMap amap = toolbar.getActionMap();

		String packageName = resolvePackage(root, "");

		Vector children;
		for (int count = (children = root.getChildren()).size(), i = 0; i < count; i++) {
			Element child = (Element) children.elementAt(i);

			String name;
			String tagName = (name = child.getNodeName()).toLowerCase().substring(name.lastIndexOf('.') + 1);

			if ("item".equals(tagName)) {
				String itemPackage = resolvePackage(child, packageName);
				String id = child.getAttribute("id");

				AbstractMenuAction action;

				if ((action = createAction(id, child.getAttribute("class"), itemPackage)) != null) {
					// The tooltip becomes the button's ShortDescription and may be null.
					action.putValue("ShortDescription", ApplicationConfig.getLocalizedString(id + ".tooltip", true));

					JButton button = new JButton();

					// Buttons with an icon show only the icon; buttons without one show the action
					// text.
					if (action.getValue(Action.SMALL_ICON) != null) {
						button.putClientProperty("hideActionText", Boolean.TRUE);
					}

					button.setAction(action);

					toolbar.add(button);

					amap.put(id, action);
				}
			}
			else if ("separator".equals(tagName)) {
				// Only items and separators are valid here; "menu" and "group" tags fall through
				// to the warning.
				toolbar.addSeparator();
			}
			else {
				Log.warn("ActionBuilder: illegal tag '" + tagName + "'.");
			}
		}
	}

	/**
	 * The class name defaults to the id and gets the package as a prefix: id "Undo", empty class,
	 * package "a.b" gives "a.b.Undo". The class needs a public constructor taking the id String.
	 * Any load, construction or cast failure is logged and returns null.
	 */
	public static AbstractMenuAction createAction(String id, String className, String packageName) {

		if (className == null || className.length() == 0) {
			className = id;
		}

		if (packageName != null && packageName.length() > 0) {
			className = packageName + '.' + className;
		}

		try {
			return (AbstractMenuAction) Class.forName(className).getConstructor(new Class[]{String.class}).newInstance(new Object[]{id});
		}
		catch (ClassNotFoundException x) {
			Log.warn("ActionBuilder: class '" + className + "' not found.");
		}
		catch (Exception x) {
			Log.error("ActionBuilder: error on creating action object '" + className + "'.");
		}

		return null;
	}

	private static String resolvePackage(Element node, String packageName) {
		String newPackage = node.getAttribute("package");

		if (newPackage != null && newPackage.length() > 0) {
			return newPackage;
		}

		return packageName;
	}

	public static String getString(String name) {
		return ApplicationConfig.getLocalizedString(name);
	}

	/**
	 * Only the first character of the localized string is used; nothing is set when the lookup
	 * yields null.
	 */
	public static void setMnemonic(JMenuItem item, String key) {
		String mnemonic;

		if ((mnemonic = getString(key)) != null) {
			item.setMnemonic(mnemonic.charAt(0));
		}
	}
}
