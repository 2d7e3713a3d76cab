/*
 * Pops k and then n, so n is the operand pushed first. It truncates both to int, rejects
 * non-numbers and any case outside 0 ≤ k ≤ n, and pushes binom(n, k) as a Double.
 */
package esign;

import java.util.Stack;

/**
 * Binomial coefficient binom(n, k).
 */
public final class BinomialFunction extends PostfixCommand {
    public BinomialFunction() {
        numberOfParameters = 2;
    }

    @Override
    public final void run(Stack stack) throws EvaluationException {
        checkStack(stack);
        Object k = stack.pop();
        Object n = stack.pop();
        if (!(n instanceof Number) || !(k instanceof Number))
            throw new EvaluationException("Binomial: both arguments must be integers");
        int ni = ((Number) n).intValue();
        int ki = ((Number) k).intValue();
        if (ni < 0 || ki < 0 || ki > ni)
            throw new EvaluationException("Binomial: illegal values for arguments");
        // Each step leaves result equal to binom(n−k+i, i). For example, n=5 and k=2 give 1·4/1 =
        // 4, then 4·5/2 = 10. rint() removes floating-point error, and k = 0 gives 1.
        double result = 1;
        for (int i = 1; i <= ki; i++)
            result = result * (ni - ki + i) / i;
        stack.push(new Double(Math.rint(result)));
    }
}
