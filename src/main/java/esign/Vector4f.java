package esign;

/**
	A vector in 3D space with an additional alpha component.
*/
public final class Vector4f extends Vector3f2 {
    /** The alpha value. */
	public float alpha;

	public Vector4f() {
		super(0.0f, 0.0f, 1.0f);
        alpha = 0.0f;
	}

	public Vector4f(float[] value) throws IllegalArgumentException {
		if(value != null && value.length >= 4) {
	        setValues(value[0], value[1], value[2], value[3]);
		} else throw new IllegalArgumentException("Wrong array length of argument");
	}

	public Vector4f(float x, float y, float z, float alpha) {
		setValues(x, y, z, alpha);
	}

	@Override
	public final float[] toFloatArray() {
		final float[] f = new float[4];
		f[0] = x;
		f[1] = y;
		f[2] = z;
		f[3] = alpha;
		return f;
	}

	private void setValues(float x, float y, float z, float alpha) {
		super.set(x, y, z);
        this.alpha = alpha;
	}

	@Override
	public final String toString() {
		return new String("Vector4f: x=" + Float.toString(x) + " y=" + Float.toString(y) + " z=" + Float.toString(z) + " alpha=" + Float.toString(alpha) );
	}

	/** @return copy of this vector with negated alpha */
	public final Vector4f negate2() {
		Vector4f negated = new Vector4f();
		((Vector4f)negated).x = ((Vector4f)this).x;
		((Vector4f)negated).y = ((Vector4f)this).y;
		((Vector4f)negated).z = ((Vector4f)this).z;
		((Vector4f)negated).alpha = -(((Vector4f)this).alpha);
		return negated;
	}
	
	/**
	 * @param epsilon max error tolerance
	 * @return true if this vector represents an axis of the x axis. (without considering alpha)
	 */
	public final boolean isXAxis(float epsilon) {
		return ((approxEquals(x, 1.0f, epsilon) || approxEquals(x, -1.0f, epsilon)) && approxEquals(y, 0.0f, epsilon) && approxEquals(z, 0.0f, epsilon));
	}
	
	/**
	 * @param epsilon max error tolerance
	 * @return true if this vector represents an axis of the y axis. (without considering alpha)
	 */
	public final boolean isYAxis(float epsilon) {
		return (approxEquals(x, 0.0f, epsilon) && (approxEquals(y, 1.0f, epsilon) || approxEquals(y, -1.0f, epsilon)) && approxEquals(z, 0.0f, epsilon));
	}
	
	private static boolean approxEquals(float is, float should, float epsilon) {
		if(is <= should + epsilon && is >= should - epsilon)
			return true;
		else
			return false;
	}
}
