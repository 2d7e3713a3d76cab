/*
 * Runs a scene editor built on AbstractScene without showing a window. The tests look up its
 * command stack, zoom service, tools and layers by key and check redo, zoom stepping and zoomed
 * painting. Each scene must be initialized with a parent panel before its services are used.
 */
package esign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class SceneEditorTest {

	/**
	 * The smallest concrete scene; its only job is to supply the Display component.
	 */
	static final class Scene extends AbstractScene {
		@Override
		public Component createComponent() {
			return new Display();
		}
	}

	/**
	 * initialize has to run before getService, getTools or valueProvider return anything the tests
	 * can use.
	 */
	private static Scene newScene() {
		Scene scene = new Scene();
		scene.initialize(new JPanel());
		return scene;
	}

	@Test
	void redoActionRedoesTheShapeCreationUndoneOnTheScenesStack() {
		Scene scene = newScene();
		CommandStack stack = (CommandStack)scene.getService(CommandStack.class);
		RedoAction redo = (RedoAction)scene.getTools().get(EditCommandType.REDO.id);
		GroupElement diagram = new GroupElement();
		PolygonView shape = new PolygonView();
		stack.execute(new ShapeCreationCommand(shape, diagram, new IntRect(10, 20, 30, 40)));
		assertFalse(redo.enabled);
		stack.undo();
		assertFalse(diagram.children.contains(shape));
		assertTrue(redo.enabled);
		// The label is built from the undone command's name.
		assertEquals("Redo shape creation", redo.label);
		redo.run();
		assertTrue(diagram.children.contains(shape));
		assertFalse(redo.enabled);
	}

	@Test
	void zoomActionsStepTheSceneThroughItsZoomLevels() {
		Scene scene = newScene();
		Workbench zoom = (Workbench)scene.getService(Workbench.class);
		BaseAction out = (BaseAction)scene.getTools().get("org.eclipse.gef.zoom_out");
		BaseAction in = (BaseAction)scene.getTools().get("org.eclipse.gef.zoom_in");
		// Three steps out reach the lowest zoom level, which disables zoom out; one step in
		// enables it again.
		for (int i = 0; i < 3; i++)
			out.run();
		assertFalse(zoom.canZoomOut());
		assertFalse(out.enabled);
		in.run();
		assertTrue(out.enabled);
	}

	@Test
	void primaryLayerPaintsItsFiguresAtTheZoom() {
		Scene scene = newScene();
		// The primary layer is looked up by name through the LOCK resolver.
		Figure primary = ((ValueResolver)scene.valueProvider.getResolvers().get(ValueResolver.LOCK)).resolve("Primary Layer");
		RootFigure square = new RootFigure();
		square.setBounds(new IntRect(10, 10, 10, 10));
		square.setOpaque(true);
		square.setBackgroundColor(Color.RED);
		primary.addChild(square);
		BaseAction in = (BaseAction)scene.getTools().get("org.eclipse.gef.zoom_in");
		in.run();
		in.run();
		in.run();
		// The square covers 10s..20s at scale s. A red pixel at 35 means s is between 1.75 and
		// 3.5, and a non-red pixel at 15 means s is above 1.5.
		assertEquals(Color.RED.getRGB(), paint(scene).getRGB(35, 35));
		assertTrue(paint(scene).getRGB(15, 15) != Color.RED.getRGB());
	}

	/**
	 * Paints the root figure into a 60 × 60 image clipped to its own size. The wrapper is disposed
	 * before the Graphics2D it wraps.
	 */
	private static BufferedImage paint(Scene scene) {
		BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, 60, 60);
		ClipTranslatingGraphics graphics = new ClipTranslatingGraphics(g);
		((DefaultValueProvider)scene.valueProvider).root.paint(graphics);
		graphics.dispose();
		g.dispose();
		return image;
	}
}
