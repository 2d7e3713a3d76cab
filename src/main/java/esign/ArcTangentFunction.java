/*
 * Replaces the top stack operand, which must be a Number, with its arc tangent in radians.
 */
package esign;

import java.util.Stack;

/**
 * Arcus tangent of a number.
 */
public final class ArcTangentFunction extends PostfixCommand {
    public ArcTangentFunction() {
        numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object x = stack.pop();
        if (!(x instanceof Number))
            throw new EvaluationException("Invalid parameter type");
        // Any finite input works, and results stay between -pi/2 and pi/2; for example, 1 gives
        // pi/4.
        stack.push(new Double(Math.atan(((Number) x).doubleValue())));
    }
}
