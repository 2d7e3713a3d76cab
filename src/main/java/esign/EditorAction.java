/*
 * Named action that registers itself with its Workbench while it is constructed.
 */
package esign;

public abstract class EditorAction extends BaseAction implements WorkbenchItem {
	public Workbench parent;

	public EditorAction(String text, Workbench parent) {
		setText(text);
		this.parent = parent;
		parent.registerAction(this);
	}
}
