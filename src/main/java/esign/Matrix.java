/*
 * Complex arithmetic for the formula evaluator; each operation returns a new value and leaves its
 * operands unchanged. Power is built from log and exp, and the inverse hyperbolic functions from
 * add, multiply, squareRoot and log, so they all follow the principal branch that log takes.
 */
package esign;

/**
 * Complex number of the formula evaluator (real and imaginary part).
 */
public class Matrix {
    public double real;
    public double imaginary;

    public Matrix(double real) {
        this(real, 0);
    }

    public Matrix(double real, double imaginary) {
        this.real = real;
        this.imaginary = imaginary;
    }

    private double abs() {
        return Math.hypot(real, imaginary);
    }

    public Matrix add(Matrix b) {
        return new Matrix(real + b.real, imaginary + b.imaginary);
    }

    public Matrix multiply(Matrix b) {
        return new Matrix(real * b.real - imaginary * b.imaginary, real * b.imaginary + imaginary * b.real);
    }

    public Matrix divide(Matrix b) {
        // d is the squared magnitude of b; dividing by zero gives infinite or NaN parts rather
        // than an exception.
        double d = b.real * b.real + b.imaginary * b.imaginary;
        return new Matrix((real * b.real + imaginary * b.imaginary) / d, (imaginary * b.real - real * b.imaginary) / d);
    }

    public Matrix scale(double s) {
        return new Matrix(real * s, imaginary * s);
    }

    public Matrix negate() {
        return new Matrix(-real, -imaginary);
    }

    public Matrix log() {
        // Principal logarithm: ln|z| with the angle in (-π, π]; for example -1 gives (0, π).
        return new Matrix(Math.log(abs()), Math.atan2(imaginary, real));
    }

    public Matrix exp() {
        double r = Math.exp(real);
        return new Matrix(r * Math.cos(imaginary), r * Math.sin(imaginary));
    }

    public Matrix power(Matrix e) {
        // Zero to any exponent returns 0 here, because log(0) has a real part of -Infinity.
        if (real == 0 && imaginary == 0)
            return new Matrix(0);
        // z^e = exp(e·ln z); for -4 to the 0.5, log gives (ln 4, π), times 0.5 is (ln 2, π/2), and
        // exp gives about (0, 2).
        return log().multiply(e).exp();
    }

    public Matrix power(double e) {
        return power(new Matrix(e));
    }

    public Matrix squareRoot() {
        return power(0.5);
    }

    public Matrix sine() {
        return new Matrix(Math.sin(real) * Math.cosh(imaginary), Math.cos(real) * Math.sinh(imaginary));
    }

    public Matrix sinh() {
        return new Matrix(Math.sinh(real) * Math.cos(imaginary), Math.cosh(real) * Math.sin(imaginary));
    }

    /** asinh(z) = ln(z + sqrt(z*z + 1)) */
    public Matrix asinh() {
        return add(multiply(this).add(new Matrix(1)).squareRoot()).log();
    }

    /** acosh(z) = ln(z + sqrt(z*z - 1)) */
    public Matrix acosh() {
        return add(multiply(this).add(new Matrix(-1)).squareRoot()).log();
    }

    /** atanh(z) = ln((1 + z) / (1 - z)) / 2 */
    public Matrix toValue() {
        // Adding negate() to 1 forms 1 - z; for z = 1 that divisor is zero.
        return new Matrix(1).add(this).divide(new Matrix(1).add(negate())).log().scale(0.5);
    }

    public String toString() {
        return "(" + real + ", " + imaginary + ")";
    }
}
