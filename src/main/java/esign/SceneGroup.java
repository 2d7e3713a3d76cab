/*
 * Holds child figures and passes each child add and remove to a ShapeLayout helper. Bounds are
 * read from and written to that helper. Refreshable listeners are kept in the inherited listener
 * registry and refreshed by notifyListeners.
 */
package esign;

import java.util.Iterator;

/**
 * Figure that holds child figures and keeps its layout helper informed about them.
 */
public class SceneGroup extends TreeNode2 implements FigureParent{
	private ShapeLayout helper;
	public SceneGroup (){
		helper = new ShapeLayout(this);
	}

	@Override
	public void add(Figure child, Object constraint, int index){
		super.add(child,constraint, index);
		// The helper is told only after the superclass has attached the child.
		helper.childAdded(child);
	}
	@Override
	public final void addListener(Refreshable listener){
		registerListener(Refreshable.class,listener);
	}
	@Override
	public final void notifyListeners(){
		Iterator i = getListeners(Refreshable.class);	
		while(i.hasNext()) {
			Refreshable _listener = (Refreshable)i.next();
			_listener.refresh();
		}
	}
	@Override
	public final void onRefresh(){}
	@Override
	public IntRect getBounds(){
		return helper.computeBounds();
	}
	@Override
	public final void translate(int dx, int dy){
		// Only this group's own location moves. The helper is not called and no listeners are
		// notified.
		location.x += dx;
		location.y +=dy;
	}
	@Override
	public void removeChild(Figure child){
		// The helper is told before the superclass detaches the child, so the child is still
		// attached when the helper sees it.
		helper.childRemoved(child);
		super.removeChild(child);
	}
	@Override
	public final void removeListener(Refreshable listener){
		unregisterListener(Refreshable.class,listener);
	}
	@Override
	public final void setBounds(IntRect bounds){
		helper.applyBounds(bounds);
	}

}
