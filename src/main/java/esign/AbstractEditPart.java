package esign;

import java.awt.Cursor;

/**
 * Base class for edit parts that hold a model node and create their figure lazily.
 */
public abstract class AbstractEditPart extends Component2 implements ItemHandle {

	
	public EditableNode model;
	public Refreshable2 cachedFigure;

	public Handler policyOwner;
	/** The cursor shown over this part, or null. */
	public Cursor cursor;

	public AbstractEditPart() {
	}

	/**
	 * Constructs an AbstractEditPart with the specified model and policy owner.
	 * @param e the model
	 * @param policyPoint the policy owner
	 */
	public AbstractEditPart(EditableNode e, Handler policyPoint) {
		model = e;
		policyOwner = policyPoint;
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		EditPartViewer viewer = getViewer();
		viewer.register(this);
	}

	public final void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * Revalidates this edit part.
	 */
	public final void refresh() {
        revalidate();
	}

    /**
     * Create the main item of this AbstractEditPart.
     * @return the main Figure for this AbstractEditPart
     */
    public abstract Refreshable2 createFigure();

	/**
	 * Creates a new item key, adds it to this EditPart and returns it.
	 * @return the new item key
	 */	
	public ItemKey newChildFigure() {
        ItemKey aNewFigure = getItemFactory().createItemKey();
		addItemKey(aNewFigure);
		return aNewFigure;
	}

	/**
	 * return or create the figure of this EditPart lazy.
	 * @return the figure of this EditPart
	 */	
	public final Refreshable2 getFigure() {
		if (cachedFigure == null)
			cachedFigure = createFigure();
		return cachedFigure;
	}

	/**
	 * Get the viewer for this model.
	 * @return the viewer
	 */	
	public final EditPartViewer getViewer() {
		return model.getViewer();
	}

	@Override
	public void removeNotify() {
		getViewer().unregister(this);
		super.removeNotify();
    }

	@Override
	public final void validate() {
		if (isValid()) 
			return;
		policyOwner.beforeValidate(this);
		super.validate();
	}

}
