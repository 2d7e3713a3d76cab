package esign;

/**
 * The bottom layer of a layered figure: an empty layer under the layers added by key.
 */
public class RootFigure extends TreeNode2
{
}
