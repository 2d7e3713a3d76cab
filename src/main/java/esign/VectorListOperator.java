package esign;

import java.util.Stack;
import java.util.Vector;

/**
 * Converts a group of objects on a stack into a <code>Vector</code>.
 *
 * @see PostfixCommand
 */
public final class VectorListOperator extends PostfixCommand
{

 public VectorListOperator()
 {
  numberOfParameters = -1;
 }

 @Override
 public final void run( Stack stack ) throws EvaluationException
 {
  checkStack( stack );
  if( currentIndex < 1 )
  {
   throw new EvaluationException( "Empty list" );
  }
  Vector v = new Vector( currentIndex );
  v.setSize( currentIndex );
  for( int i = currentIndex - 1; i >= 0; i-- )
  {
   v.setElementAt( stack.pop(), i );
  }
  stack.push( v );
 }

}
