package esign;

/** listener to get the actual 'real' scaling-factor a viewer applied to the visual world */
public interface ViewerScaleListener {

  /** 
   * notification on changes on the viewer scaling.
   * @param newScale actual new scaling factor
   */
  void viewerScaleChanged(double newScale);

}
