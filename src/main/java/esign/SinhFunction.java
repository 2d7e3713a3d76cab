/*
 * One-operand postfix operator that pops its argument and pushes the hyperbolic sine, using
 * Matrix.sinh for matrices.
 */
package esign;

import java.util.Stack;

public final class SinhFunction extends PostfixCommand {

	public SinhFunction() {
		numberOfParameters = 1;
	}
	
	@Override
	public final void run(Stack stack) throws EvaluationException {
		checkStack(stack);
		stack.push(sinh(stack.pop()));
	}
	
	private static Object sinh(Object argument) throws EvaluationException {
		// sinh(x) = (e^x - e^(-x)) / 2
		if (argument instanceof Matrix) {
			return ((Matrix) argument).sinh();
		} else if (argument instanceof Number) {
			double d = ((Number) argument).doubleValue();
			// Example: d = 0 gives (1 - 1) / 2 = 0.0; any Number comes back as a Double.
			return new Double((Math.exp(d) - Math.exp(-d)) / 2);
		} else {
			throw new EvaluationException("Invalid parameter type");
		}
	}
}
