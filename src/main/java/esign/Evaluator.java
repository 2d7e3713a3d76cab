/*
 * Contract for computing a value from an expression node with the help of a node evaluator.
 */
package esign;

public interface Evaluator {
	public abstract Object evaluate(final ExpressionNode node, NodeEvaluator nodeEvaluator)
			throws EvaluationException;
}
