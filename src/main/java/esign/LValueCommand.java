package esign;

/**
 * A function that can stand on the left side of an assignment.
 */
public interface LValueCommand {
    void set(NodeEvaluator evaluator, ExpressionNode node, Object value) throws EvaluationException;
}
