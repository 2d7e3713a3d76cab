/*
 * Prints an expression tree depth first, one node per line, indenting by one space per level. data
 * is passed unchanged to each child and then returned.
 */
package esign;

/**
 * Visitor that walks a parsed expression and prints its tree.
 */
public class SyntaxChecker {
    private int indent;

    public Object visit(ExpressionNode node, Object data) throws EvaluationException {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < indent; i++)
            line.append(' ');
        System.out.println(line.append(node));
        indent++;
        for (int i = 0; i < node.jjtGetNumChildren(); i++)
            node.getChild(i).accept(this, data);
        indent--;
        return data;
    }
}
