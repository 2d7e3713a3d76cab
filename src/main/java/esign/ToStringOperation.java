package esign;

import java.util.Stack;

/**
 * Replaces the top of the stack with its string form.
 */
public final class ToStringOperation extends PostfixCommand {
  public ToStringOperation() { numberOfParameters = 1; }

  @Override
  public final void run(Stack st) throws EvaluationException {
    checkStack(st);
    st.push(st.pop().toString());
  }
}
