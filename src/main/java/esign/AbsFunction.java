/*
 * Replaces the top stack operand with its magnitude as a Double.
 */
package esign;

import java.util.Stack;

/**
 * Absolute value of a number, modulus of a complex number.
 */
public final class AbsFunction extends PostfixCommand {
    public AbsFunction() {
        numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object x = stack.pop();
        // A Matrix with real 3 and imaginary 4 gives hypot 5.0, and a Number -2.5 gives 2.5; any
        // other operand type throws.
        if (x instanceof Matrix)
            stack.push(new Double(Math.hypot(((Matrix) x).real, ((Matrix) x).imaginary)));
        else if (x instanceof Number)
            stack.push(new Double(Math.abs(((Number) x).doubleValue())));
        else
            throw new EvaluationException("Invalid parameter type");
    }
}
