/*
 * Logical NOT as a postfix operator: it pops one Number or Boolean and pushes 1.0 or 0.0 as a
 * Double.
 */
package esign;

import java.util.Stack;

public final class NotOperator extends PostfixCommand {
    public NotOperator() {
        this.numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        this.checkStack(stack);
        Object val;
        int result;
        if ((val = stack.pop()) instanceof Number) {
            // Zero, including -0.0, gives 1.0. Any other number gives 0.0, and so does NaN,
            // because NaN == 0.0 is false.
            result = ((Number) val).doubleValue() == 0.0 ? 1 : 0;
            stack.push(new Double((double) result));
        } else if (val instanceof Boolean) {
            result = ((Boolean) val).booleanValue() ? 0 : 1;
            stack.push(new Double((double) result));
        } else {
            throw new EvaluationException("Invalid parameter type");
        }
    }
}
