package esign;

import com.belretra.util.Utilities;

import java.util.ArrayList;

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
    /** Geometry of the element: position, axes of its repetition, rotation (radians). */
    public Vector2d origin;
    public Vector2d xAxis;
    public Vector2d yAxis;
    public double rotation;
    /** Rows and columns of the repetition; -1: as many as fill the region. */
    public int rows = -1;
    public int columns = -1;
    /** Variant pieces (cut to another shape), and pieces counted by their own area. */
    public String variant;
    public boolean withArea;
    /** Elements placed relative to this one. */
    public ArrayList children = new ArrayList();
    /** What items the element takes (alignment, form, size). */
    public StyleRef style = new StyleRef();

    /** The piece of an item (length along x) turned by the rotation, as x,y pairs. */
    public double[][] outline(double width, double length, double scale) {
        double c = Math.cos(rotation) * scale, s = Math.sin(rotation) * scale;
        return new double[][] {{0, 0, length * c, length * s, length * c - width * s, length * s + width * c, -width * s, width * c}};
    }

    public void addChild(ItemCondition child) {
        children.add(child);
    }

    public void copyTo(ItemCondition target) {
        target.visible = visible;
        target.origin = origin == null ? null : new Vector2d(origin);
        target.xAxis = xAxis == null ? null : new Vector2d(xAxis);
        target.yAxis = yAxis == null ? null : new Vector2d(yAxis);
        target.rotation = rotation;
        condition.copyTo(target.condition);
    }

    public boolean sameAs(ItemCondition other) {
        return other != null && visible == other.visible && rotation == other.rotation
                && Utilities.equals(origin, other.origin) && Utilities.equals(xAxis, other.xAxis)
                && Utilities.equals(yAxis, other.yAxis) && condition.equalsSettings(other.condition);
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
