/*
 * Expression node that refers to a Variable object; toString shows the variable's name in quotes.
 */
package esign;

/**
 * Node reading a variable.
 */
public class VariableNode extends ExpressionNode {
    public final Variable variable;

    public VariableNode(Variable variable) {
        this.variable = variable;
    }

    public String toString() {
        return "Variable: \"" + variable.name + "\"";
    }
}
