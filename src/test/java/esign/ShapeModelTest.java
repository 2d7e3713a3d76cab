/*
 * Checks the rules the gallery's shape editor depends on. These are creating, moving and resizing
 * shapes through undoable commands, moving a polygon corner, saving and loading a scene with
 * XStream, and copying a scene. Regions are tested by hit-testing points converted with
 * PolygonRegion.toFixed.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;

/** The rules the shape editor of the gallery rests on. */
class ShapeModelTest
{
	@Test
	void shapeCreatedThroughCommandIsUndoneAndRedone()
	{
		GroupElement scene = new GroupElement();
		DiamondFigure shape = new DiamondFigure();
		CommandStack stack = new CommandStack();
		// The command adds the shape to the group and sets its position and size from the
		// rectangle.
		stack.execute(new ShapeCreationCommand(shape, scene, new IntRect(10, 20, 30, 40)));
		assertSame(shape, scene.children.get(0));
		assertEquals(new Position(10, 20), shape.getPosition());
		assertEquals(new Dimension2(30, 40), shape.getSize());
		stack.undo();
		assertTrue(scene.children.isEmpty());
		assertTrue(stack.canRedo());
		stack.redo();
		assertEquals(1, scene.children.size());
		// A redone command still leaves the stack dirty.
		assertTrue(stack.isDirty());
	}

	@Test
	void movingACornerThroughTheBendpointToolsCommandChangesTheBounds()
	{
		PolygonBase rect = new PolygonBase();
		// A new PolygonBase is a 60 × 60 square.
		assertEquals(new IntRect(0, 0, 60, 60), rect.points.getBounds());
		ReplaceItemCommand move = new ReplaceItemCommand();
		move.target = rect;
		move.index = 2;
		// Moving point 2 to (90,80) stretches the bounds to 90 × 80.
		move.newValue = new Position(90, 80);
		CommandStack stack = new CommandStack();
		stack.execute(move);
		assertEquals(new IntRect(0, 0, 90, 80), rect.points.getBounds());
		// The region is rebuilt here before the test checks it. The point (70,65) lies outside the
		// old 60 × 60 square.
		rect.updateTransform();
		assertTrue(rect.getTransform().contains(PolygonRegion.toFixed(70), PolygonRegion.toFixed(65)));
		stack.undo();
		assertEquals(new IntRect(0, 0, 60, 60), rect.points.getBounds());
	}

	@Test
	void movingAndResizingAShapeThroughItsCommandChangesTheBounds()
	{
		DiamondFigure shape = new DiamondFigure();
		shape.setPosition(new Position(10, 20));
		IntRect before = new IntRect(shape.getPosition(), shape.getSize());
		CommandStack stack = new CommandStack();
		stack.execute(new MoveResizeCommand(shape, new TransformableNode("resize"), new IntRect(40, 50, 70, 80)));
		assertEquals(new Position(40, 50), shape.getPosition());
		assertEquals(new Dimension2(70, 80), shape.getSize());
		stack.undo();
		assertEquals(before, new IntRect(shape.getPosition(), shape.getSize()));
		// The command does the move only for a "resize" request; a "delete" request cannot
		// execute.
		assertFalse(new MoveResizeCommand(shape, new TransformableNode("delete"), before).canExecute());
	}

	@Test
	void shapeSavedAndLoadedComesBackEqual()
	{
		XStream xs = new InteriorManager().createXStream();

		GroupElement scene = new GroupElement();
		DiamondFigure ground = new DiamondFigure();
		ground.id = DiagramShape.groundId;
		ground.setReferenceSegment(2);
		PolygonView view = new PolygonView();
		view.id = "window";
		view.setPosition(new Position(5, 6));
		view.opaque = false;
		ground.addChild(view);
		scene.addChild(ground);

		String xml = xs.toXML(scene);
		GroupElement loaded = (GroupElement)xs.fromXML(xml);
		// Saving the loaded scene gives the same XML as the first save, so nothing is lost or
		// added in the round trip.
		assertEquals(xml, xs.toXML(loaded));
		DiamondFigure g = (DiamondFigure)loaded.children.get(0);
		PolygonView v = (PolygonView)g.children.get(0);
		assertTrue(g.isGround());
		assertEquals(2, g.getReferenceSegment());
		assertEquals(new Position(5, 6), v.getPosition());
		assertEquals(new Position(60, 15), v.points.pointAt(1));
		assertNotNull(g.getTransform());
		// the ground's region is its outline minus the window's
		assertTrue(g.getTransform().contains(PolygonRegion.toFixed(30), PolygonRegion.toFixed(5)));
		assertFalse(g.getTransform().contains(PolygonRegion.toFixed(35), PolygonRegion.toFixed(25)));
		// a rectangle reads back with its region too
		assertTrue(((PolygonBase)xs.fromXML(xs.toXML(new PolygonBase()))).getTransform().contains(PolygonRegion.toFixed(30), PolygonRegion.toFixed(30)));
	}

	@Test
	void sceneCopiedForThePhotoEditorKeepsItsShapes()
	{
		GroupElement scene = new GroupElement();
		PolygonBase rect = new PolygonBase();
		// The rectangle is finished before it is copied. The copy is checked for both its points
		// and its region.
		rect.finish();
		scene.addChild(rect);
		GroupElement copy = new GroupElement();
		copy.copyFrom(scene);
		PolygonBase copied = (PolygonBase)copy.children.get(0);
		// copyFrom makes new shape objects rather than sharing the originals.
		assertNotSame(rect, copied);
		assertEquals(new IntRect(0, 0, 60, 60), copied.points.getBounds());
		assertTrue(copied.getTransform().contains(PolygonRegion.toFixed(30), PolygonRegion.toFixed(30)));
	}
}
