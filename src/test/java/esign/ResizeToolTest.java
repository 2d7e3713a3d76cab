/*
 * Drives two editing tools with synthetic mouse events against proxy views. The first test resizes
 * a shape by dragging a handle and undoes the change on the tool manager's command stack. The
 * second drags a marquee and checks which shapes end up selected. Each proxy answers only the few
 * view methods the tools call and returns null for the rest.
 */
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
		/**
		 * Its bounds are the area the tools hit-test and the rectangle the resize command
		 * transforms.
		 */
		final Component2 root = new Component2();

		public Figure getRoot() { return root; }
		public List getChildren2() { return List.of(); }
		public List getSelectedItems() { return List.of(); }
		public Figure getFocusedNode() { return null; }
		public void setProperty(Figure model, Object val) { }

		/**
		 * Returns itself for any request, so the tool always finds this part under the mouse.
		 */
		@Override
		public EditPart getChildAt(CommandEvent request) { return this; }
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
		// Answers only "resize" requests. The command it returns maps the part's bounds through
		// the request's transform and applies the result to the shape.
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
		// Only getComponent and getLayers get answers; every other call on this view returns null.
		Canvas2 view = (Canvas2) Proxy.newProxyInstance(Canvas2.class.getClassLoader(), new Class[] { Canvas2.class },
				(proxy, m, args) -> m.getName().equals("getComponent") ? panel
						: m.getName().equals("getLayers") ? List.of(part) : null);
		ToolManager manager = new ToolManager();
		ResizeTool tool = new ResizeTool(part, 20);
		tool.setToolManager(manager);
		tool.activate();

		tool.mousePressed2(mouse(MouseEvent.MOUSE_PRESSED, 50, 40), view);
		// The drag moves the corner by (15,5), so the size grows from 40 × 30 to 55 × 35 and the
		// top-left stays at (10,10).
		tool.mouseDragged2(mouse(MouseEvent.MOUSE_DRAGGED, 65, 45), view);
		tool.mouseUp(mouse(MouseEvent.MOUSE_RELEASED, 65, 45), view);

		assertEquals(new Position(10, 10), shape.getPosition());
		assertEquals(new Dimension2(55, 35), shape.getSize());
		// The resize was executed on the manager's stack, so one undo restores the original size.
		manager.commandStack.undo();
		assertEquals(new Dimension2(40, 30), shape.getSize());
	}

	@Test
	void marqueeSelectsTheShapesInsideItsRectangle() {
		ShapePart diagram = new ShapePart();
		ShapePart inside = new ShapePart();
		ShapePart outside = new ShapePart();
		diagram.addChild(inside, -1);
		diagram.addChild(outside, -1);
		// This lies at 20..50 on both axes, wholly inside the 10..100 marquee.
		inside.root.setBounds(new IntRect(20, 20, 30, 30));
		// This spans x 80..140 and crosses the marquee's right edge at 100. The assertion shows it
		// is left out of the selection.
		outside.root.setBounds(new IntRect(80, 20, 60, 30));

		// A one-slot array lets the proxy lambda hand back the Selection passed to setSelection.
		Selection[] selected = new Selection[1];
		JPanel panel = new JPanel();
		RootEditPart view = (RootEditPart) Proxy.newProxyInstance(RootEditPart.class.getClassLoader(),
				new Class[] { RootEditPart.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getComponent": return panel;
					case "getDefaultSelection": return diagram;
					case "getSelectedObjects": return List.of();
					case "getResolvers": return java.util.Map.of();
					case "setSelection": selected[0] = (Selection) args[0]; return null;
					default: return null;
					}
				});
		MarqueeSelectionTool tool = new MarqueeSelectionTool();
		tool.setToolManager(new ToolManager());
		tool.activate();

		tool.mousePressed2(mouse(MouseEvent.MOUSE_PRESSED, 10, 10), view);
		tool.mouseDragged2(mouse(MouseEvent.MOUSE_DRAGGED, 100, 100), view);
		tool.mouseUp(mouse(MouseEvent.MOUSE_RELEASED, 100, 100), view);

		assertEquals(List.of(inside), selected[0].toList());
	}

	private static MouseEvent mouse(int id, int x, int y) {
		// Each event has button 1 down and a click count of 1, with a fresh panel as its source.
		return new MouseEvent(new JPanel(), id, 0L, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}
}
