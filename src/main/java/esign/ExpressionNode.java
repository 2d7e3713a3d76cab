package esign;

/**
 * Node of a parsed expression; a plain node holds a constant value.
 */
public class ExpressionNode {
    public ExpressionNode[] children = new ExpressionNode[0];
    public Object value;

    public int jjtGetNumChildren() {
        return children.length;
    }

    public ExpressionNode getChild(int i) {
        return children[i];
    }

    public Object accept(SyntaxChecker visitor, Object data) throws EvaluationException {
        return visitor.visit(this, data);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
