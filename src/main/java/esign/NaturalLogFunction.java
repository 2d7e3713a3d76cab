/*
 * Pops one value from the evaluator stack and pushes its natural logarithm: a complex log for a
 * Matrix or a negative number, otherwise a Double.
 */
package esign;

import java.util.Stack;

/**
 * Natural logarithm; complex parameters and negative numbers give a complex result.
 */
public final class NaturalLogFunction extends PostfixCommand {
    public NaturalLogFunction() {
        numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object x = stack.pop();
        // A negative number becomes complex, e.g. -1 gives (0, π); zero takes the real branch and
        // gives -Infinity; any other type throws.
        if (x instanceof Matrix)
            stack.push(((Matrix) x).log());
        else if (x instanceof Number && ((Number) x).doubleValue() < 0)
            stack.push(new Matrix(((Number) x).doubleValue()).log());
        else if (x instanceof Number)
            stack.push(new Double(Math.log(((Number) x).doubleValue())));
        else
            throw new EvaluationException("Invalid parameter type");
    }
}
