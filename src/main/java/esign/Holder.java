package esign;

import javax.swing.tree.DefaultMutableTreeNode;

public interface Holder
    extends EditPart
{

    public abstract HeldValue getValue();

    public abstract void setValue(HeldValue value);

    /** Returns the tree node that shows this part. */
    public abstract DefaultMutableTreeNode getTreeNode();

    /** Returns the canvas (tree view) that shows this part. */
    public abstract Canvas2 getView();
}
