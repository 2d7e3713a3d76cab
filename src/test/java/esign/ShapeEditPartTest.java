/*
 * Checks that a shape edit part places its figure at the model shape's bounds and moves it when
 * the shape moves. This is done by painting the diagram and sampling pixels inside and outside the
 * shape.
 */
package esign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ShapeEditPartTest {

	/**
	 * Paints the whole diagram into a black 100 × 100 image and returns the pixel with its alpha
	 * bits masked off, so an empty spot reads 0.
	 */
	private static int paint(FigureEditPart diagram, int x, int y) {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, 100, 100);
		diagram.getRoot().paint(new ClipTranslatingGraphics(g));
		g.dispose();
		return image.getRGB(x, y) & 0xffffff;
	}

	@Test
	void figureIsDrawnAtTheShapeBoundsAndFollowsAMoveOfTheShape() {
		FigureEditPart diagram = new FigureEditPart() {
			@Override
			public Figure createFigure() {
				return new ShapeDiagram();
			}
		};
		RectangleOverlayFigure shape = new RectangleOverlayFigure();
		shape.setPosition(new Position(10, 20));
		shape.setSize(new Dimension2(30, 40));
		ShapeEditPart part = new ShapeEditPart();
		part.setModel(shape);
		diagram.addChild(part, -1);
		// The part's figure bounds are asserted to match the model only after activation.
		diagram.activate();

		assertEquals(new IntRect(10, 20, 30, 40), part.getRoot().getBounds());
		int green = Color.GREEN.getRGB() & 0xffffff;
		// (25,40) lies in 10..40 × 20..60, so it is inside the shape.
		assertEquals(green, paint(diagram, 25, 40));
		assertEquals(0, paint(diagram, 60, 70));

		shape.setPosition(new Position(50, 50));
		assertEquals(new IntRect(50, 50, 30, 40), part.getRoot().getBounds());
		assertEquals(0, paint(diagram, 25, 40));
		// After the move the shape covers 50..80 × 50..90. Now (60,70) is inside and (25,40) is
		// outside.
		assertEquals(green, paint(diagram, 60, 70));
	}
}
