/*
 * Holds two optional text expressions plus scale factors, three flags and two small boolean switch
 * arrays. evaluate parses each expression's text through a ScriptContext and keeps the root node
 * in the expression. evaluateInto then runs those stored trees and writes their boolean results
 * into an ItemCondition. Parsing must come first, because evaluateExpression hands the evaluator
 * the stored tree, which is null until a parse succeeds. copyTo and equalsSettings work on the
 * settings only, and they match expressions by their text alone.
 */
package esign;

import com.belretra.util.Utilities;

import java.util.Arrays;
import java.util.Vector;

public class Condition {

    /**
     * The defaults are a scale of 1 on both axes and all flags off. enabledA has four slots with
     * only index 2 off, and enabledB has two slots with only index 0 on.
     */
    public Condition() {
        scaleX = 1.0D;
        scaleY = 1.0D;
        flagF = false;
        flagG = false;
        flagH = false;
        enabledA = new boolean[] {
            true, true, false, true
        };
        enabledB = new boolean[] {
            true, false
        };
    }

    /**
     * A new Expression starts with no parsed tree, so isComplete reports false until evaluate runs
     * again.
     */
    public final void setExpressionA(String text) {
        if(text == null)
            expressionA = null;
        else
            expressionA = new Expression(text);
    }

    public final String getExpressionA() { return expressionA == null ? null : expressionA.text; }

    public final void setExpressionB(String text) {
        if(text == null)
            expressionB = null;
        else
            expressionB = new Expression(text);
    }

    public final String getExpressionB() { return expressionB == null ? null : expressionB.text; }

    /**
     * The index must be 0 to 3, and 0 or 1 for the B methods, or the array access throws.
     */
    public final boolean isEnabledA(int index) { return enabledA[index]; }

    public final void setEnabledA(int index, boolean enabled) { enabledA[index] = enabled; }

    public final void clearEnabledA() {
        for(int i = 0; i < enabledA.length; i++)
            enabledA[i] = false;

    }

    public final boolean isEnabledB(int index) { return enabledB[index]; }

    public final void setEnabledB(int index, boolean enabled) { enabledB[index] = enabled; }

    public final void clearEnabledB() {
        for(int i = 0; i < enabledB.length; i++)
            enabledB[i] = false;

    }

    /**
     * Expressions are copied as text only, so the target needs a new evaluate before evaluateInto.
     * Both arrays have lengths fixed by the constructor, so this Condition's lengths fit the
     * target.
     */
    public final void copyTo(Condition target) {
        target.scaleX = scaleX;
        target.scaleY = scaleY;
        target.flagF = flagF;
        target.flagG = flagG;
        target.flagH = flagH;
        target.setExpressionA(getExpressionA());
        target.setExpressionB(getExpressionB());
        System.arraycopy(enabledA, 0, target.enabledA, 0, enabledA.length);
        System.arraycopy(enabledB, 0, target.enabledB, 0, enabledB.length);
    }

    /**
     * Parsed trees and last boolean values are left out, so two conditions with the same texts
     * compare equal even if only one has been parsed.
     */
    public final boolean equalsSettings(Condition o) {
        if(o == this)
            return true;
        if(scaleY != o.scaleY || scaleX != o.scaleX || flagF != o.flagF || flagG != o.flagG || flagH != o.flagH || !Arrays.equals(enabledA, o.enabledA) || !Arrays.equals(enabledB, o.enabledB) || !sameExpression(expressionA, o.expressionA) || !sameExpression(expressionB, o.expressionB))
            return false;
        
            return true;
        
    }

    /**
     * Two null expressions count as equal, and a null paired with a non-null never does.
     */
    public static boolean sameExpression(Expression first, Expression second) {
        if(first != null)
            if(second == null)
                return false;
            else
                return first.matches(second);
        
            return second == null;
        
    }

    /**
     * An absent expression counts as complete, and a present one needs a parsed tree.
     */
    public final boolean isComplete() {
        if(expressionA != null && expressionA.result == null)
            return false;
        return expressionB == null || expressionB.result != null;
    }

    public final boolean evaluate(ScriptContext evaluator, AssortmentSource sink) {
        boolean valid = true;
        // The &= operator, unlike &&, still parses expressionB after expressionA fails, so errors
        // from both reach the sink.
        if(expressionA != null)
            valid &= parseExpression(expressionA, evaluator, sink);
        if(expressionB != null)
            valid &= parseExpression(expressionB, evaluator, sink);
        return valid;
    }

    /**
     * Each error message is prefixed with the quoted source text. The result is reset to null on
     * failure, so an older tree from a previous parse is not kept.
     */
    public static boolean parseExpression(Expression expression, ScriptContext evaluator, AssortmentSource sink) {
        evaluator.parse(expression.text);
        if(evaluator.hasError()) {
            if(sink != null) {
                Vector errors = evaluator.errors;
                for(int i = 0; i < errors.size(); i++)
                    sink.showError((new StringBuilder("'")).append(expression.text).append("': ").append(errors.get(i)).toString());

            }
            expression.result = null;
        } else {
            expression.result = evaluator.root;
        }
        return expression.result != null;
    }

    public static boolean evaluateExpression(Expression expression, ScriptContext evaluator, AssortmentSource sink) {
        boolean valid = true;
        evaluator.root = expression.result;
        // Clearing errors first keeps failures from an earlier run from marking this evaluation as
        // failed.
        evaluator.clearErrors();
        Object val = evaluator.evaluate();
        if(evaluator.hasError()) {
            if(sink != null) {
                Vector errors = evaluator.errors;
                for(int i = 0; i < errors.size(); i++)
                    sink.showError((String)errors.get(i));

            }
            val = null;
        }
        // Any result above zero counts as true: 0.5 gives true, while 0 and -1 give false. The
        // result must be a Number or the cast throws. On failure boolValue keeps its previous
        // value.
        if(val == null)
            valid = false;
        else
            expression.boolValue = ((Number)val).doubleValue() > 0.0D;
        return valid;
    }

    /**
     * The output flags are copied from boolValue even when evaluation fails, so in that case they
     * carry the last earlier value, or false if none was set.
     */
    public final boolean evaluateInto(ItemCondition output, ScriptContext evaluator, AssortmentSource sink) {
        boolean valid = true;
        if(expressionA != null) {
            valid &= evaluateExpression(expressionA, evaluator, sink);
            output.resultA = expressionA.boolValue;
        }
        if(expressionB != null) {
            valid &= evaluateExpression(expressionB, evaluator, sink);
            output.resultB = expressionB.boolValue;
        }
        return valid;
    }

    public double scaleX;
    public double scaleY;
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    private Expression expressionA;
    private Expression expressionB;
    private boolean enabledA[];
    private boolean enabledB[];

    /**
     * One expression's source text, its parsed tree (null until parsed or after a failed parse),
     * and its last evaluated truth value.
     */
    static final class Expression {

        public final boolean matches(Expression other) {
            if(other == this)
                return true;
            else
                return Utilities.equals(text, other.text);
        }

        Expression(String text) {
            this.text = text;
        }

        public String text;
        public ExpressionNode result;
        public boolean boolValue;
    }

}
