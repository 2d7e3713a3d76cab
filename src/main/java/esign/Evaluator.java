package esign;

public interface Evaluator {
	public abstract Object evaluate(FormulaEvaluator formulaEvaluator,final Formula formula)
			throws EvaluationException;
}
