/*
 * Edit part for a DiagramShape: it installs a component edit policy only on shapes that are not
 * ground, and it builds a localized label. getText chooses a resource key from the shape's runtime
 * type, then appends either the localized ground marker or the shape's id in brackets. When
 * localization is missing or no type check matches, it falls back to shape.toString().
 */
package esign;

import com.belretra.util.ApplicationConfig;

public final class ShapeView extends ModelEditPart {
	public ShapeView(DiagramShape shape) {
		super(shape);
	}

	public final void createEditPolicies() {
		super.createEditPolicies();
		if (!getShape().isGround())
			installEditPolicy("ComponentEditPolicy",
					new ModelEditPolicyFactory());
	}

	private DiagramShape getShape() {
		return (DiagramShape) getModel();
	}

	public final String getText() {
		DiagramShape shape;
		// The type checks run in this order, so a shape that matches more than one type gets the
		// first key.
		if ((shape = getShape()) instanceof DiamondFigure) {
			String desc;
			if ((desc = getString("PhotoEditor.Polygon.text")) != null) {
				// Ground takes precedence over the id; an id of "A1" gives "<text>[A1]", and a
				// null id appends nothing.
				if (shape.isGround())
					desc = desc + "["
							+ getString("PhotoEditor.GroundShape")
							+ "]";
				else if (shape.id != null)
					desc = desc + "[" + shape.id + "]";
				return desc;
			}
		} else if (shape instanceof PolygonView) {
			String desc;
			if ((desc = getString("PhotoEditor.Ellipse.text")) != null) {
				if (shape.isGround())
					desc = desc + "["
							+ getString("PhotoEditor.GroundShape")
							+ "]";
				else if (shape.id != null)
					desc = desc + "[" + shape.id + "]";
				return desc;
			}
		} else if (shape instanceof PolygonBase) {
			String desc;
			if ((desc = getString("PhotoEditor.Rectangle.text")) != null) {
				if (shape.isGround())
					desc = desc + "["
							+ getString("PhotoEditor.GroundShape")
							+ "]";
				else if (shape.id != null)
					desc = desc + "[" + shape.id + "]";
				return desc;
			}
		}
		return shape.toString();
	}

	/**
	 * Returns null when no localisation is loaded, which makes getText fall back to toString.
	 */
	private static String getString(String key) {
		return ApplicationConfig.instance.getLocalisation() == null ? null
				: ApplicationConfig.getLocalizedString(key, true);
	}
}
