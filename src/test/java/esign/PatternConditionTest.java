/*
 * Builds patterns holding one item condition formula and checks that the formula is parsed,
 * evaluated against item values, and reported with readable errors when it is malformed.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.parquet.pattern.InstallableItem;
import java.io.File;
import org.junit.jupiter.api.Test;

class PatternConditionTest {
    /**
     * The item's length also serves as its depth and as its minimum and maximum length; the other
     * values are fixed.
     */
    static InstallableItem bar(final double length, final double width) {
        return new InstallableItem() {
            public String getKey() { return "bar"; }
            public Object getData() { return null; }
            public double getDepth() { return length; }
            public double getHeight() { return 10; }
            public double getLength() { return length; }
            public double getWidth() { return width; }
            public String getUnitName() { return "mm"; }
            public String[] getFilePaths(File documentFile) { return new String[0]; }
            public int getAlignment() { return 0; }
            public int getPosition() { return 0; }
            public Object getProduct() { return null; }
            public double getMaxLength() { return length; }
            public double getMinLength() { return length; }
            public String getSurface() { return null; }
        };
    }

    /**
     * The formula goes into the first expression of the condition of a single ItemCondition.
     */
    static Pattern pattern(String formula) {
        Pattern pattern = new Pattern();
        ItemCondition element = new ItemCondition();
        element.condition.setExpressionA(formula);
        pattern.addElement(element);
        return pattern;
    }

    @Test
    void conditionFormulaWithVariables() {
        ScriptContext eval = Pattern.createDefaultContext();
        Pattern pattern = pattern("length >= 10 * e0.width && width <= sqrt(4900)");
        MessageLog log = new MessageLog();
        // evaluate succeeds before any name in the formula has been given a value.
        assertTrue(pattern.evaluate(eval, log));
        eval.parser.define("length", new Double(700));
        eval.parser.define("e0.width", new Double(70));
        eval.parser.define("width", new Double(70));
        eval.root = null;
        // With the values above: 700 / 70 + 2 ^ 3 − abs(−1) = 10 + 8 − 1 = 17, so ^ is a power.
        eval.parse("length / e0.width + 2 ^ 3 - abs(-1)");
        assertEquals(17.0, ((Number) eval.evaluate()).doubleValue(), 1e-9);
        // 1200 ≥ 10 × 70 = 700 and 70 ≤ sqrt(4900) = 70 pass; 500 < 700 fails, and a failed
        // condition leaves the log empty.
        assertTrue(pattern.passesItems(new InstallableItem[] {bar(1200, 70)}, log));
        assertFalse(pattern.passesItems(new InstallableItem[] {bar(500, 70)}, log));
        assertEquals(0, log.size());
    }

    @Test
    void malformedFormulaGivesEvaluatorError() {
        MessageLog log = new MessageLog();
        assertFalse(pattern("length >= (10 *").evaluate(Pattern.createDefaultContext(), log));
        assertEquals(1, log.getErrorMessages().size());
        assertTrue(((String) log.getErrorMessages().get(0)).startsWith("'length >= (10 *': Syntax Error"));
        log.clear();
        // A name the context does not know is reported together with the formula, with the name in
        // quotes.
        assertFalse(pattern("lenght > 2").evaluate(Pattern.createDefaultContext(), log));
        assertEquals("'lenght > 2': Unrecognized symbol \"lenght\"", log.getErrorMessages().get(0));
    }
}
