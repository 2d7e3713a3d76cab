/*
 * Postfix command that pops a variable number of operands, given by currentIndex, adds them
 * through Arithmetic, and pushes the sum.
 */
package esign;

import java.util.Stack;

public final class SumOperation extends PostfixCommand
{
   private Arithmetic arithmetic = new Arithmetic();

   public SumOperation() { numberOfParameters = -1; }

   @Override
   public final void run(Stack stack) throws EvaluationException
   {
      checkStack(stack);
      if (currentIndex < 1)
         throw new EvaluationException("No arguments for Sum");
      Object sum = stack.pop();
      // Operands are folded from the top of the stack downward, each popped value being added as
      // the left operand. For example, with currentIndex 3 and stack a, b, c, this yields add(a,
      // add(b, c)).
      for (int i = 1; i < currentIndex; i++)
      {
         Object lhs = stack.pop();
         sum = arithmetic.add(lhs,sum);
      }
      stack.push(sum);
   }
}
