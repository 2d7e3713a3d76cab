/*
 * Postfix operator with one operand: it pops the top of the stack and pushes its negation.
 */
package esign;

import java.math.BigDecimal;
import java.util.Stack;

public final class NegateOperator extends PostfixCommand {
    public NegateOperator() {
        this.numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        this.checkStack(stack);
        Object top = stack.pop();
        stack.push(negateValue(top));
    }

    private static Object negateValue(Object value) throws EvaluationException {
        Object result;
        // BigDecimal is tested before Number so that it keeps its exact value. Other numbers
        // become Double, so Integer 5 gives -5.0, and any other type raises EvaluationException.
        if (value instanceof BigDecimal) {
            result = ((BigDecimal)value).negate();
        }
        else if (value instanceof Matrix) {
            result = ((Matrix)value).negate();
        }
        else if (value instanceof Number) {
            result = new Double(-((Number)value).doubleValue());
        }
        else {
            throw new EvaluationException("Invalid parameter type");
        }
        return result;
    }
}
