/*
 * Replaces the top stack operand, which must be a Number, with its arc sine in radians, from -pi/2
 * to pi/2.
 */
package esign;

import java.util.Stack;

/**
 * Arcus sine of a number.
 */
public final class ArcSineFunction extends PostfixCommand {
    public ArcSineFunction() {
        numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object x = stack.pop();
        if (!(x instanceof Number))
            throw new EvaluationException("Invalid parameter type");
        // Outside -1..1 the result is NaN.
        stack.push(new Double(Math.asin(((Number) x).doubleValue())));
    }
}
