package esign;

import java.util.Stack;

public final class ModuloOperator extends PostfixCommand {



    /**
     * Creates a new instance of ModuloOperator
     */
    public ModuloOperator() {
        numberOfParameters = 2;
    }//construct().



    /**
     * calculates the remainder of the two topmost stack values
     * @param stack a Stack
     */
    @Override
    public final void run(final Stack stack) 
    throws EvaluationException {
        checkStack(stack);
        final Object divisor = stack.pop();
        final Object dividend = stack.pop();
        if (dividend instanceof Number && divisor instanceof Number) {
            final double divisorValue = ((Number) divisor).doubleValue();
            final double dividendValue = ((Number) dividend).doubleValue();
            final double remainder = dividendValue % divisorValue;
            stack.push(new Double(remainder));
        } else {
            throw new EvaluationException("Invalid parameter type");
        }
    }//run().



}//class ModuloOperator.
