/*
 * Postfix operator that takes three values off the stack and pushes one back. It pushes the true
 * value when the condition's double value is above 0; zero, negatives and NaN select the false
 * value.
 */
package esign;

import java.util.Stack;

/**
 * if(condition, trueValue, falseValue): the condition holds when it is greater than 0.
 */
public final class IfFunction extends PostfixCommand {
    public IfFunction() {
        numberOfParameters = 3;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        // Arguments come off in reverse order of pushing, so the last argument is popped first.
        Object falseValue = stack.pop();
        Object trueValue = stack.pop();
        Object condition = stack.pop();
        if (!(condition instanceof Number))
            throw new EvaluationException("Condition in if operator must be double or complex");
        stack.push(((Number) condition).doubleValue() > 0 ? trueValue : falseValue);
    }
}
