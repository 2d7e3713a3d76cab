package esign;

import java.util.Stack;

public class PostfixCommand
{

	public int     numberOfParameters = 0;
	public int     currentIndex = 0;


	// *******************************************************
	// ************** [ Constructor ] ************************
	// *******************************************************
	
	/**
     * Creates a new instance of <code>PostfixCommand</code>. 
     */
		public PostfixCommand() {
		// nothing to do. 
	}




	// *******************************************************
	// ************** [ Accessors ] **************************
	// *******************************************************
	
	public final int getNumberOfParameters() {
		return numberOfParameters;
	}


	public final void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	/**
	 * @param numParameters The number of parameters passed to the function.
	 * @return <code>true</code> if this command takes any number of parameters
	 * (<code>-1</code>) or exactly <code>numParameters</code>.
	*/
	public boolean matchesParameterCount(int numParameters)
	{
		if (this.numberOfParameters == -1)
			return true;

		if (this.numberOfParameters == numParameters)
			return true;

		return false;
	}



	// *******************************************************
	// ************** [ Methods ] ****************************
	// *******************************************************

	/**
     * Evaluates this command on the given parameter stack.
	 * This base implementation always fails; subclasses override it.
	 * @param parameterStack
	 * @throws EvaluationException
	 */
	public void run(Stack parameterStack)
		throws EvaluationException
	{
		throw new EvaluationException("run() method of PostfixMathCommand called");
	}

	public static void checkStack(Stack aStack)
		throws EvaluationException
	{
		if (null == aStack)
			throw new EvaluationException("Stack argument null");
	}

}
