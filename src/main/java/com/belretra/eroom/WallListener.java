package com.belretra.eroom;

/**
 * Interface used by objects that need to listen to moving wall points
 */
public interface WallListener
{
  /** notifies this listener that the moving wall point p has been moved from oldX, oldY to newX, newY in model coordinates */
  public void pointMoved(int p, double oldX, double oldY, double newX, double newY);
  /** notifies this listener that the Wall at point pPoint has a new end */
  public void neighbourChanged(int pPoint, Wall neighbour, Wall pNeighbour);

}
