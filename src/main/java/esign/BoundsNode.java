/*
 * Binary tree node holding two child links, a leaf flag, and left and right Bound values.
 */
package esign;

public final class BoundsNode {
    
    public BoundsNode leftChild;
    public BoundsNode rightChild;
    public boolean leaf;
    public Bound leftBound;
    public Bound rightBound;
}
