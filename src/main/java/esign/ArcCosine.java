/*
 * Replaces the top stack operand, which must be a Number, with its arc cosine in radians.
 */
package esign;

import java.util.Stack;

/**
 * Arcus cosine of a number.
 */
public final class ArcCosine extends PostfixCommand {
    public ArcCosine() {
        numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object x = stack.pop();
        if (!(x instanceof Number))
            throw new EvaluationException("Invalid parameter type");
        // Inputs outside -1..1, such as 2, give NaN rather than an exception.
        stack.push(new Double(Math.acos(((Number) x).doubleValue())));
    }
}
