package esign;

import java.util.Stack;

/**
 * The Log10Function class implements the postfix notation of the function 'log10()'.
 * Complex parameters and negative numbers give a complex result, other numbers a Double.
 */
final public class Log10Function extends PostfixCommand {

    private static final double LN10 = Math.log(10);
    private static final Matrix log10Factor = new Matrix(Math.log(10), 0);

    /**
     * Create a new <code>Log10Function</code>.
     */
    public Log10Function() {
        numberOfParameters = 1;
    }

    /**
     * Evaluate the function over the stack data.
     *
     * @param  stack The stack representing the function to be solved.
     *
     * @exception EvaluationException When an error occurs while the evaluation. For
     * example when too few parameters are stored in the stack or when the type of the
     * entries on the stack do not match the expected type.
     */
    @Override
    public final void run(Stack stack)
                        throws EvaluationException {
        checkStack(stack);
        Object x = stack.pop();
        stack.push(log10(x));
        return;
    }

    /**
     * log10(z) = ln(z) / ln(10)
     *
     * @param  x The parameter.
     *
     * @return The base 10 logarithm of the parameter.
     *
     * @exception EvaluationException When the type of the parameter does not match the expected type.
     */
    private static Object log10(Object x)
        throws EvaluationException {
        if (x instanceof Matrix) {
            Matrix c = (Matrix)x;
            return c.log().divide(log10Factor);
        }
        else if (x instanceof Number) {
            double doubleValue = ((Number)x).doubleValue();
            if (doubleValue >= 0) {
                return new Double(Math.log(doubleValue)/LN10);
            }
            else if (doubleValue != doubleValue) {
                return new Double(Double.NaN);
            }
            else {
                Matrix complexDouble = new Matrix(doubleValue);
                return complexDouble.log().divide(log10Factor);
            }
        }
        else {
            throw new EvaluationException("Invalid parameter type");
        }
    }
}
