/*
 * Resizes a child part inside a container with a ResizeTool driven by synthetic mouse events. The
 * container's layout edit policy turns the requested bounds into a MoveResizeCommand on the
 * diamond figure, and the test checks the figure's final position and size. The view the tool
 * needs is a dynamic proxy that answers only getComponent and getLayers.
 */
package esign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class ChildResizePolicyTest {

	@Test
	void aChildResizedInsideAContainerGetsTheBoundsOfTheContainersLayoutNotBelowTheMinimumSize() {
		DiamondFigure shape = new DiamondFigure();
		shape.setPosition(new Position(10, 10));
		shape.setSize(new Dimension2(40, 30));

		OutlineFigure content = new OutlineFigure();
		content.setLayoutPolicy(new StyleSheet());
		// Anonymous container part whose focused node is the outline figure with a style sheet
		// layout policy.
		ResizeToolTest.ShapePart container = new ResizeToolTest.ShapePart() {
			@Override
			public Figure getFocusedNode() { return content; }
		};
		ResizeToolTest.ShapePart part = new ResizeToolTest.ShapePart();
		container.addChild(part, -1);
		// The part's root starts with the shape's bounds: position (10, 10), size 40 x 30.
		part.root.setBounds(new IntRect(shape.getPosition(), shape.getSize()));
		// Only fallbackFor returns a command: it applies the constraint rectangle to the shape.
		container.setPropertyValue("LayoutEditPolicy", new ResizableView() {
			public Command2 createResult() { return null; }
			public Command2 createCreateChildCommand(CreateChildRequest request) { return null; }
			@Override
			public Command2 fallbackFor(TransformableNode node, EditPart child, Object constraint) {
				return new MoveResizeCommand(shape, node, (IntRect) constraint);
			}
		});
		// The container is activated after its policy is set, and the child must then answer a
		// resize request.
		container.activate();
		assertTrue(part.containsChild(new CommandEvent("resize")));

		JPanel panel = new JPanel();
		// The proxy returns null for every other Canvas2 method.
		Canvas2 view = (Canvas2) Proxy.newProxyInstance(Canvas2.class.getClassLoader(), new Class[] { Canvas2.class },
				(proxy, m, args) -> m.getName().equals("getComponent") ? panel
						: m.getName().equals("getLayers") ? List.of(part) : null);
		ResizeTool tool = new ResizeTool(part, 20);
		tool.setToolManager(new ToolManager());
		tool.activate();
		// The press at (50, 40) is the shape's bottom-right corner, 10 + 40 and 10 + 30, and the
		// drag ends at (5, 55), left of the shape's left edge.
		tool.mousePressed2(mouse(MouseEvent.MOUSE_PRESSED, 50, 40), view);
		tool.mouseDragged2(mouse(MouseEvent.MOUSE_DRAGGED, 5, 55), view);
		tool.mouseUp(mouse(MouseEvent.MOUSE_RELEASED, 5, 55), view);

		// The position stays at (10, 10); the height follows the drag to 55 - 10 = 45, while the
		// width stops at 8 instead of dropping below zero.
		assertEquals(new Position(10, 10), shape.getPosition());
		assertEquals(new Dimension2(8, 45), shape.getSize());
	}

	private static MouseEvent mouse(int id, int x, int y) {
		// Each event is a left-button press state from a fresh panel with a click count of 1.
		return new MouseEvent(new JPanel(), id, 0L, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}
}
