package esign;

import java.io.Serializable;

public class Vector3f2 implements Serializable {

    public float x = 0;

    public float y = 0;

    public float z = 0;

    /**
     * Constructs a new empty <code>Vector3f</code>.
     */
    public Vector3f2() {

    }

    /**
     * Constructs a new <code>Vector3f</code> with the specified valueArray.
     * @param valueArray
     * @exception IllegalArgumentException if valueArray is null or its length is less than 3.
     */
    public Vector3f2( float valueArray[] ) throws IllegalArgumentException {
        if ( valueArray == null || valueArray.length < 3 ) throw new IllegalArgumentException( "Wrong array length of argument" );
        set( valueArray[ 0 ], valueArray[ 1 ], valueArray[ 2 ] );
    }

    /**
     * Constructs a new <code>Vector3f</code> with the specified values.
     * @param x
     * @param y
     * @param z
     */
    public Vector3f2( float x, float y, float z ) {
        set( x, y, z );
    }

    /**
     * Returns an value array containing the values in this vector.
     * @return float[]
     */
    public float[] toFloatArray() {
        float result[] = new float[ 3 ];
        result[ 0 ] = x;
        result[ 1 ] = y;
        result[ 2 ] = z;
        return result;
    }
    // Arithmetic operations

    /**
     * Subtraction. Returns a new <code>Vector3f</code> the result of this vector minus a.
     * @param a
     * @return Vector3f
     */
    final public Vector3f2 subtract( Vector3f2 a ) {
        return new Vector3f2( x - a.x, y - a.y, z - a.z );
    }

    /**
     * Addition. Returns a new <code>Vector3f</code> the result of this vector plus a.
     * @param a
     * @return Vector3f
     */
    final public Vector3f2 add( Vector3f2 a ) {
        return new Vector3f2( x + a.x, y + a.y, z + a.z );
    }

    /**
     * Scale. Returns a new <code>Vector3f</code> the result of this vector times a float scalar s.
     * @param s
     * @return Vector3f
     */
    final public Vector3f2 scale( float s ) {
        return new Vector3f2( x * s, y * s, z * s );
    }

    /**
     * Sets the values of x, y and z.
     * @param x
     * @param y
     * @param z
     */
    final public void set( float x, float y, float z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return new String( "Vector3f: x=" + x + " y=" + y + " z=" + z );
    }
    // Math Operations

    /**
     * Negation. Negates and returns a copy of this.
     * @return Vector3f
     */
    final public Vector3f2 negate() {
        Vector3f2 min = new Vector3f2();
        min.x = -x;
        min.y = -y;
        min.z = -z;
        return min;
    }

    /**
     * Returns the length of this Vector3f.
     * @return float
     */
    final public float length() {
        double l = x * x + y * y + z * z;
        if ( l < 0 ) return 0;
        return (float) Math.sqrt( l );
    }

    /**
     * Returns a new normalized copy of this Vector3f.
     * @return Vector3f
     */
    final public Vector3f2 normalize() {
        Vector3f2 nv = new Vector3f2( x, y, z );
        if ( x == 0 && y == 0 && z == 0 ) {}
        else {
            float l = nv.length();
            nv.x /= l;
            nv.y /= l;
            nv.z /= l;
        }
        return nv;
    }

    /**
     * Computes the angle between two Vector3f.
     * @param v0
     * @param v1
     * @return float
     */
    public static float angle( Vector3f2 v0, Vector3f2 v1 ) {
        double length0 = v0.length();
        double length1 = v1.length();
        if ( Math.abs( length0 ) > 0.00001 && Math.abs( length1 ) > 0.00001 ) {
            double l = ( v0.x * v1.x + v0.y * v1.y + v0.z * v1.z ) / ( length0 * length1 );
            if ( l < -1 ) {
                return (float) Math.PI;
            } else if ( l > 1 ) {
                return 0;
            } else {
                return (float) Math.acos( l );
            }
        }
        return 0;
    }
    // Vector manipulation

    /**
     * Computes the cross product between two vector3f
     * @param a
     * @param b
     * @return Vector3f
     */
    public static Vector3f2 cross( Vector3f2 a, Vector3f2 b ) {
        Vector3f2 result = new Vector3f2();
        if ( a != null && b != null ) {
            result.x = a.y * b.z - a.z * b.y;
            result.y = a.z * b.x - a.x * b.z;
            result.z = a.x * b.y - a.y * b.x;
        }
        return result;
    }

    /**
     * Computes the dot product between two vector3f.
     * @param a
     * @param b
     * @return float
     */
    public static float dot( Vector3f2 a, Vector3f2 b ) {
        if ( a != null && b != null ) {
            return a.x * b.x + a.y * b.y + a.z * b.z;
        }
        return 0;
    }

    final public float dotWith( Vector3f2 a ) {
        return dot( a, this );
    }
}
