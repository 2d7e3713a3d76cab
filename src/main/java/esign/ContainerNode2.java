package esign;

public final class ContainerNode2 extends ContainerNode
		implements Viewer, Holder {
	private Holder child;

	public BranchNode rootBranch;

	private Canvas2 view;

	@Override
	public final void attachBranchTo(EditPart to, int index) {
		Holder holder = (Holder) to;
		holder.setRootBranch(rootBranch);
	}

	@Override
	public final void onAttach() {
	}

	@Override
	public final Command2 createChild(CommandEvent prototype) {
		return NoOpCommand.INSTANCE;
	}

	@Override
	public final EditPart getChild() {
		return child;
	}

	@Override
	public final Refreshable2 getFigure() {
		return null;
	}

	@Override
	public final Viewer getViewer() {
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
	public final void clearChildBranch(EditPart to) {
		Holder holder = (Holder) to;
		holder.setRootBranch((BranchNode) null);
	}

	@Override
	public final void setChild(EditPart to) {
		if (child != null) {
			if (rootBranch != null)
				rootBranch.removeAllChildren();
			removeChild(child);
		}

		this.child = (Holder) to;

		if (child != null)
			addChild(child, -1);
	}

	@Override
	public final void setView(Canvas2 view) {
		this.view = view;
	}

	@Override
	public final void setRootBranch(BranchNode main) {
		this.rootBranch = main;

		if (child != null)
			child.setRootBranch(main);
	}
}
