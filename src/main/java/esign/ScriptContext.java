/*
 * Compiles and runs expression scripts: parse feeds script text through the grammar into an
 * expression tree held in root, and evaluate runs that tree against the parser scope through the
 * evaluator. Both steps report problems by appending messages to errors rather than throwing.
 * parse must come before evaluate, since evaluate does nothing while root is null. Functions and
 * constants start empty and are added only by the explicit register calls.
 */
package esign;

import java.io.StringReader;
import java.util.Vector;

public final class ScriptContext {

    public ScriptScope parser;
    public GrammarParser grammar;
    public ConstantTable constants;
    public OperatorTable variables;
    public StringKeyedTable functions;
    public Vector errors;
    private boolean initialized = false;
    public boolean allowNan = false;
    public boolean allowInfinity = false;
    public boolean strictMode = false;

    public ExpressionNode root = null;
    public NodeEvaluator evaluator;

    public ScriptContext() {
        constants = new ConstantTable();
        variables = new OperatorTable();
        initParser();
        initFunctions();
        errors = new Vector();
        evaluator = new NodeEvaluator();
        // The grammar is built once on an empty reader; each parse call hands it a fresh reader
        // for the script.
        grammar = new GrammarParser(
                new StringReader(""));
    }

    /**
     * Uses a scope supplied by the caller and leaves constants and variables null, unlike the
     * no-argument constructor.
     */
    public ScriptContext(ScriptScope parser) {
        evaluator = new NodeEvaluator();
        this.parser = parser;
        errors = new Vector();
        initFunctions();
        grammar = new GrammarParser(
                new StringReader(""));
    }

    private void initParser() {
        parser = new ScriptScope(new VariableFactory());
    }

    private void initFunctions() {
        functions = new StringKeyedTable();
    }

    /**
     * Neither constructor calls this, so scripts see no built-in functions until it is invoked.
     */
    public final void registerStandardFunctions() {
        functions.put2("sin", new SineFunction());
        functions.put2("cos", new CosineFunction());
        functions.put2("tan", new TangentFunction());

        functions.put2("asin", new ArcSineFunction());
        functions.put2("acos", new ArcCosine());
        functions.put2("atan", new ArcTangentFunction());
        functions.put2("atan2", new Atan2Function());

        functions.put2("sinh", new SinhFunction());
        functions.put2("cosh", new CoshFunction());
        functions.put2("tanh", new TanhFunction());

        functions.put2("asinh", new AsinhOperator());
        functions.put2("acosh", new ArcCoshFunction());
        functions.put2("atanh", new ArctanhOperator());

        functions.put2("log", new Log10Function());
        functions.put2("ln", new NaturalLogFunction());

        functions.put2("exp", new ExpFunction());

        functions.put2("pow", new PowerOperator());
        functions.put2("sqrt", new SquareRootFunction());
        functions.put2("abs", new AbsFunction());
        functions.put2("mod", new ModuloOperator());
        functions.put2("sum", new SumOperation());

        functions.put2("rand", new RandomFunction());

        functions.put2("if", new IfFunction());

        functions.put2("str", new ToStringOperation());
        functions.put2("binom", new BinomialFunction());
    }

    /**
     * Constants go into the parser scope, not the constants table, so a null scope passed to the
     * second constructor makes this throw.
     */
    public final void registerStandardConstants() {
        parser.addConstant("pi", new Double(Math.PI));
        parser.addConstant("e", new Double(Math.E));
    }

    public final void parse(String script) {
        StringReader sr = new StringReader(script);

        try {
            // Clearing first means errors holds only this parse's messages; any throwable leaves
            // root null, keeping an EvaluationException message and recording anything else as a
            // generic syntax error.
            errors.removeAllElements();
            root = grammar.parse(sr, this);
        } catch (Throwable rt) {
            root = null;
            if (rt instanceof EvaluationException)
                errors.addElement(((EvaluationException) rt).getMessage());
            else
                errors.addElement("Syntax error");
        }
        if (initialized && !hasError()) {
            SyntaxChecker vs = new SyntaxChecker();

            try {

                root.accept(vs, null);

            } catch (EvaluationException ee) {
                errors.addElement(ee.getMessage());
            }
        }
    }

    public final Object evaluate() {
        // Errors from an earlier parse or evaluation also block this, so it keeps returning null
        // until a clean parse or clearErrors.
        if (root == null || hasError())
            return null;
        try {
            Object ret = evaluator.evaluate(root, parser);

            return ret;
        } catch (EvaluationException ee) {
            errors.addElement("Error during evaluation: " + ee.getMessage());
            return null;
        } catch (RuntimeException rt) {
            errors.addElement(rt.getClass().getName() + ": " + rt.getMessage());
            return null;
        }
    }

    public final boolean hasError() {
        if (!errors.isEmpty())
            return true;
        return false;
    }

    public final void clearErrors() {
        errors.clear();
    }
}
