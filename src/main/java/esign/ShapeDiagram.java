/*
 * Diagram root figure that keeps a ShapeLayout in step with its children. Layout bounds are read
 * from and written through that helper. Refreshable listeners are registered by type and each is
 * refreshed on notifyListeners. Because onRefresh is overridden as empty, refreshFigure is the way
 * to run the inherited refresh.
 */
package esign;

import java.util.Iterator;

public class ShapeDiagram extends TreeNode2 implements FigureParent {
  public ShapeLayout layoutHelper;
  
  public ShapeDiagram() {
    this.layoutHelper = new ShapeLayout(this);
    this.setLayoutCache((LayoutCache)null);
  }

  @Override
public final void insertChild(Figure child, Object constraint, int index) {
    // The helper is told only after the superclass has inserted the child, so the child is already
    // attached.
    super.insertChild(child, constraint, index);
    this.layoutHelper.childAdded(child);
  }

  @Override
public final void addListener(Refreshable listener) {
    this.registerListener(Refreshable.class, listener);
  }

  @Override
public final void notifyListeners() {
    Iterator iterator = this.getListeners(Refreshable.class);

    while(iterator.hasNext()) {
      Refreshable listener;
      (listener = (Refreshable)iterator.next()).refresh();
    }

  }

  @Override
public final void onRefresh() {
  }

  @Override
public final IntRect getLayoutBounds() {
    return this.layoutHelper.computeBounds();
  }

  @Override
public final void translate(int dx, int dy) {
    // Moves only this figure's location; children are not translated here.
    this.location.x += dx;
    this.location.y += dy;
  }

  @Override
public final void removeChild(Figure child) {
    // The helper is told before the superclass removes the child, while the child is still
    // attached.
    this.layoutHelper.childRemoved(child);
    super.removeChild(child);
  }

  @Override
public final void removeListener(Refreshable listener) {
    this.unregisterListener(Refreshable.class, listener);
  }

  @Override
public final void setLayoutBounds(IntRect bounds) {
    this.layoutHelper.applyBounds(bounds);
  }

  /**
   * Calls the inherited refresh, which this class's own onRefresh override skips.
   */
  public final void refreshFigure() {
    super.onRefresh();
  }
}
