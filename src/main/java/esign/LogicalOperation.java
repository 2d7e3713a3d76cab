/*
 * Postfix command that pops two operands, with the right one on top, and pushes 1 or 0 as a Double
 * for logical AND or OR.
 */
package esign;

import java.util.Stack;

// Operators: AND, OR
public final class LogicalOperation extends PostfixCommand
{
   /**
    * Chooses the operator: 0 is AND and 1 is OR; any other value leaves result at 0.
    */
   public int id;

   public LogicalOperation(int mode)
   {
      id = mode;
      numberOfParameters = 2;
   }

   @Override
   public final void run(Stack stack) throws EvaluationException
   {
      checkStack(stack);
      Object rhs = stack.pop();
      Object lhs = stack.pop();
      double d0 = 0;
      double d1 = 0;
      // Numbers count as true when not zero, and Booleans are mapped to 1 or 0. Any other type,
      // including a String, raises an EvaluationException.
      if (lhs instanceof Number)
         d0 = ((Number)lhs).doubleValue();
      else if (lhs instanceof Boolean)
         d0 = ((Boolean)lhs).booleanValue() ? 1:0;
      else throw new EvaluationException("Logical: require a number or Boolean "
         + "value on lhs, have " + lhs.getClass().getName());
      if (rhs instanceof Number)
         d1 = ((Number)rhs).doubleValue();
      else if (rhs instanceof Boolean)
         d1 = ((Boolean)rhs).booleanValue() ? 1:0;
      else throw new EvaluationException("Logical: require a number or Boolean "
         + "value on rhs, have " + rhs.getClass().getName());
      int result = 0;
      switch (id)
      {
         case 0: result = (d0 != 0.) && (d1 != 0.) ? 1:0; break;
         // OR yields 0 only when both operands are zero. For example, lhs 0 and rhs true gives d1
         // = 1, so the result is 1.
         case 1: result = (d0 == 0.) && (d1 == 0.) ? 0:1; break;
      }
      stack.push(new Double(result));
   }
}
