/*
 * Connection edit part that adds a bendpoint tool to the default policies. Its figure draws the
 * normal outline and then a white two-pixel line over the first segment of its path.
 */
package esign;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

public final class ConnectionBendpointFigure extends PolylineEditPart {

	@Override
	public final void createEditPolicies() {
		super.createEditPolicies();
		setPropertyValue("BendpointEditPolicy", new ShapeBendpointTool());
	}

	@Override
	public final Figure createFigure() {
		Figure cableFigure = new ShapeElement() {
			@Override
			public final void drawOutline(final Graphics2 graphics) {
				super.drawOutline( graphics);
				final PathIterator pathIter = shape.getPathIterator( null);

				if( pathIter.isDone())
					return;

				final Line2D.Double segment = new Line2D.Double();
				final double coordinates[] = new double[6];
				// PathIterator type 0 is SEG_MOVETO and type 1 is SEG_LINETO; if the path does not
				// begin with these, the unset end of the line stays at 0,0.
				int type = pathIter.currentSegment( coordinates);

				// start mit dem ersten Segment...
				if( type == 0) {
					segment.x1 = coordinates[0];
					segment.y1 = coordinates[1];
				}

				// ende mit dem darauffolgenden Segment...
				pathIter.next();
		
				// A path with only one point has no second segment, so nothing extra is drawn.
				if( pathIter.isDone())
					return;
		
				type = pathIter.currentSegment( coordinates);

				if( type == 1) {
					segment.x2 = coordinates[0];
					segment.y2 = coordinates[1];
				}
				
				graphics.setColor(Color.WHITE);
				graphics.setLineWidth(2);
				graphics.draw(segment);
			}
		};

		cableFigure.setOpaque(true);
		((ShapeElement) cableFigure).setShowFront(false);
		cableFigure.addDecoration(new FigureDecoration());
		return cableFigure;
	}

}
