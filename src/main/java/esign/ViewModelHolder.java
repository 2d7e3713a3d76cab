/*
 * Holds a property view and its model, which can be set in either order: setModel passes the model
 * to an existing view, and createView builds the view and creates a new model if none was set.
 */
package esign;

import java.awt.Component;

public class ViewModelHolder implements ViewHolder
{
	public final void createView()
	{
		view = new View2();
		if(model == null) model = new MultiValueProperty();
		view.setModel(model);
	}
	
	public final Component getComponent()
	{
		return view == null ? null : view.component;
	}
	@Override
	public final void setInputData(ViewBase el, Selection selection)
	{
		// Input is ignored until createView has run.
		if(view == null) return;
		if(selection instanceof Selection)
			view.setInput(((Selection)selection).toArray());
	}
	
	private View2 view;
	private MultiValueProperty model;
	public final void setModel(MultiValueProperty model)
	{
		this.model = model;
		if(view != null) view.setModel(this.model);
	}
}
