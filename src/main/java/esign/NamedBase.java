/*
 * Abstract menu item whose constructors only forward an optional name to ActionMenuItem.
 */
package esign;

public abstract class NamedBase extends ActionMenuItem {

	public NamedBase() {

	}

	public NamedBase(String newname) {
		super(newname);
	}

}
