/*
 * Postfix command that pops one number and pushes its hyperbolic cosine as a Double; any other
 * operand raises an EvaluationException.
 */
package esign;

import java.util.Stack;

/**
 * Hyperbolic cosine of a number.
 */
public final class CoshFunction extends PostfixCommand {
    public CoshFunction() {
        numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object x = stack.pop();
        if (!(x instanceof Number))
            throw new EvaluationException("Invalid parameter type");
        stack.push(new Double(Math.cosh(((Number) x).doubleValue())));
    }
}
