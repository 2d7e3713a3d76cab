/*
 * Evaluates an expression tree recursively. A variable yields its stored value and fails if it has
 * none, and any other non-function node yields its own value. A function node either evaluates
 * itself through an Evaluator command or has its children evaluated and pushed for its postfix
 * command. The scope passed to evaluate stays in the field after the call.
 */
package esign;

import java.util.Stack;

/**
 * Evaluates a parsed expression tree with the values of its variables.
 */
public class NodeEvaluator {
    public ScriptScope scope;

    public Object evaluate(ExpressionNode root, ScriptScope scope) throws EvaluationException {
        this.scope = scope;
        return eval(root);
    }

    public Object eval(ExpressionNode node) throws EvaluationException {
        if (node instanceof VariableNode) {
            Variable variable = ((VariableNode) node).variable;
            if (variable.value == null)
                throw new EvaluationException("Could not evaluate " + variable.name + ": no value set for the variable.");
            return variable.value;
        }
        if (!(node instanceof FunctionNode))
            return node.value;
        PostfixCommand command = ((FunctionNode) node).command;
        if (command instanceof Evaluator)
            return ((Evaluator) command).evaluate(node, this);
        // Children are pushed left to right, so the last operand ends on top. The command is told
        // the operand count, and its result is popped from the top. For f(a, b) the stack is a, b
        // with count 2.
        Stack stack = new Stack();
        for (int i = 0; i < node.jjtGetNumChildren(); i++)
            stack.push(eval(node.getChild(i)));
        command.setCurrentIndex(node.jjtGetNumChildren());
        command.run(stack);
        return stack.pop();
    }
}
