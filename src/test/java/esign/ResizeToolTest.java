package esign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class ResizeToolTest {

	/** A part showing a shape through a root figure of the shape's bounds. */
	static class ShapePart extends Component2 implements EditableNode {
		final Component2 root = new Component2();

		public Figure getRoot() { return root; }
		public List getChildren2() { return List.of(); }
		public List getSelectedItems() { return List.of(); }
		public Figure getFocusedNode() { return null; }
		public void setProperty(Figure model, Object val) { }
	}

	@Test
	void draggingTheSouthEastHandleResizesTheShape() {
		DiamondFigure shape = new DiamondFigure();
		shape.setPosition(new Position(10, 10));
		shape.setSize(new Dimension2(40, 30));

		ShapePart diagram = new ShapePart();
		ShapePart part = new ShapePart();
		diagram.addChild(part, -1);
		part.root.setBounds(new IntRect(shape.getPosition(), shape.getSize()));
		part.setPropertyValue("resize", new BaseTool() {
			@Override
			public boolean isHit(CommandEvent request) {
				return "resize".equals(request.type);
			}

			@Override
			public Command2 getCursor(CommandEvent request) {
				TransformableNode node = (TransformableNode) request;
				return new MoveResizeCommand(shape, node, node.transformRect(part.root.getBounds()));
			}
		});

		JPanel panel = new JPanel();
		Canvas2 view = (Canvas2) Proxy.newProxyInstance(Canvas2.class.getClassLoader(), new Class[] { Canvas2.class },
				(proxy, m, args) -> m.getName().equals("getComponent") ? panel
						: m.getName().equals("getLayers") ? List.of(part) : null);
		ToolManager manager = new ToolManager();
		ResizeTool tool = new ResizeTool(part, 20);
		tool.setToolManager(manager);
		tool.activate();

		tool.mousePressed2(mouse(MouseEvent.MOUSE_PRESSED, 50, 40), view);
		tool.mouseDragged2(mouse(MouseEvent.MOUSE_DRAGGED, 65, 45), view);
		tool.mouseUp(mouse(MouseEvent.MOUSE_RELEASED, 65, 45), view);

		assertEquals(new Position(10, 10), shape.getPosition());
		assertEquals(new Dimension2(55, 35), shape.getSize());
		manager.commandStack.undo();
		assertEquals(new Dimension2(40, 30), shape.getSize());
	}

	private static MouseEvent mouse(int id, int x, int y) {
		return new MouseEvent(new JPanel(), id, 0L, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}
}
