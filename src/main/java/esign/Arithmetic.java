/*
 * Adds two evaluator operands, with the first matching case choosing the result type: BigDecimal,
 * plain numbers, complex Matrix values, then string concatenation.
 */
package esign;

import java.math.BigDecimal;

/**
 * Addition of the formula evaluator (numbers, complex numbers, strings).
 */
public class Arithmetic {
    public Object add(Object a, Object b) throws EvaluationException {
        // A partner that is not a BigDecimal is widened through its double value, so a Double 0.1
        // adds its exact binary value, not the decimal 0.1.
        if (a instanceof BigDecimal && b instanceof Number)
            return ((BigDecimal) a).add(b instanceof BigDecimal ? (BigDecimal) b : new BigDecimal(((Number) b).doubleValue()));
        if (b instanceof BigDecimal && a instanceof Number)
            return new BigDecimal(((Number) a).doubleValue()).add((BigDecimal) b);
        if (a instanceof Number && b instanceof Number)
            return new Double(((Number) a).doubleValue() + ((Number) b).doubleValue());
        if (a instanceof Matrix || b instanceof Matrix) {
            if ((a instanceof Matrix || a instanceof Number) && (b instanceof Matrix || b instanceof Number))
                return toMatrix(a).add(toMatrix(b));
        }
        // Reached only when no numeric case applies, so "x" + 2.0 gives "x2.0".
        if (a instanceof String || b instanceof String)
            return String.valueOf(a) + b;
        throw new EvaluationException("Invalid parameter type");
    }

    private static Matrix toMatrix(Object o) {
        return o instanceof Matrix ? (Matrix) o : new Matrix(((Number) o).doubleValue());
    }
}
