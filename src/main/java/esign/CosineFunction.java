/*
 * Postfix command that pops one number, taken as radians, and pushes its cosine as a Double; any
 * other operand raises an EvaluationException.
 */
package esign;

import java.util.Stack;

/**
 * Cosine of a number (radians).
 */
public final class CosineFunction extends PostfixCommand {
    public CosineFunction() {
        numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object x = stack.pop();
        if (!(x instanceof Number))
            throw new EvaluationException("Invalid parameter type");
        stack.push(new Double(Math.cos(((Number) x).doubleValue())));
    }
}
