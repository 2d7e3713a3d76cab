/*
 * Postfix command that pops two numbers and pushes their atan2 angle; the deeper operand is the y
 * argument and the top operand is x.
 */
package esign;

import java.util.Stack;

public final class Atan2Function
     extends    PostfixCommand {

  {
    numberOfParameters = 2 ;
  }

  public final void run(Stack operands) throws EvaluationException {

    checkStack(operands) ;

    Object o1 = operands.pop() ;
    Object o0 = null ;

    // o0 is popped inside the test, so a pair with a bad type still consumes both operands before
    // the exception.
    if (              (o0 = operands.pop()) instanceof Number
        && o1 instanceof Number) {

      double num = ((Number)o0).doubleValue() ;
      double den = ((Number)o1).doubleValue() ;

      operands.push(new Double(Math.atan2(num, den))) ;
    }
    else {
      throw new EvaluationException("Invalid parameter type") ;
    }
  }
}
