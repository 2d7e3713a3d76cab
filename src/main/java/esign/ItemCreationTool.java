package esign;

/**
 * The tool that creates an item of its palette entry's kind where the mouse is pressed, or in the rectangle dragged out.
 */
public class ItemCreationTool extends AbstractTool {

	/** The tool property (bean property "itemKind") that gives the kind of the items to create. */
	public static final Object itemKindKey = "itemKind";

	private ItemKind itemKind;

	public final void setItemKind(ItemKind itemKind) {
		this.itemKind = itemKind;
	}

	@Override
	public final String getCommandName() {
		return "create child";
	}

	@Override
	public final CommandEvent createCommand() {
		return new CreateChildRequest(getCommandName());
	}

	@Override
	public final boolean onAction(int button) {
		if (button != 1 || !transitionState(1, 2)) {
			return false;
		}
		initCommand();
		locateTarget();
		select(currentPart);
		return true;
	}

	@Override
	public final boolean onActionRelease(int button) {
		if (!transitionState(2, 1)) {
			return false;
		}
		CreateChildRequest request = (CreateChildRequest) getCommand();
		Position start = getLastPosition();
		Position end = checkDragThreshold() ? getPointerPosition() : start;
		request.location = new Position(Math.min(start.x, end.x), Math.min(start.y, end.y));
		request.size = new Dimension2(Math.abs(end.x - start.x), Math.abs(end.y - start.y));
		request.source = new IntRect(request.location, request.size);
		try {
			request.newObject = itemKind.type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + itemKind.type, e);
		}
		setCommand(currentPart != null ? currentPart.createChild(request) : null);
		executeCurrentCommand();
		resetPointer();
		confirm();
		return true;
	}
}
