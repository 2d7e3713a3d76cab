/*
 * Implements a two-operand power step for a postfix evaluator: run pops the exponent and then the
 * base from the shared stack and pushes one result. applyPower dispatches on whether each operand
 * is a Number or a Matrix, which is used here as a complex value with real and imaginary parts; a
 * complex result with a zero imaginary part is pushed as a Double.
 */
package esign;

import java.util.Stack;

public final class PowerOperator extends PostfixCommand
{
	public PowerOperator()
	{
		numberOfParameters = 2;
	}
	@Override
	public final void run(Stack stack) throws EvaluationException
	{
		checkStack(stack);
		// The exponent is on top of the stack, so it is popped first and the base comes next.
		Object param2 = stack.pop();
		stack.push(applyPower(stack.pop(), param2));
	}
	
	private Object applyPower(Object basis, Object exponent) throws EvaluationException
	{
		if(basis instanceof Matrix)
		{
			if(exponent instanceof Matrix)
				return PowerOperator.powerComplexComplex((Matrix)basis, (Matrix)exponent);
			else if(exponent instanceof Number)
				return PowerOperator.powerComplexNumber((Matrix)basis, (Number)exponent);
		}
		else if(basis instanceof Number)
		{
			if(exponent instanceof Matrix)
				return PowerOperator.powerNumberComplex((Number)basis, (Matrix)exponent);
			else if(exponent instanceof Number)
				return PowerOperator.powerOf((Number)basis,(Number)exponent);
		}
		// Reached for any other pairing, such as a Number or Matrix with an operand of another
		// type.
		throw new EvaluationException("Invalid parameter type");
	}
	
	private static Object powerOf(Number basis, Number exponent)
	{
		// A negative base with a fractional exponent has no real result, so it is raised as a
		// complex value: (-8)^0.5 goes through Matrix.power, while (-8)^2.0 stays real because 2.0
		// equals its int value.
		if(basis.doubleValue() < 0 && (exponent.doubleValue() != exponent.intValue()))
		{
			Matrix complexBase = new Matrix(basis.doubleValue(), 0);
			return complexBase.power(exponent.doubleValue());		
		}
		else
		{
			return new Double(Math.pow(basis.doubleValue(), exponent.doubleValue()));
		}
	}	

	private static Object powerComplexComplex(Matrix b, Matrix e)
	{
		Matrix result = b.power(e);
		if(result.imaginary == 0)
		{
			return new Double(result.real);
		}
		return result;
	}
	private static Object powerComplexNumber(Matrix b, Number e)
	{
		Matrix result = b.power(e.doubleValue());
		if(result.imaginary == 0)
			return new Double(result.real);
		return result;
	}
	private static Object powerNumberComplex(Number e, Matrix b)
	{
		// Here e holds the real base and b the complex exponent, following the argument order used
		// in applyPower.
		Matrix editorial = new Matrix(e.doubleValue(), 0);
		Matrix result = editorial.power(b);
		if(result.imaginary == 0)
			return new Double(result.real);
		return result;
	}		
}
