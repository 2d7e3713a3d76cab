package esign;

/**
 * An elliptical widget: a point hits it only within the ellipse of its bounds.
 */
public final class EllipseHandle extends Widget {

	/**
	 * Returns presence of a point. The point has to be within the inherited
	 * check and within the ellipse designated by the bounds of this shape.
     *
	 * @param x the x coordinate of the point in question
	 * @param y the y coordinate of the point in question
	 *
	 * @return <code>true</code> if the point is contained within this shape;
	 * <code>false</code> otherwise.
	 */
	@Override
	public final boolean containsPoint(int x, int y){
		// first check
		if (!super.containsPoint(x, y))
			return false;

		// second check in fixed point arithmetic
		IntRect shape = this.getBounds();
		long xx = x - shape.x - shape.width/2;
		long yy = y - shape.y - shape.height/2;
		if ((xx*xx << 10) / (shape.width * shape.width) + (yy*yy << 10) / (shape.height * shape.height) > (16 * 16))
			return false;

		return true;
	}

	/**
	 * Draws this shape front.
	 *
	 * @param g the <code>Graphics</code> object to draw this shape.
	 */
	@Override
	public final void drawFront(Graphics2 g) {
		IntRect b = this.getBounds();
		g.fillOval(b.x, b.y, b.width, b.height);
    }

	/**
	 * Draws this shape outline.
	 *
	 * @param g the <code>Graphics</code> object to draw this shape.
	 */
	@Override
	public final void drawOutline(Graphics2 g) {
		IntRect register = this.getBounds().copy();
		register.width--;
		register.height--;
		register.grow(-((lineWidth-1)/2), -((lineWidth-1)/2));
		g.drawOval(register.x, register.y, register.width, register.height);
	}

}
