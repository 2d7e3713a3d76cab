package com.belretra.assortment;

import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.component.ColumnFactory;
import com.belretra.assortment.model.AssortmentTableColumn;

import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.TableColumn;

/**
 * Creates the columns of the editor type "PriceScale": a drop-down list of the
 * price scales of the model; a new row gets the first price scale.
 */
public class PriceScaleColumnFactory implements ColumnFactory
{
  private PriceScaleModel model;

  public PriceScaleColumnFactory(PriceScaleModel model)
  {
    this.model = model;
  }

  public boolean matches(String tag)
  {
    return "PriceScale".equalsIgnoreCase(tag);
  }

  public TableColumn createColumn(AbstractAssortmentTable table, String id, int width, Map attributes)
  {
    AssortmentTableColumn column = (AssortmentTableColumn) table.addColumn(id,
      new PriceScaleColumnFactory$PriceScaleCellEditor(new JComboBox((DefaultComboBoxModel) model.items)), null,
      ((DefaultComboBoxModel) model.items).getElementAt(0), width, true, attributes);
    column.parser = new PriceScaleColumnFactory$PriceScaleCellParser(model);
    return column;
  }
}
