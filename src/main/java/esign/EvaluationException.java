package esign;

/**
 * Error of the formula evaluator: thrown while parsing or evaluating an expression.
 */
public class EvaluationException extends Exception {
    public EvaluationException(String message) {
        super(message);
    }
}
