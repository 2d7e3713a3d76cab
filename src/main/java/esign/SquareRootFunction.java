/*
 * A postfix command with one operand that replaces the stack top with its square root. Matrices
 * use their own squareRoot, and non-negative numbers give a Double from Math.sqrt.
 */
package esign;

import java.util.Stack;

/**
 * Computes the square root of an object
 */
public final class SquareRootFunction extends PostfixCommand {

  public SquareRootFunction() {
    numberOfParameters = 1;
  }

  /**
   * @inheritDoc
   */
  @Override
  public final void run(Stack symbolStack) throws EvaluationException {
    checkStack(symbolStack);
    symbolStack.push(squareRoot(symbolStack.pop()));
  }

  private static Object squareRoot(Object left) throws EvaluationException {
    if(left instanceof Matrix) {
      return ((Matrix) left).squareRoot();
    } else if(left instanceof Number) {
      double l = ((Number) left).doubleValue();
      // Negative numbers go through Matrix instead of Math.sqrt, so -4 becomes
      // Matrix(-4.0).squareRoot(); -0.0 is not less than 0.0 and goes to Math.sqrt.
      if(l < 0.0) {
        return new Matrix(l).squareRoot();
      } else {
        return new Double(Math.sqrt(l));
      }
    } else {
      // The operand is already popped when this is thrown.
      throw new EvaluationException("Invalid parameter type");
    }
  }
}
