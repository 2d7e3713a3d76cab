/*
 * Pushes a pseudo-random Double from Math.random, which lies in [0, 1), and takes no operands from
 * the stack.
 */
package esign;

import java.util.Stack;

/**
 * Random number between 0 and 1.
 */
public final class RandomFunction extends PostfixCommand {
    public RandomFunction() {
        numberOfParameters = 0;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        stack.push(new Double(Math.random()));
    }
}
