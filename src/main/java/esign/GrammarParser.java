/*
 * Recursive descent over the whole text read from the reader: each private method handles one
 * precedence level and calls the next tighter one, from assignment through ||, &&, equality,
 * relations, + and -, * / and %, unary signs and ^, down to primary operands. All methods share
 * text and pos, which peek and accept move past whitespace and matched tokens. Functions and
 * variables are looked up in the ScriptContext while parsing, so an unknown symbol fails here.
 * Each operator becomes a FunctionNode carrying the command that later runs it.
 */
package esign;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Parses a formula (numbers, "strings", variables, functions of the context,
 * operators = || && == != < > <= >= + - * / % ^ ! and parentheses) into an expression tree.
 */
public class GrammarParser {
    private String text;
    private int pos;
    private ScriptContext context;

    /**
     * parse takes its text from the reader passed to it, not from this one.
     */
    public GrammarParser(Reader reader) {
    }

    public ExpressionNode parse(Reader reader, ScriptContext context) throws EvaluationException, IOException {
        StringBuffer sb = new StringBuffer();
        for (int c; (c = reader.read()) != -1;)
            sb.append((char) c);
        this.text = sb.toString();
        this.pos = 0;
        this.context = context;
        ExpressionNode node = assignment();
        // Leftover input, such as the second 2 in "1 2", is a syntax error and is not dropped.
        if (peek() != 0)
            throw error();
        return node;
    }

    private EvaluationException error() {
        // Columns count from 1: an error at pos 0 reports column 1.
        return new EvaluationException(pos < text.length()
                ? "Syntax Error: encountered \"" + text.charAt(pos) + "\" at column " + (pos + 1)
                : "Syntax Error: unexpected end of the expression");
    }

    /**
     * Returns 0 at the end of the text, which parse uses as the end marker; the whitespace skipped
     * stays consumed.
     */
    private char peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private boolean accept(String op) {
        peek();
        if (!text.startsWith(op, pos))
            return false;
        // "<" must not take the first character of "<=", "=" not that of "=="
        if (op.length() == 1 && pos + 1 < text.length() && "<>=!".indexOf(op) >= 0 && text.charAt(pos + 1) == '=')
            return false;
        pos += op.length();
        return true;
    }

    private static ExpressionNode node(String name, PostfixCommand command, ExpressionNode a, ExpressionNode b) {
        return new FunctionNode(name, command, b == null ? new ExpressionNode[] {a} : new ExpressionNode[] {a, b});
    }

    private ExpressionNode assignment() throws EvaluationException {
        ExpressionNode left = or();
        // Only a plain variable can be assigned, and the right side recurses, so a = b = 3 parses
        // as a = (b = 3).
        if (left instanceof VariableNode && accept("="))
            return node("=", new AssignmentOperator(), left, assignment());
        return left;
    }

    private ExpressionNode or() throws EvaluationException {
        ExpressionNode left = and();
        // The loop makes the operator left-associative: a || b || c becomes (a || b) || c; the
        // loops of the lower levels work the same way.
        while (accept("||"))
            left = node("||", new LogicalOperation(1), left, and());
        return left;
    }

    private ExpressionNode and() throws EvaluationException {
        ExpressionNode left = equality();
        while (accept("&&"))
            left = node("&&", new LogicalOperation(0), left, equality());
        return left;
    }

    private ExpressionNode equality() throws EvaluationException {
        ExpressionNode left = relation();
        for (String op; (op = accept("==") ? "==" : accept("!=") ? "!=" : null) != null;)
            left = node(op, new Relation(op), left, relation());
        return left;
    }

    private ExpressionNode relation() throws EvaluationException {
        ExpressionNode left = sum();
        // The two-character operators are tried first; accept would refuse < or > followed by =
        // anyway.
        for (String op; (op = accept("<=") ? "<=" : accept(">=") ? ">=" : accept("<") ? "<" : accept(">") ? ">" : null) != null;)
            left = node(op, new Relation(op), left, sum());
        return left;
    }

    private ExpressionNode sum() throws EvaluationException {
        ExpressionNode left = product();
        // 8 - 3 - 2 becomes (8 - 3) - 2 = 3.
        while (true) {
            if (accept("+"))
                left = node("+", new SumOperation(), left, product());
            else if (accept("-"))
                left = node("-", new SubtractOperator(), left, product());
            else
                return left;
        }
    }

    /**
     * Division is built on Relation, which also handles matrix operands.
     */
    private ExpressionNode product() throws EvaluationException {
        ExpressionNode left = unary();
        while (true) {
            if (accept("*"))
                left = node("*", new MultiplyOperator(), left, unary());
            else if (accept("/"))
                left = node("/", new Relation("/"), left, unary());
            else if (accept("%"))
                left = node("%", new ModuloOperator(), left, unary());
            else
                return left;
        }
    }

    /**
     * The signs recurse, so --x negates twice and a leading + is dropped. The base of ^ is a
     * primary and its exponent a unary, so ^ binds tighter than a sign and associates right: -2^2
     * is -(2^2) = -4, 2^3^2 is 2^9 = 512, and 2^-1 is allowed.
     */
    private ExpressionNode unary() throws EvaluationException {
        if (accept("-"))
            return node("UMinus", new NegateOperator(), unary(), null);
        if (accept("!"))
            return node("!", new NotOperator(), unary(), null);
        if (accept("+"))
            return unary();
        ExpressionNode base = primary();
        if (accept("^"))
            return node("^", new PowerOperator(), base, unary());
        return base;
    }

    private ExpressionNode primary() throws EvaluationException {
        // peek runs before start is taken, so start points past leading whitespace at the
        // operand's first character.
        char c = peek();
        int start = pos;
        if (accept("(")) {
            ExpressionNode inner = assignment();
            if (!accept(")"))
                throw error();
            return inner;
        }
        ExpressionNode constant = new ExpressionNode();
        if (c == '"') {
            // String literals have no escapes: the text runs to the next quote, and a missing
            // closing quote is an error.
            int end = text.indexOf('"', pos + 1);
            if (end < 0)
                throw error();
            constant.value = text.substring(pos + 1, end);
            pos = end + 1;
            return constant;
        }
        if (Character.isDigit(c) || c == '.') {
            // Digits and dots are taken freely; e or E is taken with the next character only when
            // that is a digit or -, so 1.5e-3 is read whole while 1e+3 stops after 1 and leaves e
            // for the end check to reject. A run such as 1..2 fails in Double.valueOf.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
                    || (text.charAt(pos) == 'e' || text.charAt(pos) == 'E') && pos + 1 < text.length()
                        && (Character.isDigit(text.charAt(pos + 1)) || text.charAt(pos + 1) == '-')))
                pos += text.charAt(pos) == 'e' || text.charAt(pos) == 'E' ? 2 : 1;
            try {
                constant.value = Double.valueOf(text.substring(start, pos));
            } catch (NumberFormatException e) {
                // Resetting pos makes the error point at the first character of the number.
                pos = start;
                throw error();
            }
            return constant;
        }
        if (!Character.isLetter(c) && c != '_')
            throw error();
        // After the first character names may hold dots, so a.b is one symbol.
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.'))
            pos++;
        String name = text.substring(start, pos);
        // A name followed by ( is a call, found among the context's functions; any other name must
        // be a known variable.
        if (accept("(")) {
            PostfixCommand command = context.functions.get2(name);
            if (command == null)
                throw new EvaluationException("Unrecognized function \"" + name + "\"");
            ArrayList args = new ArrayList();
            // Empty parentheses give zero arguments; each argument is a full expression,
            // assignments included.
            if (!accept(")")) {
                do
                    args.add(assignment());
                while (accept(","));
                if (!accept(")"))
                    throw error();
            }
            // The argument count is checked while parsing, so a wrong count fails before any
            // evaluation.
            if (!command.matchesParameterCount(args.size()))
                throw new EvaluationException("Function \"" + name + "\" requires " + command.getNumberOfParameters() + " parameter(s)");
            return new FunctionNode(name, command, (ExpressionNode[]) args.toArray(new ExpressionNode[args.size()]));
        }
        Variable variable = context.parser.getVariable(name);
        if (variable == null)
            throw new EvaluationException("Unrecognized symbol \"" + name + "\"");
        return new VariableNode(variable);
    }

    /** Division and comparisons. */
    static final class Relation extends PostfixCommand {
        private final String op;

        Relation(String op) {
            this.op = op;
            numberOfParameters = 2;
        }

        @Override
        public final void run(Stack stack) throws EvaluationException {
            checkStack(stack);
            // The right operand is on top of the stack and is popped first.
            Object b = stack.pop();
            Object a = stack.pop();
            // When either side of / is a matrix, a number on the other side is made into a matrix
            // before dividing.
            if (op.equals("/") && (a instanceof Matrix || b instanceof Matrix)) {
                stack.push((a instanceof Matrix ? (Matrix) a : new Matrix(((Number) a).doubleValue()))
                        .divide(b instanceof Matrix ? (Matrix) b : new Matrix(((Number) b).doubleValue())));
                return;
            }
            if (!(a instanceof Number && b instanceof Number)) {
                // Operands that are not both numbers can only be tested with == or != through
                // equals: "a" == "a" gives 1, while "1" == 1 gives 0, since a string never equals
                // a Double.
                if (op.equals("==") || op.equals("!="))
                    stack.push(new Double(a.equals(b) == op.equals("==") ? 1 : 0));
                else
                    throw new EvaluationException("Invalid parameter type");
                return;
            }
            double x = ((Number) a).doubleValue();
            double y = ((Number) b).doubleValue();
            boolean r;
            if (op.equals("/")) {
                // Division follows double arithmetic, so 1/0 gives Infinity and does not throw.
                stack.push(new Double(x / y));
                return;
            }
            else if (op.equals("<")) r = x < y;
            else if (op.equals(">")) r = x > y;
            else if (op.equals("<=")) r = x <= y;
            else if (op.equals(">=")) r = x >= y;
            else if (op.equals("==")) r = x == y;
            else r = x != y;
            // Comparisons give 1 for true and 0 for false, as Doubles.
            stack.push(new Double(r ? 1 : 0));
        }
    }
}
