/*
 * A postfix command with one operand that replaces the stack top with its sine. Matrices use their
 * own sine, and numbers go through Math.sin as radians.
 */
package esign;

import java.util.Stack;

/**
 * Computes the sine of an object
 */
public final class SineFunction extends PostfixCommand {

  public SineFunction() {
    numberOfParameters = 1;
  }

  /**
   * @inheritDoc
   */
  @Override
  public final void run(Stack symbolStack) throws EvaluationException {
    checkStack(symbolStack);
    symbolStack.push(sine(symbolStack.pop()));
  }

  private static Object sine(Object o) throws EvaluationException {
    if(o instanceof Matrix) {
      return ((Matrix) o).sine();
    } else if(o instanceof Number) {
      return new Double(Math.sin(((Number) o).doubleValue()));
    } else {
      // The operand has already been popped, so a bad type leaves the stack one element shorter.
      throw new EvaluationException("Invalid parameter type");
    }
  }
}
