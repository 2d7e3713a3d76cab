package com.belretra.assortment.model;

import com.belretra.assortment.parser.TableCellParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.table.TableColumn;
import javax.swing.undo.StateEditable;

/**
 * A column of an assortment table: its localized name, whether it is editable and visible,
 * the extra attributes of its configuration, its texture dependencies, its cell parser and filters.
 * A hidden column takes no width.
 */
public class AssortmentTableColumn extends TableColumn implements StateEditable
{
  public String name;
  public boolean editable = true;
  public boolean visible = true;
  public Map attributes = new HashMap();
  public ArrayList dependencies = new ArrayList();
  public TableCellParser parser;
  public ColumnFilter[] filters = new ColumnFilter[0];

  public AssortmentTableColumn(int modelIndex, int width)
  {
    super(modelIndex, width);
  }

  public void addFilter(ColumnFilter filter)
  {
    ColumnFilter[] old = filters;
    filters = new ColumnFilter[old.length + 1];
    System.arraycopy(old, 0, filters, 0, old.length);
    filters[old.length] = filter;
  }

  public void clearFilters()
  {
    filters = new ColumnFilter[0];
  }

  public void addDependence(ColumnDependence dependence)
  {
    dependencies.add(dependence);
  }

  /** Whether the configuration gives the attribute. */
  public boolean hasProperty(String attribute)
  {
    return attributes != null && attributes.get(attribute) != null;
  }

  /** Whether the attribute has the value. */
  public boolean hasAttribute(String attribute, String value)
  {
    return attributes != null && value.equals(attributes.get(attribute));
  }

  /** Whether the attribute <code>content</code> has the value. */
  public boolean hasContent(String content)
  {
    return hasAttribute("content", content);
  }

  /**
   * Compares two cell values: numbers by value, everything else by its text.
   * @param matchCase whether upper and lower case differ
   * @param wholeWord if false, b containing the text of a counts as equal
   * @return negative, 0 or positive like Comparable
   */
  public static int compareValues(Object a, Object b, boolean matchCase, boolean wholeWord)
  {
    if (a instanceof KeyValueModel)
      a = ((KeyValueModel) a).getValue();
    if (b instanceof KeyValueModel)
      b = ((KeyValueModel) b).getValue();
    if (a instanceof Number && b instanceof Number)
      return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
    String sa = a == null ? "" : a.toString();
    String sb = b == null ? "" : b.toString();
    if (!matchCase)
    {
      sa = sa.toLowerCase();
      sb = sb.toLowerCase();
    }
    if (!wholeWord && sa.length() > 0 && sb.indexOf(sa) != -1)
      return 0;
    return sa.compareTo(sb);
  }

  @Override
  public int getWidth()
  {
    return visible ? super.getWidth() : 0;
  }

  @Override
  public int getMinWidth()
  {
    return visible ? super.getMinWidth() : 0;
  }

  @Override
  public int getMaxWidth()
  {
    return visible ? super.getMaxWidth() : 0;
  }

  @Override
  public int getPreferredWidth()
  {
    return visible ? super.getPreferredWidth() : 0;
  }

  public void storeState(Hashtable state)
  {
    state.put("filters", filters);
    state.put("visible", Boolean.valueOf(visible));
  }

  public void restoreState(Hashtable state)
  {
    if (state.containsKey("filters"))
      filters = (ColumnFilter[]) state.get("filters");
    if (state.containsKey("visible"))
      visible = ((Boolean) state.get("visible")).booleanValue();
  }
}
