package esign;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Implements dropping of a node on the respective tree.
 */
public abstract class TreeDropHandler extends BaseTool
{

	private static TreePath[] savedSelection;
	/**
	 * Drop indicator rectangle.
	 */
	private Rectangle dropIndicator;

	/**
	 * Construct a drop handler.
	 */
	public TreeDropHandler() { super(); }

	private void clearDropTarget()
	{
		drawDropLine(getTree(), null, true);
		restoreSelection();
	}

	/**
	 * Return the command executed for a 'move children' request.
	 * 
	 * @param r the request
	 * 
	 * @return the 'move children' command corresponding to the request.
	 */
	public abstract Command2 buildMoveChildren(TransformableNode r);	
			
	/**
	 * Return the command executed for an 'add children' request.
	 * 
	 * @param r the request
	 * 
	 * @return the 'add children' command corresponding to the request.
	 */
	public abstract Command2 buildAddChildren(TransformableNode r);	

	/**
	 * Return the command executed for a 'create child' request.
	 * 
	 * @param r the request
	 * 
	 * @return the 'create child' command corresponding to the request.
	 */
	public abstract Command2 buildCreateChild(CreateChildRequest r);																																
	
	/**
	 * Clears the drop indicator and restores the selection for move,
	 * add and create requests.
	 */
	@Override
	public final void handleKey(CommandEvent ce)
	{
		if (ce.type.equals("move") 
		 || ce.type.equals("add children")	
		 || ce.type.equals("create child")) {
			clearDropTarget();
		}
	}

	/**
	 * Return the model index of the drop target node within its
	 * parents children list.
	 *
	 */
	public final int getDropIndex(Position pos)
	{
		JTree tree;
		TreePath path;
		DefaultMutableTreeNode node;
		int result = -1;

		if((path = (tree = getTree()).getPathForLocation(pos.x, pos.y)) != null)
		{
			if(0 <= (result = parent.getChildren()
			  .indexOf((node = (DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject())))
				if(!isInUpperHalf(tree.getPathBounds(path), pos)) ++result;
		}
		return result;
	}

	/**
	 * Return the command for a move, add or create request.
	 * 
	 * @param ce the request
	 * 
	 * @return null if ce isn't one of move, add or create requests.
	 */
	@Override
	public final Command2 getCursor(CommandEvent ce)
	{
		if(ce.type.equals("move children"))
			return buildMoveChildren((TransformableNode) ce);
		else if(ce.type.equals("add children"))
			return buildAddChildren((TransformableNode) ce);
		else if(ce.type.equals("create child"))
			return buildCreateChild((CreateChildRequest) ce);
		return null;
	}

	/**
	 * Determine the drop target of a drag. The parent is returned if it is
	 * the root, or if the location is outside its row or inside the row's
	 * center region.
	 * 
	 * @param ce the request
	 * 
	 * @return null if ce isnt one of add, move or create child requests,
	 * or if the location is near the upper or lower edge of the parent's row.
	 */
	@Override
	public final EditPart getOverlay(CommandEvent ce)
	{
		if (ce.type.equals("add children") 
		  ||ce.type.equals("move") 
		  ||ce.type.equals("create child")) {
			StateSource e = (StateSource) ce;
			Point p = new Point(e.getState().x, e.getState().y);
			
			DefaultMutableTreeNode node;
			if ((node = ((Holder) parent).getTreeNode()).isRoot())
				return parent;
			Rectangle ub, cb;
			JTree tree = getTree();
			TreePath nodePath = new TreePath(node.getPath());
			
			int margin = ((ub = tree.getPathBounds(nodePath)).height / 5);
			cb = new Rectangle(ub.x, ub.y + margin, ub.width, 
				ub.height - (tree.isExpanded(nodePath) ? 0 : margin * 2));				
			if (!ub.contains(p) || cb.contains(p))
				return parent;
		}
		return null;
	}

	/**
	 * Return the JTree of the parent's view.
	 * 
	 * @return the tree
	 *
	 */
	private JTree getTree() {
		return (JTree) ((Holder) parent).getView().getComponent();
		
	}

	/**
	 * Draw a drop-after-last-child line if the node has children.
	 * 
	 * @param parent the current drop parent node, used to ask for its last child.
	 * 
	 */
	private void drawAfterLastChild(TreeNode parent)
	{
		DefaultMutableTreeNode lastChild;
		int ccount;
		
		if ((ccount = parent.getChildCount())	> 0)
			drawDropLine(getTree(),
			  new TreePath((lastChild = (DefaultMutableTreeNode) parent.getChildAt(ccount -1)).getPath()), false);
	}

	/**
	 * Return true if <var>loc</var> is a point in the upper half of rectangle 
	 * <var>bounds</var>.
	 * 
	 * @param bounds the rectangle describing the clipping area
	 * @param loc the location to be checked
	 * 
	 * @return true, if the point is in the upper half of the bounding box.
	 */
	private static boolean isInUpperHalf(Rectangle bounds, Position loc)
	{
		return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height / 2)
		  .contains(new Point(loc.x, loc.y));
	}

	/**
	 * Restore a former selection if neccessary/possible.
	 * 
	 */
	private void restoreSelection()
	{
		if(savedSelection != null)
		{
			try { getTree().setSelectionPaths(savedSelection); }
			finally { savedSelection = null; }
		}
	}

	/**
	 * Select the parent node, saving the old selection paths,
	 * and draw the drop line for the location of <var>e</var>.
	 * 
	 * @param e
	 *
	 */
	private void updateDropTarget(StateSource e)
	{
		DefaultMutableTreeNode node = ((Holder) parent).getTreeNode();
		JTree tree = getTree();
		TreePath target;
		
		if(savedSelection == null)
		{
			savedSelection = tree.getSelectionPaths();
			tree.setSelectionPath(new TreePath(node.getPath()));			
		}
		
		Position loc = e.getState();
		if((target = tree.getPathForLocation(loc.x, loc.y)) == null)
		{
			if(!node.isRoot()) return;
			
			drawAfterLastChild(node);
		} else if(target.getLastPathComponent() == node) {
			drawDropLine(tree, null, true);
		} else {
			drawDropLine(tree, target, isInUpperHalf(tree.getPathBounds(target), loc));
		}
	}
	
	/**
	 * Erase the last drop line and draw a horizontal dnd-line in <var>tree</var>
	 * at the <em>upper</em> or <em>lower</em> end of the bounding box of
	 * <var>path</var>.
	 * 
	 * @param tree the tree containing <var>path</var>
	 * @param path the path identifying a tree node, or null to only erase
	 * @param top true to draw at the upper end.
	 */
	public final void drawDropLine(JTree tree, TreePath path, boolean top)
	{
		Rectangle bounds;
		Graphics g = tree.getGraphics();
		// Erase last indicator rectangle
		if(dropIndicator != null)
		{
			tree.paintImmediately(dropIndicator.x, dropIndicator.y,
			  dropIndicator.width, dropIndicator.height);
			dropIndicator = null;
		}
		if(path != null && (bounds = tree.getPathBounds(path)) != null)
		{ 
			Point p1, p2; // New indicator rectangle
			if(top)
			{
				p1 = bounds.getLocation();
				p2 = new Point(p1.x + bounds.width, p1.y);
				Boolean.TRUE.booleanValue();
			} else {
				p1 = new Point(bounds.x, bounds.y + bounds.height);
				p2 = new Point(p1.x + bounds.width, p1.y);
			}
			g.setColor(Color.black);
			// Draw the drop indicator
			g.drawLine(p1.x + 2, p1.y, p2.x - 2, p1.y);
			g.drawLine(p1.x + 2, p1.y + 1, p2.x - 2, p1.y + 1);
			g.drawLine(p1.x    , p1.y - 2, p1.x    , p1.y + 3);
			g.drawLine(p1.x + 1, p1.y - 1, p1.x + 1, p1.y + 2);
			g.drawLine(p2.x    , p1.y - 2, p2.x    , p1.y + 3);
			g.drawLine(p2.x - 1, p1.y - 1, p2.x - 1, p1.y + 2);
			// Save the current location.
			dropIndicator = new Rectangle(p1.x, p1.y - 2, bounds.width + 1, 6);
		}
	}

	/**
	 * Updates the drop target for move, add and create requests.
	 * 
	 * @param e
	 */
	@Override
	public final void handleRelease(CommandEvent e)
	{ 
		if (e.type.equals("move") 
		 || e.type.equals("add children")
		 || e.type.equals("create child")) {
			updateDropTarget((StateSource) e);
		}
	}


}
