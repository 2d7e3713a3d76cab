package esign;

/**
 * The root part of a tree view: the root of the part tree that also holds the widget showing the tree.
 */
public interface Viewer extends Node
{
	/**
	 * Returns the widget given to setRootBranch.
	 */
	BranchNode getRootBranch();

	/** Sets the widget (the root tree node) that shows the parts; the contents part takes it on. */
	void setRootBranch(BranchNode main);

	/** Called when the root is added to its viewer. */
	void onAttach();

	/** Called when the root is removed from its viewer. */
	void onDetach();
}
