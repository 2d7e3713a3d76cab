package esign;

/**
 * Node applying a function or operator to its children.
 */
public class FunctionNode extends ExpressionNode {
    public final String name;
    public final PostfixCommand command;

    public FunctionNode(String name, PostfixCommand command, ExpressionNode[] children) {
        this.name = name;
        this.command = command;
        this.children = children;
    }

    public String toString() {
        return "Function \"" + name + "\"";
    }
}
