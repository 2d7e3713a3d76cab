/*
 * Holds one child holder and a root branch and keeps the child's value equal to that branch.
 * setRootBranch stores the branch and pushes it into the current child, and setValue routes
 * through it. setPeer swaps the child, clearing the old branch's children and removing the old
 * peer before adding the new one. attach hands the root branch to the holder being attached, and
 * detach resets that holder to null. The node serves as its own parent node and has no figure.
 */
package esign;

import javax.swing.tree.DefaultMutableTreeNode;

public final class ContainerNode2 extends EditPartBase
		implements Viewer, Holder {
	private Holder child;

	public BranchNode rootBranch;

	private Canvas2 view;

	@Override
	public final void attach(EditPart to, int index) {
		// The target must be a Holder, or the cast throws ClassCastException.
		Holder holder = (Holder) to;
		holder.setValue(rootBranch);
	}

	@Override
	public final void onAttach() {
	}

	@Override
	public final Command2 createChild(CommandEvent prototype) {
		return NoOpCommand.INSTANCE;
	}

	@Override
	public final EditPart getPeer() {
		return child;
	}

	@Override
	public final Refreshable2 getFigure() {
		return null;
	}

	@Override
	public final Viewer getParentNode() {
		return this;
	}

	@Override
	public final Canvas2 getView() {
		return view;
	}

	@Override
	public final BranchNode getRootBranch() {
		return rootBranch;
	}

	@Override
	public final void onDetach() {
	}

	@Override
	public final void detach(EditPart to) {
		Holder holder = (Holder) to;
		holder.setValue((BranchNode) null);
	}

	@Override
	public final void setPeer(EditPart to) {
		if (child != null) {
			// The old branch's children are cleared before the old child is removed, so nothing
			// built under the previous child remains in the tree.
			if (rootBranch != null)
				rootBranch.removeAllChildren();
			removePeer(child);
		}

		// A non-null target that is not a Holder throws ClassCastException here, after the old
		// child has already been removed.
		this.child = (Holder) to;

		if (child != null)
			addChild(child, -1);
	}

	@Override
	public final void setHost(Canvas2 view) {
		this.view = view;
	}

	@Override
	public final Canvas2 getHost() {
		return view;
	}

	@Override
	public final HeldValue getValue() {
		return rootBranch;
	}

	@Override
	public final void setValue(HeldValue value) {
		// Any value that is not a BranchNode fails the cast; null passes and clears the branch.
		setRootBranch((BranchNode) value);
	}

	@Override
	public final DefaultMutableTreeNode getTreeNode() {
		return rootBranch;
	}

	@Override
	public final void setRootBranch(BranchNode main) {
		this.rootBranch = main;

		// Without a child the branch is only stored, and setPeer does not push it into a child
		// added later.
		if (child != null)
			child.setValue(main);
	}
}
