/*
 * Pops one value after checkStack, rejects a value that is not a Number, and pushes the hyperbolic
 * tangent of its double value as a Double.
 */
package esign;

import java.util.Stack;

/**
 * Hyperbolic tangent of a number.
 */
public final class TanhFunction extends PostfixCommand {
    public TanhFunction() {
        numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object x = stack.pop();
        if (!(x instanceof Number))
            throw new EvaluationException("Invalid parameter type");
        stack.push(new Double(Math.tanh(((Number) x).doubleValue())));
    }
}
