package com.belretra.jdbc;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.Utilities;

import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Assigns a value to the destination column under certain conditions, based on a source column.
 * 
 */
public class ValueAssignment
{

  /**
   * The generator type of this assignment.
   */
  public int generatorType;

  /**
   * The source column to generate the value with
   */
  public String sourceColumn;

  /**
   * An unparsed complex value generator configuration. Can be used to calculate the value of the target column from a
   * pattern that specifies which source columns are to be included and how they are concatenated. The value will be
   * parsed upon assignment of this configuration.
   */
  public String complexValue;

  /**
   * The column names referenced by {@link #complexValue}, or <code>null</code> if {@link #complexValue} is
   * <code>null</code>.
   */
  private String[] columnNames;

  /**
   * The conditions under which this value is to be generated.
   */
  public ArrayList conditions = new ArrayList();

  /**
   * Specifies the value of the source column from the source table is a constant and shall be set in the target
   * accordingly.
   */
  public String sourceValue;

  /**
   * The decimal format symbols for transforming numbers to strings.
   */
  public DecimalFormatSymbols symbols;

  /**
   * The arithmetic operation to perform on the value.
   */
  public int operation = 0;

  /**
   * Construct a new empty value assignment.
   */
  public ValueAssignment()
  {
    setGeneratorType(0);
  }

  /**
   * Set the generator type of this assignment.
   * 
   * @param generatorType The generator type.
   */
  public final void setGeneratorType(int generatorType)
  {
    switch (generatorType) {
    case 0:
    case 1:
    case 4:
      this.generatorType = generatorType;
      break;
    default:
    }
  }

  /**
   * Sets complex value, parsing the specified string.
   * 
   * @param complexValue The complex value
   */
  public final void setComplexValue(String complexValue)
  {
    this.complexValue = complexValue;

    // reset complex value parsing
    if (this.complexValue == null) {
      complexValueMatcher = null;
      columnNames = null;
    } else {
      ArrayList columnNames = new ArrayList();
      complexValueMatcher = columnPattern.matcher(this.complexValue);
      while (complexValueMatcher.find()) {
        String match;
        columnNames.add((match = complexValueMatcher.group()).substring(1, match.length() - 1));
      }
      this.columnNames = new String[columnNames.size()];
      columnNames.toArray(this.columnNames);

      new Formula(complexValue);
    }
  }

  /**
   * Add a condition to this assignment.
   * 
   * @param cond The condition to add
   */
  public final void addCondition(AssignmentCondition cond)
  {
    conditions.add(cond);
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    // check if the other object is the same instance
    if (obj == this) {
      return true;
    }
    // check for compatible type
    if (!(obj instanceof ValueAssignment)) {
      return false;
    }
    // compare attributes
    ValueAssignment that = (ValueAssignment)obj;
    return generatorType == that.generatorType && Utilities.equals(sourceColumn, that.sourceColumn)
        && Utilities.equals(sourceValue, that.sourceValue) && Utilities.equals(complexValue, that.complexValue)
        && operation == that.operation && Utilities.equals(symbols, that.symbols)
        && conditions.equals(that.conditions);
  }

  /**
   * Format java identifiers. Characters that may not appear in an identifier are replaced.
   */
  static String toIdentifier(String str)
  {
    StringBuffer result = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); ++i) {
      char curChar;
      if (
      // Numbers, Latin-1 letters
      (((curChar = str.charAt(i)) >= '0') && (curChar <= '9')) || (curChar == '$') || ((curChar >= 'A') && (curChar <= 'Z')) || (curChar == '_') || ((curChar >= 'a') && (curChar <= 'z')) || ((curChar >= '\u00c0') && (curChar <= '\u00d6')) || ((curChar >= '\u00d8') && (curChar <= '\u00f6')) || ((curChar >= '\u00f8') && (curChar <= '\u00ff')) ||

      // Latin-A Extended + Extended-B
      ((curChar >= '\u0100') && (curChar <= '\u1fff')) ||
      // Hiragana, Katagana, Bopomofo, Hangul Compatibility, Bopomofo-Chinese
      ((curChar >= '\u3040') && (curChar <= '\u318f')) ||
      // CJK Compatibility
      ((curChar >= '\u3300') && (curChar <= '\u337f')) ||
      // CJK Ext A (rare)
      ((curChar >= '\u3400') && (curChar <= '\u3d2d')) ||
      // CJK (common & uncommon)
      ((curChar >= '\u4e00') && (curChar <= '\u9fff')) ||
      // CJK Compatibility Ideographs
      ((curChar >= '\uf900') && (curChar <= '\ufaff'))) {
        result.append(curChar);
      }
      // whitespace will be replaced by an underscore
      else if (curChar == ' ') {
        result.append('_');
      }
      // any other char will produce "u<numerical value>"
      else {
        result.append("u").append((long)curChar);
      }
    }
    return result.toString();
  }

  /**
   * A matcher for parsing the source expression.
   */
  private Matcher complexValueMatcher;

  static {
    new MessageFormat(ApplicationConfig
        .getLocalizedString("ValueAssignment.description.from_column_and_no_condition"));

    new MessageFormat(ApplicationConfig
        .getLocalizedString("ValueAssignment.description.from_column_and_with_condition"));

    new MessageFormat(ApplicationConfig
        .getLocalizedString("ValueAssignment.description.from_value_and_no_condition"));

    new MessageFormat(ApplicationConfig
        .getLocalizedString("ValueAssignment.description.from_value_and_with_condition"));

    new MessageFormat(ApplicationConfig
        .getLocalizedString("ValueAssignment.description.from_complex_value_and_no_condition"));

    new MessageFormat(ApplicationConfig
        .getLocalizedString("ValueAssignment.description.from_complex_value_and_with_condition"));

    String logicalOperators[] = { ApplicationConfig
        .getLocalizedString("ValueAssignment.description.or"), ApplicationConfig
        .getLocalizedString("ValueAssignment.description.and") };
  }

  public static class Text
  {
    public Text(String text)
    {
      super();
    }
  };

  public static class Column extends Text
  {
    public Column(String column)
    {
      super(column);
    }
  }

  public static class Expression extends Text
  {
    public Expression(String expression, int startIndex)
    {
      super(expression);
      Matcher expressionMatcher;
      expressionMatcher = columnPattern.matcher(expression);
      StringBuffer complexValueFormatter = new StringBuffer();
      while (expressionMatcher.find()) {
        String match;
        columnRefs.add((match = expressionMatcher.group()).substring(1, match.length() - 1));
        expressionMatcher.appendReplacement(complexValueFormatter,
          Matcher.quoteReplacement(toIdentifier(match.substring(1, match.length() - 1))));
      }
      expressionMatcher.appendTail(complexValueFormatter);
      complexValueFormatter.toString();
    }

    public ArrayList columnRefs = new ArrayList();
  }

  public class Formula
  {
    public Formula(final String complexValue)
    {
      parse(complexValue);
    }

    public final void parse(final String complexValue)
    {
      Matcher matcher;
      matcher = formulaPattern.matcher(complexValue);
      int next = 0;
      while (matcher.find()) {
        int pos = matcher.start();
        // text in between formulas
        if (pos > next) {
          parseColumns(complexValue.substring(next, pos));
        }
        next = matcher.end();

        // formula/expression
        String expressionString;
        addPart(new Expression(
          (expressionString = matcher.group()).substring(2, expressionString.length() - 1), pos + 2));
      }

      // text remaining after last formula
      if (next < complexValue.length()) {
        parseColumns(complexValue.substring(next));
      }
    }

    public final void parseColumns(final String formulaLeftOrRight)
    {
      String executedString;
      Matcher colMatcher;
      colMatcher = columnPattern.matcher(executedString = formulaLeftOrRight);
      int next = 0;
      while (colMatcher.find()) {
        int rightPos = colMatcher.start();
        // text up to column start
        if (rightPos > next) {
          addPart(new Text(executedString.substring(next, rightPos)));
        }
        next = colMatcher.end(); // also next column start

        // column ref
        addPart(new Column((colMatcher.group()).substring(1, (colMatcher.group()).length() - 1)));
      }

      // text remaining after last column
      if (next < executedString.length()) {
        addPart(new Text(executedString.substring(next)));
      }
    }

    public ArrayList parts = new ArrayList();

    public final void addPart(Text part)
    {
      parts.add(part);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
      return parts.toString();
    }

  }

  /**
   * The pattern matching column references enclosed in curly braces.
   */
  public static final Pattern columnPattern = Pattern.compile("(\\{.+?\\})");

  /**
   * The pattern matching formulas of the form <code>=[...]</code>.
   */
  public static final Pattern formulaPattern = Pattern.compile("(=\\[.*?\\])");

}
