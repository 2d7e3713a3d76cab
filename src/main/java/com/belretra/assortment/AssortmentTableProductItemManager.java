/*
 * Adapts the model of an assortment table to the ItemModel interface so that each table row acts
 * as a product. The item count is the model's row count. Lookups match an identifier against the
 * key column and wrap the matching row in an anonymous Product2 view. Range listings read
 * identifiers straight from the key column. Product properties come from a caller-supplied map of
 * PropertyMapper instances keyed by property name.
 */
package com.belretra.assortment;

import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.model.AssortmentTableModel;

import esign.Product2;
import esign.ItemModel;
import esign.Identifier;

import java.math.BigDecimal;
import java.util.Map;
import java.util.logging.Logger;

public class AssortmentTableProductItemManager implements ItemModel
{
  private static Logger log = Logger.getLogger("com.belretra.assortment.AssortmentTableProductItemManager");

  public AbstractAssortmentTable table;
  public AssortmentTableModel model;
  public int keyColumn;
  public int nameColumn;
  /**
   * Keys are property names and values are PropertyMapper instances; null means no row has any
   * property.
   */
  public Map propertyMappers;

  public AssortmentTableProductItemManager(AbstractAssortmentTable table, int keyColumn, int nameColumn, Map propertyMappers)
  {
    this.table = table;
    // The model is fetched once here, so every later call works on this instance.
    model = table.getAssortmentModel();
    this.keyColumn = keyColumn;
    this.nameColumn = nameColumn;
    this.propertyMappers = propertyMappers;
  }

  @Override
  public final int getItemCount()
  {
    return model.getRowCount();
  }

  /**
   * Get the Product if the item is known, otherwise return null.
   */
  @Override
  public final Product2 getItem(Identifier identifier)
  {
    int rowIndex;


    // A result of -1 means no row holds this key, and null is returned instead of a product.
    if ((rowIndex = model.findRow(identifier.value, keyColumn, 0)) != -1)
    {
      return new Product2() {
        public int row;

        {
          // The row index is fixed when the product is created, and each getter reads the model
          // afresh at that index.
          row = rowIndex;
        }

        @Override
        public final Identifier getIdentifier()
        {
          // Key column values must be Strings, or the cast throws.
          String valueAt = (String) model.getValueAt(row, keyColumn);
          return new Identifier(valueAt);
        }

        @Override
        public final java.lang.String getName()
        {
          // A negative nameColumn means the table has no name column.
          if (nameColumn < 0)
            return null;
          else
          {
            String valueAt;

            return valueAt = (String) model.getValueAt(row, nameColumn);
          }
        }

        @Override
        public final String getLabel(int nLength)
        {
          return null;
        }

        @Override
        public final String getDescription(int nLength)
        {
          return null;
        }

        @Override
        public final java.lang.Object getProperty(java.lang.String propertyName)
        {
          if (propertyMappers != null)
          {
            PropertyMapper mapper;

            // An unknown name logs a warning and falls through to return null.
            if ((mapper = (PropertyMapper) propertyMappers.get(propertyName)) != null)
            {
              return mapper.mapValue(model, row);
            } else
            {
              log.warning("Accessing unknown property " + propertyName);
            }
          }

          return null;
        }

        @Override
        public final void setProperty(java.lang.String propertyName, java.lang.Object value)
        {

        }

        @Override
        public final String getUnit()
        {
          return null;
        }

        @Override
        public final BigDecimal getPrice()
        {
          return null;
        }
      };
    } else
      return null;
  }

  /**
   * Get list of items from item <i>from</i> to item <i>to</i>.
   */
  @Override
  public final Identifier[] getItems(int from, int to)
  {
    Identifier[] const_ref;
    int amount;

    // Both bounds are inclusive: from 2 to 4 gives an array of 3 identifiers for rows 2, 3 and 4.
    const_ref = new Identifier[amount = to - from + 1];

    int i;
    String valueAt;

    i = 0;
    for (int row = from; row <= to; row++)
    {
      valueAt = (String) model.getValueAt(row, keyColumn);
      const_ref[i] = new Identifier(valueAt);

      i++;
    }

    return const_ref;
  }

  @Override
  public final void addItem(esign.Product2 product)
  {

  }

  @Override
  public final boolean hasItem(Identifier identifier)
  {
    return false;
  }

  /**
   * Maps a row of the assortment table model to a property value.
   */
  public interface PropertyMapper
  {
    /**
     * Receives the whole model plus a row index, so one mapper can combine several columns.
     */
    Object mapValue(AssortmentTableModel model, int rownr);
  }

}
