package esign;

/**
 * One element of a {@link Pattern}: whether it is shown and the condition
 * (formulas A and B over the item variables) an item must meet to be laid in it.
 */
public class ItemCondition {
    public boolean visible = true;
    public Condition condition = new Condition();
    /** Results of the last evaluation of formula A and B. */
    public boolean resultA = true;
    public boolean resultB = true;

    public void copyTo(ItemCondition target) {
        target.visible = visible;
        condition.copyTo(target.condition);
    }

    public boolean sameAs(ItemCondition other) {
        return other != null && visible == other.visible && condition.equalsSettings(other.condition);
    }

    public boolean isUnconditional() {
        return condition.getExpressionA() == null && condition.getExpressionB() == null;
    }

    /** Parses the formulas that are not parsed yet. */
    public boolean evaluateValues(ScriptContext eval, AssortmentSource source) {
        return condition.isComplete() || condition.evaluate(eval, source);
    }

    /** Evaluates the parsed formulas with the current variables into resultA and resultB. */
    public boolean evaluateConditions(ScriptContext eval, AssortmentSource source) {
        return condition.isComplete() && condition.evaluateInto(this, eval, source);
    }

    public boolean passesItem(ScriptContext eval, AssortmentSource source) {
        return evaluateConditions(eval, source) && resultA;
    }

    public boolean passesItemAlt(ScriptContext eval, AssortmentSource source) {
        return evaluateConditions(eval, source) && resultB;
    }
}
