/*
 * Converts a Condition to and from XStream's node tree. marshal writes the three scalar fields and
 * two boolean flags as text nodes. It writes the two expressions only when they are non-null. It
 * then writes two nodes whose attributes hold per-index enabled flags. unmarshal starts from a
 * fresh Condition and sends each child node to readField by name, so absent nodes leave the
 * Condition's defaults in place.
 */
package esign;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public final class BarcodeConverter implements Converter {
  
  /**
   * Array position is the index passed to isEnabledA and setEnabledA, and each entry is an
   * attribute name, so reordering changes what stored files mean; for example "inverse" is index
   * 2.
   */
  public static final String[] ITEM_ALIGNMENTS = {"without", "alignment", "inverse", "mixed"};
  /**
   * Same index rule as the alignments, used with isEnabledB and setEnabledB.
   */
  public static final String[] ITEM_FORMS = {"normal", "mat"};

  public boolean canConvert(Class type) {
    // Uses an exact class match, so subclasses of Condition are not claimed by this converter.
    return (type.equals(Condition.class));
  }

  public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
    Condition barcode = (Condition) object;
  	
    // Double.toString writes plain text such as "2.5", which readField turns back with
    // Double.parseDouble.
    writer.startNode("bar-length");
    writer.setValue(Double.toString(barcode.scaleX));
  	writer.endNode();
  	
    writer.startNode("bar-width");
    writer.setValue(Double.toString(barcode.scaleY));
  	writer.endNode();

    writer.startNode("keep-aspect-ratio");
    writer.setValue(Boolean.toString(barcode.flagF));
  	writer.endNode();

    writer.startNode("whole-numbered-size");
    writer.setValue(Boolean.toString(barcode.flagG));
  	writer.endNode();

    writer.startNode("variable-length");
    writer.setValue(Boolean.toString(barcode.flagH));
  	writer.endNode();
    
    // write childs
    if (barcode.getExpressionA() != null) {
      writer.startNode("size-condition");
      writer.setValue(barcode.getExpressionA());
      writer.endNode();
    }
    
    if (barcode.getExpressionB() != null) {
      writer.startNode("inter-element-condition");
      writer.setValue(barcode.getExpressionB());
      writer.endNode();
    }
    
    // write flags
    writer.startNode("supported-item-alignments");
    // One attribute per name, for example inverse="true" when isEnabledA(2) holds.
    for (int i = 0; i < ITEM_ALIGNMENTS.length; i++) {
      writer.addAttribute(ITEM_ALIGNMENTS[i], Boolean.toString(barcode.isEnabledA(i)));
    }
    writer.endNode();

    writer.startNode("supported-item-forms");
    for (int j = 0; j < ITEM_FORMS.length; j++) {
      writer.addAttribute(ITEM_FORMS[j], Boolean.toString(barcode.isEnabledB(j)));
    }
    writer.endNode();
  }

  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    // create new instance
    Condition barcode = new Condition();

    // Child order does not matter, because each child is matched by its own name.
    while (reader.hasMoreChildren()) {
      reader.moveDown();

      String nodeName = reader.getNodeName();
      
      // The boolean result is ignored, so children with unknown names are skipped without error.
      readField(barcode, nodeName, reader);

      reader.moveUp();
    }
    return barcode;
  }

  /**
   * Returns false only when the name matches none of the known nodes.
   */
  private static boolean readField(Condition barcode, String name, HierarchicalStreamReader reader) {
    String value;
    if (name.equals("bar-length")) {
      // read field x
      value = reader.getValue();
      if (value != null) {
        // Double.parseDouble throws NumberFormatException on non-numeric text, which aborts the
        // whole unmarshal.
        barcode.scaleX = Double.parseDouble(value);
      }
    } else if (name.equals("bar-width")) {
      // read field y
      value = reader.getValue();
      if (value != null) {
        barcode.scaleY = Double.parseDouble(value);
      }
    } else if (name.equals("keep-aspect-ratio")) {
      // read field flagF
      value = reader.getValue();
      if (value != null) {
        // Boolean.valueOf is true only for "true" in any letter case; any other text gives false.
        barcode.flagF = Boolean.valueOf(value).booleanValue();
      }
    } else if (name.equals("whole-numbered-size")) {
      // read field flagG
      value = reader.getValue();
      if (value != null) {
        barcode.flagG = Boolean.valueOf(value).booleanValue();
      }
    } else if (name.equals("variable-length")) {
      // read field flagH
      value = reader.getValue();
      if (value != null) {
        barcode.flagH = Boolean.valueOf(value).booleanValue();
      }
    } else if (name.equals("size-condition")) {
      // read expressionA
      value = reader.getValue();
      if (value != null) {
        barcode.setExpressionA(value);
      }
    } else if (name.equals("inter-element-condition")) {
      // read expressionB
      value = reader.getValue();
      if (value != null) {
        barcode.setExpressionB(value);
      }
    } else if (name.equals("supported-item-alignments")) {
      // read item alignment flags
      for (int i = 0; i < ITEM_ALIGNMENTS.length; i++) {
        value = reader.getAttribute(ITEM_ALIGNMENTS[i]);
        if (value != null) {
          barcode.setEnabledA(i, Boolean.valueOf(value).booleanValue());
        }
      }
    } else if (name.equals("supported-item-forms")) {
      // read item form flags
      for (int i = 0; i < ITEM_FORMS.length; i++) {
        value = reader.getAttribute(ITEM_FORMS[i]);
        if (value != null) {
          barcode.setEnabledB(i, Boolean.valueOf(value).booleanValue());
        }
      }
    } else {
      return false;
    }
    return true;
  }
}
