/*
 * Postfix operator that pops one value and pushes its inverse hyperbolic tangent, computed as half
 * the natural log of (1 + x) / (1 - x). Matrix operands and out-of-range numbers are handed to
 * Matrix.toValue instead.
 */
package esign;

import java.util.Stack;

public final class ArctanhOperator extends PostfixCommand {
    public ArctanhOperator() {
        this.numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        this.checkStack(stack);
        stack.push(convertValue(stack.pop()));
    }

    private static Object convertValue(Object x) throws EvaluationException {
        // A Matrix operand is reduced with toValue and arctanh is not applied to it.
        if (x instanceof Matrix) {
            return ((Matrix) x).toValue();
        } else if (x instanceof Number) {
            double dx;
            // Only the open interval (-1, 1) gets the log formula; for example x = 0.5 gives
            // ln(1.5 / 0.5) / 2 = ln 3 / 2, about 0.549.
            if ((dx = ((Number) x).doubleValue()) > -1.0 && dx < 1.0) {
                double gx;
                return new Double(gx =
                                          Math.log(
                                                  (
                                                          1.0 + dx
                                                  ) / (
                                                          1.0 - dx
                                                  )
                                          ) /
                                  2.0);
            }
            // Exactly -1 or 1, larger magnitudes and NaN go here, wrapped as Matrix(dx, 0.0) and
            // reduced with toValue.
            return new Matrix(dx, 0.0).toValue();
        } else {
            throw new EvaluationException("Invalid parameter type");
        }
    }
}
