package com.belretra.assortment.model;

import java.util.Date;

/**
 * Combines single filter conditions to complex filters for column values.
 */
public class ColumnFilter {
	/**
	 * The index of each name is the operator code stored in Condition.operator and switched on in
	 * filter(), so reordering these names changes the meaning of every condition.
	 */
	public static final String[] operatorNames = {
									 "Equal", "NotEqual", "Greater", "GreaterEqual", "Less", "LessEqual" };

	/**
	 * Stays null after the no-argument constructor until addCondition or setCondition is called;
	 * filter(), size() and the getters require at least one condition.
	 */
	private Condition[] conditions = null;

	/**
	 * A single comparison of a column value with a constant value.
	 */
	private static class Condition {
		/**
		 * Index into operatorNames; -1 only until a condition is assigned.
		 */
		public int operator = -1;

		public Object value = null;
	}

	public ColumnFilter() {
		super();
	}

	/**
	 * Uses given arguments to create {@code ColumnFilter} containing a single condition.
	 */
	public ColumnFilter(String operator, Object value) {
		super();

		setCondition(operator, value);
	}

	/**
	 * Executes the complex filter on the given value.
	 * <p/>
	 * @param other The value that the filter is tested with.
	 * @return {@code true} if at least one condition is not fulfilled by {@code other}.
	 */
	public final boolean filter(Object other) {
		// Conditions are combined with AND, and the result is inverted: true means the value is
		// rejected. Each case returns true when the comparison contradicts the operator. For
		// example, Greater (2) rejects when verdict <= 0.
		for (int i = 0; i < conditions.length; i++) {
			int verdict = compare(other, conditions[i].value);
			switch (conditions[i].operator) {
				case 0:
					if (verdict != 0)return true;

					break;

				case 1:
					if (verdict == 0)return true;

					break;

				case 2:
					if (verdict <= 0)return true;

					break;

				case 3:
					if (verdict < 0)return true;

					break;

				case 4:
					if (verdict >= 0)return true;

					break;

				case 5:
					if (verdict > 0)return true;

					break;
			}
		}
		return false;
	}

	/**
	 * The type is chosen from the condition value (second), and the tested value (first) is
	 * coerced to it. The result is always -1, 0 or 1. Types not handled here compare as equal, so
	 * every operator treats them as equal.
	 */
	private static int compare(Object first, Object second) {
		// convert KeyValueModels
		if (first instanceof KeyValueModel)first = ((KeyValueModel) first).getValue();

		if (second instanceof KeyValueModel)second = ((KeyValueModel) second).getValue();

		// determine value type
		Class secondClass = second.getClass();
		// Only classes whose direct superclass is Number take this branch.
		if (secondClass.getSuperclass() == Number.class) {
			// numeric comparison, zero sorts after non-zero values
			double v1 = Double.parseDouble(first.toString());
			double v2 = ((Number) second).doubleValue();
			// Zero sorts after every non-zero value. With v1 = 5 and v2 = 0 the result is -1, so
			// "Less 0" accepts every non-zero value. With both values zero the result is 0.
			if (v1 != 0 && v2 == 0)return -1;
			if (v1 == 0 && v2 != 0)return 1;
			if (v1 < v2)return -1;
			if (v1 > v2)return 1;
			return 0;
		}
		if (secondClass == Date.class) {
			// date comparison
			long l1;
			long l2;
			if ((l1 = ((Date) first).getTime()) < (l2 = ((Date) second).getTime()))return -1;
			if (l1 > l2)return 1;
			return 0;
		}
		if (secondClass == String.class) {
			// text comparison
			String v1 = first == null ? "" : (String) first;
			String v2 = second == null ? "" : (String) second;
			int n;
			if ((n = v1.compareTo(v2)) != 0) {
				// The empty string sorts after non-empty text, like zero for numbers. "abc"
				// against "" gives -1, although compareTo is positive.
				if (!v1.equals("") && v2.equals(""))return -1;
				if (v1.equals("") && !v2.equals(""))return 1;
				if (n < 0)return -1;
				if (n > 0)return 1;
			}
			return 0;
		}
		if (secondClass == Boolean.class) {
			// boolean comparison
			boolean v1;
			// false sorts before true.
			if ((v1 = ((Boolean) first).booleanValue()) == ((Boolean) second).booleanValue())return 0;
			if (v1)return 1;
			return -1;
		}
		// unsupported type
		return 0;
	}

	public final void addCondition(String operatorName, Object value) {
		for (int i = 0; i < operatorNames.length; i++) {
			if (operatorNames[i].equals(operatorName)) {
				Condition[] old;
				// The array grows by one per call, and conditions keep their call order, which is
				// the order used by the index getters.
				old = conditions == null ? new Condition[0] : conditions;
				conditions = new Condition[old.length + 1];
				System.arraycopy(old, 0, conditions, 0, old.length);

				conditions[old.length] = new Condition();

				conditions[old.length].operator = i;
				conditions[old.length].value = value;
				return;
			}
		}
		// An unknown name throws and leaves the existing conditions unchanged.
		throw new IllegalArgumentException("Unknown comparison operator: "
										   + operatorName);
	}

	/**
	 * Overrides all previously set conditions.
	 */
	public final void setCondition(String operator, Object value) {
		// translate operator
		for (int i = 0; i < operatorNames.length; i++) {
			if (operatorNames[i].equals(operator)) {
				// overwrite condition with new
				conditions = new Condition[1];
				conditions[0] = new Condition();

				conditions[0].operator = i;
				conditions[0].value = value;
				return;
			}
		}
		throw new IllegalArgumentException("Unknown comparison operator: "
										   + operator);
	}

	public final int size() {
		return conditions.length;
	}

	public final int getOperator(int index) {
		return conditions[index].operator;
	}

	public final Object getValue(int index) {
		return conditions[index].value;
	}
}
