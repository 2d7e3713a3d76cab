/*
 * Pops one value after checkStack, rejects a value that is not a Number, and pushes the tangent of
 * its double value (radians) as a Double.
 */
package esign;

import java.util.Stack;

/**
 * Tangent of a number (radians).
 */
public final class TangentFunction extends PostfixCommand {
    public TangentFunction() {
        numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object x = stack.pop();
        if (!(x instanceof Number))
            throw new EvaluationException("Invalid parameter type");
        stack.push(new Double(Math.tan(((Number) x).doubleValue())));
    }
}
