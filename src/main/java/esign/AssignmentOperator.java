/*
 * Evaluates a two-operand assignment node. The right child is evaluated through the given
 * NodeEvaluator. The result is then stored in the variable of a VariableNode, or through the set
 * method of a FunctionNode whose command is an LValueCommand, and returned as the expression's
 * result.
 */
package esign;

public final class AssignmentOperator extends PostfixCommand implements Evaluator {



    /**
     * Creates a new instance of AssignmentOperator
     */
    public AssignmentOperator() {
        // Declares two operands, matching the child count that evaluate checks.
        numberOfParameters = 2;
    }//construct().



    /**
     * Evaluates an assignment and returns the assigned value
     * @param op an ExpressionNode
     * @param ctx a NodeEvaluator
     */
    @Override
    public final Object evaluate(final ExpressionNode op, final NodeEvaluator ctx) 
    throws EvaluationException {
        final Variable variable;
        if (op.jjtGetNumChildren() != 2) {
            throw new EvaluationException("Assignment operator"
                    + " must have 2 operators.");
        }
        // The right side is evaluated before the target is inspected, so its side effects happen
        // even when the left side is rejected below.
        final Object value = ctx.eval(op.getChild(1));
        final ExpressionNode target;
        if ((target = op.getChild(0)) instanceof VariableNode) {
            final VariableNode variableNode;
            (variable = (variableNode = (VariableNode) target).variable)
            .setValue(value);
            return value;
        } else if (target instanceof FunctionNode) {
            // A function-call target can be assigned only when its command implements
            // LValueCommand, which receives the evaluator, the target node and the value.
            if (((FunctionNode) target).command instanceof LValueCommand) {
                ((LValueCommand) ((FunctionNode) target).command)
                .set(ctx, target, value);
                return value;
            } else {
                throw new EvaluationException("Assignment "
                        + "should have a variable "
                        + "or LValue for the lhs.");
            }
        } else {
            throw new EvaluationException("Assignment " 
                    + "should have a variable "
                    + "or LValue for the lhs.");
        }
    }//evaluate().



}//class AssignmentOperator.
