/*
 * Pops two vector operands from a postfix evaluation stack and pushes their cross product, built
 * from the shared subtraction and multiplication helpers. run checks the stack, then passes the
 * operands in push order to crossOperands, which rejects non-vectors before cross does the
 * arithmetic.
 */
package esign;

import java.util.Stack;
import java.util.Vector;

/**
 * Command computing the cross product of two vectors.
 */
public final class CrossProduct extends PostfixCommand {
    /**
     * Helper class.
     */
    public static SubtractOperator arithmetic = new SubtractOperator();
    /**
     * Helper class.
     */
    public static MultiplyOperator products = new MultiplyOperator();

    /**
     * Creates a cross product command.
     */
    public CrossProduct() {
        // Each run consumes two stack entries and replaces them with one result.
        numberOfParameters = 2;
    }

    /**
     * Replaces the top 2 elements of the stack by their cross product.
     * @param stack the current stack to operate on
     */
    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object a = stack.pop();
        // a was pushed last, so passing b first keeps push order: for a stack holding u then v,
        // the result is u × v.
        Object b = stack.pop();
        stack.push(crossOperands(b, a));
    }

    private Object crossOperands(Object a, Object b) throws EvaluationException {
        if ((a instanceof Vector) && (b instanceof Vector)) {
            return cross((Vector) a, (Vector) b);
        } else {
            throw new EvaluationException("Cross: Invalid parameter type, both arguments must be vectors");
        }
    }

    private static Object cross(Vector a, Vector b) throws EvaluationException {
        int size;
        // Only two vectors of equal length 2 or 3 pass this check; anything else throws.
        if ((((size = a.size()) == 2) || (size == 3)) && (size == b.size())) {
            if (size == 3) {
                Vector retval = new Vector(3);
                // setSize fills the three slots with null so that setElementAt can write each
                // index.
                retval.setSize(3);
                retval.setElementAt(arithmetic.subtract(products.multiply(a.elementAt(1), b.elementAt(2)), products.multiply(a.elementAt(2), b.elementAt(1))), 0);
                retval.setElementAt(arithmetic.subtract(products.multiply(a.elementAt(2), b.elementAt(0)), products.multiply(a.elementAt(0), b.elementAt(2))), 1);
                retval.setElementAt(arithmetic.subtract(products.multiply(a.elementAt(0), b.elementAt(1)), products.multiply(a.elementAt(1), b.elementAt(0))), 2);
                return retval;
            } else {
                // For length 2 the result is the scalar a0*b1 - a1*b0, for example (1,2) and (3,4)
                // give 4 - 6 = -2.
                return arithmetic.subtract(products.multiply(a.elementAt(0), b.elementAt(1)), products.multiply(a.elementAt(1), b.elementAt(0)));
            }
        } else {
            throw new EvaluationException("Cross: both sides must be of length 3");
        }
    }
}
