/*
 * Postfix operation that pops one operand and pushes its inverse hyperbolic cosine. Matrix
 * operands use their own acosh. Real numbers of 1 or more use ln(x + sqrt(x*x - 1)), and smaller
 * reals are wrapped as Matrix(x, 0) before acosh. Any other operand type raises an
 * EvaluationException.
 */
package esign;

import java.util.Stack;

/**
 * Hyperbolisch Arcuscosinus
 */
public final class ArcCoshFunction extends PostfixCommand {
    public ArcCoshFunction() {
        numberOfParameters = 1;
    }

    @Override
    public final void run(Stack inStack) throws EvaluationException {
        checkStack(inStack);
        Object op = inStack.pop();
        inStack.push(arcCosh(op));
    }

    private static Object arcCosh(Object param) throws EvaluationException {
        if (param instanceof Matrix)
            return ((Matrix) param).acosh();
        else if (param instanceof Number) {
            double dbl = ((Number) param).doubleValue();

            // For example x = 1 gives ln(1 + 0) = 0, and values below 1 take the Matrix path
            // instead of producing NaN from the square root.
            if (dbl >= 1) {
                dbl = Math.log(dbl + Math.sqrt(dbl * dbl - 1));
                return new Double(dbl);
            } else {
                Matrix cmplx = new Matrix(((Number) param)
                        .doubleValue(), 0);
                return cmplx.acosh();
            }
        } else
            throw new EvaluationException("Invalid parameter type");
    }
}
