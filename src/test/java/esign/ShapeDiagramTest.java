/*
 * Checks that a shape diagram grows its layout bounds to cover its children and notifies listeners
 * on each addition. It also checks that inserting a polygon point is undone and redone through a
 * command stack.
 */
package esign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ShapeDiagramTest {

	@Test
	void extentCoversChildrenAndListenersAreToldOfNewChildren() {
		ShapeDiagram diagram = new ShapeDiagram();
		int[] told = {0};
		diagram.addListener(() -> told[0]++);
		SceneGroup a = new SceneGroup();
		a.setBounds(new IntRect(0, 0, 10, 10));
		SceneGroup b = new SceneGroup();
		b.setBounds(new IntRect(20, 5, 10, 10));
		diagram.addChild(a);
		diagram.addChild(b);
		// This is the union of (0,0,10,10) and (20,5,10,10): x runs from 0 to 30 and y from 0 to
		// 15.
		assertEquals(new IntRect(0, 0, 30, 15), diagram.getLayoutBounds());
		assertEquals(2, told[0]);
	}

	@Test
	void insertedPointIsRemovedByUndoAndBackByRedo() {
		RectangleOverlayFigure shape = new RectangleOverlayFigure();
		IndexedInsertCommand insert = new IndexedInsertCommand();
		insert.model = shape;
		insert.index = 1;
		insert.element = new Position(30, -5);
		CommandStack stack = new CommandStack();
		stack.execute(insert);
		// A new shape has four points, so the insert at index 1 makes five. After the undo, index
		// 1 holds the old point again, whose x is 60.
		assertEquals(5, shape.points.size);
		assertEquals(30, shape.points.pointAt(1).x);
		stack.undo();
		assertEquals(4, shape.points.size);
		assertEquals(60, shape.points.pointAt(1).x);
		stack.redo();
		assertEquals(-5, shape.points.pointAt(1).y);
	}
}
