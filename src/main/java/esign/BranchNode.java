package esign;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The root node of the tree widget that shows a tree of parts; it is the value the root part holds.
 */
public class BranchNode extends DefaultMutableTreeNode implements HeldValue
{
}
