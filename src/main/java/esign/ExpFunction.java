package esign;

import java.util.Stack;

/**
	<code>x</code> is the real part and <code>y</code> the imaginary part of the exponent.
	Gives
	<pre><code>
	exp(x + i y) = e^(x) (cos(y) + i sin(y))
	</code></pre>
	If called with an integer, double or float value the required parameter
	is internally promoted to double.
	The return value is only complex for complex values as parameters, otherwise
	the return value is a double exactly like <code>Math.exp()</code>.

	@see Math#exp
**/
public final class ExpFunction extends PostfixCommand {
	public ExpFunction() {
		numberOfParameters = 1;
	}

	/**
		@param args (x+iy) expected as <code>Matrix</code> or
					any subtype of java.lang.Number.
	**/
	@Override
	public final void run(Stack args)
	throws EvaluationException {
		checkStack(args);
		args.push( exp( args.pop() ) );
	}

	private static Object exp(Object arg)
	throws EvaluationException {
		if(arg instanceof Matrix) {
			// exp(x + i y) = e^(x) (cos(y) + i sin(y))
			Matrix complex_exp = (Matrix)arg;
			double
				x = Math.exp(complex_exp.real);
			return new Matrix( x * Math.cos( complex_exp.imaginary ),
				x * Math.sin( complex_exp.imaginary ) );
		} else if(arg instanceof Number) {
			return new Double( Math.exp( ((Number)arg).doubleValue() ) );
		} else
			throw new EvaluationException("Invalid parameter type");
	}
}
