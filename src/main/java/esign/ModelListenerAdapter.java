package esign;

/**
 * Adapter.
 * 
 */
public class ModelListenerAdapter {

  /**
   * Instantiates a new model listener adapter.
   */
  public ModelListenerAdapter() {
  }

  /**
   * On added.
   * 
   * @param evt the evt
   */
  public void onAdded(ModelEvent evt) {
  }

  /**
   * On removed.
   * 
   * @param evt the evt
   */
  public void onRemoved(ModelEvent evt) {
  }

  /**
   * On changed.
   */
  public void onChanged() {
  }

  /**
   * On size.
   * 
   * @param evt the evt
   */
  public void onSizeChanged(ModelEvent evt) {
  }

  /**
   * On property.
   * 
   * @param evt the evt
   */
  public void onPropertyChanged(ModelEvent evt) {
  }

  /**
   * On visibility.
   * 
   * @param evt the evt
   */
  public void onVisibilityChanged(ModelEvent evt) {
  }

  /**
   * On selection.
   * 
   * @param node the node
   */
  public void onSelectionChanged(Scene2 node) {
  }
}
