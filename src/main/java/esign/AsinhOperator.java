/*
 * Pops one operand from the evaluation stack and pushes its inverse hyperbolic sine, delegating
 * matrices to their own method and computing numbers directly.
 */
package esign;

import java.util.Stack;

public final class AsinhOperator extends PostfixCommand
{
    public AsinhOperator()
    {
        this.numberOfParameters = 1;
    }

    @Override
    public final void run(Stack stmt) throws EvaluationException
    {
        checkStack(stmt);
        stmt.push(asinh(stmt.pop()));
    }

    private static Object asinh(Object data) throws EvaluationException {
        if (data instanceof Matrix)
        {
            return ((Matrix)data).asinh();
        }
        if (data instanceof Number)
        {
            double x = ((Number)data).doubleValue();
            // Uses asinh(x) = ln(x + sqrt(x² + 1)); for x = 0 this gives ln(1) = 0.
            double result = Math.log(x + Math.sqrt(x * x + 1.0));
            return new Double(result);
        }
        throw new EvaluationException("Invalid parameter type");
    }
}
