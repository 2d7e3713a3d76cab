/*
 * Converts ValueAssignment objects to and from XML for XStream. The generator type, source column,
 * source value, complex value, operation and number symbols are stored as attributes, and each
 * assignment condition becomes a child node. Reading is split into public static steps,
 * newAssignment, readAttributes and addChild, which unmarshal calls in that order and which other
 * code can also call.
 */
package com.belretra.jdbc;

import com.belretra.xml.MappingConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.text.DecimalFormatSymbols;
import java.util.Iterator;

/**
 * An XStream converter that handles complex value assignments in the importer configuration.
 */
public class ValueAssignmentConverter extends MappingConverter
{

  /**
   * {@inheritDoc}
   */
  public boolean canConvert(Class type)
  {
    return type.equals(ValueAssignment.class);
  }

  /**
   * {@inheritDoc}
   */
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
  {
    ValueAssignment valAssign = (ValueAssignment)source;

    // Integer fields are stored as decimal strings and always written, while string fields are
    // written only when non-null.
    writer.addAttribute("valueGenerator", Integer.toString(valAssign.generatorType));

    if (valAssign.sourceColumn != null) {
      writer.addAttribute("sourceColumn", valAssign.sourceColumn);
    }
    if (valAssign.sourceValue != null) {
      writer.addAttribute("sourceValue", valAssign.sourceValue);
    }
    if (valAssign.complexValue != null) {
      writer.addAttribute("complexValue", valAssign.complexValue);
    }
    writer.addAttribute("operation", Integer.toString(valAssign.operation));

    // Only the two separators are kept, packed as the decimal separator followed by the grouping
    // separator: a comma decimal and a dot grouping give the attribute ",.".
    if (valAssign.symbols != null) {
      writer.addAttribute("symbols", "" + valAssign.symbols.getDecimalSeparator()
          + valAssign.symbols.getGroupingSeparator());
    }

    for (Iterator iter = valAssign.conditions.iterator(); iter.hasNext(); ) {
      writeNode((AssignmentCondition)iter.next(), writer, context);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
  {
    ValueAssignment value = newAssignment();
    readAttributes(value, reader);

    while (reader.hasMoreChildren()) {
      reader.moveDown();
      Object theChild = readNode(reader, context, null);
      addChild(value, theChild);
      reader.moveUp();
    }
    return value;
  }

  /**
   * Only AssignmentCondition children are kept; anything else, including null, is ignored.
   */
  public static void addChild(ValueAssignment assignment, Object theChild)
  {
    if (theChild instanceof AssignmentCondition) {
      assignment.addCondition((AssignmentCondition)theChild);
    }
  }

  public static ValueAssignment newAssignment()
  {
    return new ValueAssignment();
  }

  public static void readAttributes(ValueAssignment value, HierarchicalStreamReader reader)
  {
    String attr;
    if (null != (attr = reader.getAttribute("valueGenerator"))) {
      // parseInt throws NumberFormatException for a non-numeric attribute, and the exception
      // propagates out of unmarshal.
      value.setGeneratorType(Integer.parseInt(attr));
    }
    if (null != (attr = reader.getAttribute("sourceColumn"))) {
      value.sourceColumn = attr;
    }
    if (null != (attr = reader.getAttribute("sourceValue"))) {
      value.sourceValue = attr;
    }
    if (null != (attr = reader.getAttribute("complexValue"))) {
      value.setComplexValue(attr);
    }
    if (null != (attr = reader.getAttribute("operation"))) {
      value.operation = Integer.parseInt(attr);
    }
    // Values shorter than two characters are skipped and extra characters are ignored, so ",."
    // restores comma as the decimal separator and dot as the grouping separator. All other symbols
    // come from the default-locale DecimalFormatSymbols.
    if (null != (attr = reader.getAttribute("symbols")) && attr.length() >= 2) {
      DecimalFormatSymbols symbols = new DecimalFormatSymbols();
      symbols.setDecimalSeparator(attr.charAt(0));
      symbols.setGroupingSeparator(attr.charAt(1));
      value.symbols = symbols;
    }
  }

}
