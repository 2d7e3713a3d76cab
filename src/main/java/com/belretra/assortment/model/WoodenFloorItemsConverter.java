/*
 * Moves parquet-floor items between the assortment table model and a catalog. loadItems turns each
 * child of the "WoodenFloor" category into an entry of the Produkt combo, then builds one row per
 * item linked under each product's category, copying item properties into named columns, and swaps
 * all rows into the model in one update. collectItems registers each row's manufacturer and
 * internal article number through registerKey. saveItems makes sure the "WoodenFloor" category and
 * one child category per Produkt entry exist. It then checks each row and writes a catalog item
 * for complete rows whose key is not yet registered, adding messages for the other rows.
 */
package com.belretra.assortment.model;

import com.belretra.assortment.PriceScaleColumnFactory$PriceScaleCellParser;
import com.belretra.assortment.PriceScaleModel;
import com.belretra.assortment.Texture;
import com.belretra.assortment.editor.ComboBoxCellEditor;

import esign.Category;
import esign.Category2;
import esign.CategoryEntry;
import esign.CategoryTree;
import esign.CatalogManager;
import esign.Identifier;
import esign.ItemModel;
import esign.NamedCategory;
import esign.PriceScale;
import esign.Product2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Import/Export of parquet-floor items.
 */
public class WoodenFloorItemsConverter extends CommerceConverter
{
  private static Logger log = Logger.getLogger("com.belretra.assortment.model.WoodenFloorItemsConverter");
  
  /**
  * @param model The rows of the model are replaced by the items in
   * <code>catalog</code>.
   * @return Always true. */
  @Override
  public final boolean loadItems(CatalogManager catalog, AssortmentTableModel model)
  {
    // Rows built here go into the model only at the end, in a single replaceRows call.
    Vector result = new Vector();
    ItemModel productTree = catalog.getProductTree();
    CategoryTree categories = catalog.getCatalogTree();
    
    // products saved from new values of the column
    Category woodenFloor = categories.getCategory(new Identifier("WoodenFloor"));
    // The loop runs only when the category is a Category2; if it is missing or of another type, no
    // Produkt entries are added here.
    for(int i=0; woodenFloor instanceof Category2 && i < ((Category2) woodenFloor).getChildCount(); i++)
    {
      // Each child category becomes a KeyValueModel whose id is the category key, added to the
      // Produkt column's editor, which must be a ComboBoxCellEditor or the cast fails.
      Category2 category = (Category2) ((Category2) woodenFloor).getChildren().get(i);
      KeyValueModel product = new KeyValueModel(category.getName());
      product.id = category.key.value;
      ((ComboBoxCellEditor) model.getTableColumn(model.getColumnIndex("Produkt")).getCellEditor()).addItem(product);
    }
    
    Object[] products = getComboItems(model, "Produkt");
    
    for(int i=0; i < products.length; i++)
    {
      // The product's id from getId is used as the category identifier whose linked items form the
      // rows for that product.
      String sCurrentCat = getId((KeyValueModel)products[i]);
      Identifier[] itemPkeys = categories.getChildKeys(new Identifier(sCurrentCat));
      
      // A product without a matching category is logged and skipped, so the load still goes on for
      // the other products.
      if(itemPkeys == null)
      {
        log.severe("Category " + sCurrentCat + " not found.");
        continue;
      }
      result.ensureCapacity(result.size() + itemPkeys.length);
      
      for(int j=0; j < itemPkeys.length; ++j)
      {
        // Each row starts as a clone of the template row, so columns not set below keep the
        // template's values.
        TableRow row = (TableRow) model.rowTemplate.clone();
        Product2 CGproduct = productTree.getItem(itemPkeys[j]);
        String pric, pricp, pricc;
        
        // Each price is resolved from an absolute property and a percent property, the same pairs
        // saveItems writes (privateP with privatePP, and so on).
        pricp = resolvePrice(CGproduct,"privateP","privatePP");
        pric = resolvePrice(CGproduct,"commerceP","commercePP");        
        pricc = resolvePrice(CGproduct,"goodsP","goodsPP");
        
        setCellOrOther(row, (String)CGproduct.getProperty("manufacturer"),
          "Manufacturer");
        setParsedCell(row, null, itemPkeys[j].value, "ArtikelnummerIntern"); 
        String artno = (String)CGproduct.getProperty("externID");
        // saveItems stores externID only when it differs from the internal number, so falling back
        // to the item key restores that case.
        if(artno == null) artno = itemPkeys[j].value;
        setParsedCell(row, null, artno, "Artikelnummer");
        setParsedCell(row, null, products[i].toString(), "Produkt");
        // The second argument of setParsedCell is an id and the third a display value; Design,
        // Ausrichtung, Abrechnungseinheit and State's default are loaded by id, matching the ids
        // saveItems stores.
        setParsedCell(row, (String)CGproduct.getProperty("designID"), null, "Design");
        setParsedCell(row, (String)CGproduct.getProperty("woodID"), (String)CGproduct.getProperty("wood"), "Holzart");
        setParsedCell(row, null, (String)CGproduct.getProperty("sorting"), "Sortierung");
        setParsedCell(row, (String)CGproduct.getProperty("fixingID"), (String)CGproduct.getProperty("fixing"), "Verlegetechnik");
        setParsedCell(row, (String)CGproduct.getProperty("alignment"), null, "Ausrichtung");
        setParsedCell(row, null, (String)CGproduct.getProperty("surface"), "Oberflaeche");
        setParsedCell(row, null, (String)CGproduct.getProperty("quality"), "Qualitaet");
        setParsedCell(row, null, (String)CGproduct.getProperty("specific"), "Besonderheit");
        setParsedCell(row, null, CGproduct.getName(), "Beschreibung");
        setParsedCell(row, null, (String)CGproduct.getProperty("length"), "Laenge");
        setParsedCell(row, null, (String)CGproduct.getProperty("lengthMin"), "LaengeMin");
        setParsedCell(row, null, (String)CGproduct.getProperty("lengthMax"), "LaengeMax");
        setParsedCell(row, null, (String)CGproduct.getProperty("width"), "Breite");
        setParsedCell(row, null, (String)CGproduct.getProperty("height"), "Hoehe");
        setParsedCell(row, (String)CGproduct.getProperty("unit"), null, "Abrechnungseinheit");
        setParsedCell(row, null, (String)CGproduct.getProperty("price"), "TradePrice");
        setParsedCell(row, null, pricp, "PricePrivate");
        setParsedCell(row, null, pric, "PriceCommercial");
        setParsedCell(row, null, pricc, "PriceGoods");
        setParsedCell(row, null, (String)CGproduct.getProperty("packingUnit"), "Packungsgroesse");
        // The texture property is set as is, without going through setParsedCell.
        setCellValue(row, (String)CGproduct.getProperty("texture"), "Textur");
        setParsedCell(row, null, (String)CGproduct.getProperty("comment"), "ExternComment");
        // the saved price scale, joined with the scale of its key in the column's model
        int scaleColumn = model.getColumnIndex("PriceScale");
        // Scales are handled only when the table has a PriceScale column and the property really
        // is a PriceScale. For a loaded scale with key k: if the column's model has none, it is
        // added; if it holds another object with key k, the loaded scale is merged into it and
        // that existing object goes into the row.
        if(scaleColumn != -1 && CGproduct.getProperty("priceScale") instanceof PriceScale)
        {
          PriceScale scale = (PriceScale)CGproduct.getProperty("priceScale");
          PriceScaleModel scales = ((PriceScaleColumnFactory$PriceScaleCellParser)model.getTableColumn(scaleColumn).parser).model;
          PriceScale existing = scales.findByKey(scale.key);
          if(existing == null)
            scales.addItem(scale);
          else if(existing != scale)
          {
            scale.mergeInto(existing);
            scale = existing;
          }
          row.setValue(scale, scaleColumn);
        }
        // notEditable holds what joinColumns wrote on save; markColumns applies it to the row.
        String items = (String)CGproduct.getProperty("notEditable");
        String states = (String)CGproduct.getProperty("state");
        // A missing or empty state defaults to the "available" id.
        if(states==null || states.length() == 0)
          setParsedCell(row, "available", null, "State");
        else setParsedCell(row, null, states, "State");
        markColumns(row, items);
        result.add(row);
      }
    }
    
    // The update bracket wraps the replacement of every row; populateComboBoxes runs only after
    // the new rows are in place.
    model.beginUpdate(true);
    model.replaceRows(result);
    model.endUpdate();
    
    populateComboBoxes(model);
    
    return true;
  }
  
  /**
   * Registers the internal article number of every row.
   * @param clean If true, the rows reported by <code>registerKey</code>
   * get the key it returns.
   * @return Indexes of the rows for which <code>registerKey</code> returned a key.
   */
  @Override
  public final Vector collectItems(AssortmentTableModel model, HashMap keys, boolean clean)
  {
    Vector affectedRows = new Vector();
    // Walks raw model rows in model order, not the sorted or filtered view.
    for(int i=0; i < model.getRowCount(); i++)
    {
      TableRow r = model.getRow(i);
      KeyValueModel km = (KeyValueModel)r.getValue(model.getColumnIndex("Manufacturer"));
      // The Manufacturer value must be non-null, since its toString is taken for the key.
      String result = registerKey((String)r.getValue(model.getColumnIndex("ArtikelnummerIntern")), km.toString(), keys,clean);
      if( result!= null)
      {
        // With clean set, the row's internal number is overwritten by the key that registerKey
        // returns.
        if(clean)
          r.setValue(result, model.getColumnIndex("ArtikelnummerIntern"));
        affectedRows.add(new Integer(i));
      }
    }
    return affectedRows;
  }

  /**
   * Returns the inherited warnings; rows are read in raw model order and messages give row numbers
   * counted from 1.
   */
  @Override
  public final Vector saveItems(CatalogManager catalog, AssortmentTableModel model,
        HashMap keys, Hashtable productRow)
  {
    // The messages added below by addFormattedMessage, addItemNumberExists and addIncompleteRow
    // all come after this clear.
    clearMessages();
    
    ItemModel items = catalog.getProductTree();
    CategoryTree categories = catalog.getCatalogTree();
    Category root = categories.getRoot();
    Identifier rootId = root.getIdentifier();
    Identifier woodenFloorId = new Identifier("WoodenFloor");
    
    // The "WoodenFloor" category is created under the root when absent, so product categories
    // always have a parent to attach to.
    if(categories.getCategory(woodenFloorId) == null)
      categories.attach(rootId, new Category2("WoodenFloor"));
    
    Object[] products = getComboItems(model, "Produkt");
    for(int i=0; i < products.length; i++)
    {
      KeyValueModel product = (KeyValueModel)products[i];
      // A missing product category is created under "WoodenFloor"; an existing NamedCategory gets
      // its name refreshed from the combo value.
      Category rowset = categories.getCategory(new Identifier(getId(product)));
      if(rowset == null)
      {
        rowset = new Category2(getId(product));
        categories.attach(woodenFloorId, rowset);
      }
      if(rowset instanceof NamedCategory)
      {
        NamedCategory category = (NamedCategory) rowset;
        category.setName(product.getValue().toString());
      }
    }
    
    // The list is reused for each row and cleared before that row's checks.
    ArrayList incompleteColumns = new ArrayList();
    for(int i=0; i < model.getRowCount(); i++)
    {
      TableRow row = model.getRow(i);
      
      KeyValueModel comboa1 = (KeyValueModel)row.getValue(model.getColumnIndex("Manufacturer"));
      String stringa1 = (String)row.getValue(model.getColumnIndex("ArtikelnummerIntern"));
      String stringa2 = (String)row.getValue(model.getColumnIndex("Artikelnummer"));
      KeyValueModel comboa2 = (KeyValueModel)row.getValue(model.getColumnIndex("Produkt"));
      KeyValueModel comboa3 = (KeyValueModel)row.getValue(model.getColumnIndex("Design"));
      KeyValueModel comboa4 = (KeyValueModel)row.getValue(model.getColumnIndex("Holzart"));
      KeyValueModel comboa44 = (KeyValueModel)row.getValue(model.getColumnIndex("Sortierung"));
      KeyValueModel comboa5 = (KeyValueModel)row.getValue(model.getColumnIndex("Verlegetechnik"));
      KeyValueModel comboa6 = (KeyValueModel)row.getValue(model.getColumnIndex("Ausrichtung"));
      KeyValueModel comboa7 = (KeyValueModel)row.getValue(model.getColumnIndex("Oberflaeche"));
      KeyValueModel comboa8 = (KeyValueModel)row.getValue(model.getColumnIndex("Qualitaet"));
      KeyValueModel comboa88 = (KeyValueModel)row.getValue(model.getColumnIndex("Besonderheit"));
      String stringa3 = (String)row.getValue(model.getColumnIndex("Beschreibung"));      
      KeyValueModel comboa9 = (KeyValueModel)row.getValue(model.getColumnIndex("Laenge"));
      KeyValueModel comboa9min = (KeyValueModel)row.getValue(model.getColumnIndex("LaengeMin"));
      KeyValueModel comboa9max = (KeyValueModel)row.getValue(model.getColumnIndex("LaengeMax"));
      KeyValueModel comboa10 = (KeyValueModel)row.getValue(model.getColumnIndex("Breite"));
      KeyValueModel comboa12 = (KeyValueModel)row.getValue(model.getColumnIndex("Hoehe"));
      KeyValueModel comboa13 = (KeyValueModel)row.getValue(model.getColumnIndex("Abrechnungseinheit"));
      BigDecimal decimala4 = (BigDecimal)row.getValue(model.getColumnIndex("TradePrice"));
      String amount1 = (String)row.getValue(model.getColumnIndex("PricePrivate"));
      // Each price string yields both an amount, computed with the trade price, and a percent
      // value from parsePercent; both end up as item properties.
      BigDecimal decimala5 = toDecimal(amount1,decimala4);
      BigDecimal decimala5pc = parsePercent(amount1);
      String amount2 = (String)row.getValue(model.getColumnIndex("PriceCommercial"));
      BigDecimal decimala6 = toDecimal(amount2, decimala4);
      BigDecimal decimala6pc = parsePercent(amount2);
      String amount3 = (String)row.getValue(model.getColumnIndex("PriceGoods"));
      BigDecimal decimala7 = toDecimal(amount3, decimala4);
      BigDecimal decimala7pc = parsePercent(amount3);
      BigDecimal decimala8 = (BigDecimal)row.getValue(model.getColumnIndex("Packungsgroesse"));
      Texture picturea5 = (Texture)row.getValue(model.getColumnIndex("Textur"));
      KeyValueModel comboa14 = (KeyValueModel)row.getValue(model.getColumnIndex("State"));
      KeyValueModel comboa15 = (KeyValueModel)row.getValue(model.getColumnIndex("ExternComment"));
      
      incompleteColumns.clear();
      
      // Each required-column check takes the column name and the shared list that collects the
      // names of incomplete columns.
      boolean b1 = requireString(stringa1, "ArtikelnummerIntern", incompleteColumns);
      boolean b2 = requireString(stringa2, "Artikelnummer", incompleteColumns);
      boolean b3 = requireString(comboa1.toString(), "Manufacturer", incompleteColumns);
      boolean b4 = requireString(comboa2.toString(), "Produkt", incompleteColumns);
      boolean b5 = requireString(comboa3.toString(), "Design", incompleteColumns);
      boolean b6 = requireString(comboa4.toString(), "Holzart", incompleteColumns);
      boolean b7 = requireString(comboa5.toString(), "Verlegetechnik", incompleteColumns);
      boolean b8 = requireString(comboa6.toString(), "Ausrichtung", incompleteColumns);
      boolean b8a = requireString(stringa3, "Beschreibung", incompleteColumns);
      boolean b9 = requireNumber((BigDecimal)comboa9.getValue(),"Laenge", incompleteColumns);
      boolean b10 = requireNumber((BigDecimal)comboa10.getValue(), "Breite", incompleteColumns);
      boolean b12 = requireNumber((BigDecimal)comboa12.getValue(), "Hoehe", incompleteColumns);
      boolean b13 = requireString(comboa13.toString(), "Abrechnungseinheit", incompleteColumns);
      boolean b13a = requireNumber(decimala8, "Packungsgroesse", incompleteColumns);
      boolean b14 = requireTexture((Texture)picturea5.getValue(), "Textur", incompleteColumns);
    
      // There are fifteen checks above, so a row counts as empty only when the list holds fifteen
      // names, one per check.
      boolean isEmpty = incompleteColumns.size()==15;
      boolean completeEntry = b1 & b2 & b3
          & b4 & b5 & b6 & b7
          & b8 & b8a & b9 & b10
          & b12 & b13 & b13a & b14;
      
      // Minimum and maximum length are optional but must come together; requireNumber is called
      // with no name or list, so it only tests the value. Example: LaengeMin 400 with Laenge 300
      // gives a valueTooBig message and marks the row incomplete.
      BigDecimal minLength = (BigDecimal)comboa9min.getValue();
      BigDecimal maxLength = (BigDecimal)comboa9max.getValue();
      boolean lMin = requireNumber(minLength,null,null);
      boolean lMax = requireNumber(maxLength,null,null);
      if(lMin && lMax) {
        if(minLength.compareTo((BigDecimal)comboa9.getValue())>0) {
          addFormattedMessage(model, "MainItemParquetTable.text", "WoodenFloorItemsConverter.valueTooBig", i+1, new String[]{"LaengeMin", "Laenge"});
          completeEntry = false;
        }
        if(maxLength.compareTo((BigDecimal)comboa9.getValue())<0) {
          addFormattedMessage(model, "MainItemParquetTable.text", "WoodenFloorItemsConverter.valueTooSmall", i+1, new String[]{"LaengeMax", "Laenge"});
          completeEntry = false;
        }
      } else if(lMin && !lMax) {
        completeEntry = false;
        incompleteColumns.add("LaengeMax");
      } else if(!lMin && lMax) {
        completeEntry = false;
        incompleteColumns.add("LaengeMin");
      }
      
      // A key already registered blocks writing the item even for a complete row; a row number
      // message is added instead.
      if(registerKey(stringa1, comboa1.toString(), keys, false) != null)
      {
        addItemNumberExists("MainItemParquetTable.text", i+1);
      }
      else if(completeEntry)
      {
        
        // The item is keyed by the internal article number and linked into its product's category;
        // a failed link is only logged, and the item stays in the item model.
        CategoryEntry item = new CategoryEntry(stringa1);
        Identifier ck = new Identifier(getId(comboa2));
        
        items.addItem(item);
        boolean inserted = categories.link(ck, item.key);
        if(inserted == false)
        {
          log.severe("exportToCatalog: item " + item.key + " was not added to category " + ck);
        }
        
        // Records every product id that received an item.
        productRow.put(getId(comboa2), comboa2);
        item.name = stringa3;
        // A zero amount, including 0.00, is stored as an empty string, and a missing percent
        // likewise.
        String cpricp = (decimala5.floatValue() == 0.0)?"":decimala5.toString();
        String pricc = (decimala6.floatValue() == 0.0)?"":decimala6.toString();
        String pricg = (decimala7.floatValue() == 0.0)?"":decimala7.toString();
        String ppricp = (decimala5pc==null)?"":decimala5pc.toString();
        String ppricc = (decimala6pc==null)?"":decimala6pc.toString();
        String ppricg = (decimala7pc==null)?"":decimala7pc.toString();
        // With a complete row, lMin false means lMax is false too, so both bounds are passed to
        // the tooltip as null.
        if (!lMin) {
          minLength = null;
          maxLength = null;
        }
        item.setDescription(0, buildTooltip(stringa1,stringa3,comboa12,comboa10,(BigDecimal)comboa9.getValue(),minLength, maxLength,comboa7));

        item.setProperty("manufacturer", comboa1.toString());
        // externID is stored only when it differs from the internal number, which loadItems relies
        // on for its fallback.
        if(!stringa2.equals(stringa1))
            item.setProperty("externID", stringa2);
        item.setProperty("designID", getId(comboa3));
        item.setProperty("design", comboa3.toString());
        item.setProperty("woodID", comboa4.id);
        item.setProperty("wood", comboa4.toString());
        item.setProperty("sorting", comboa44.toString());
        item.setProperty("fixingID", comboa5.id);
        item.setProperty("fixing", comboa5.toString());
        item.setProperty("alignment", comboa6.id);
        item.setProperty("surface", comboa7.toString());
        item.setProperty("quality", comboa8.toString());
        item.setProperty("specific", comboa88.toString());        
        item.setProperty("length", comboa9.toString());
        item.setProperty("lengthMin", comboa9min.toString());
        item.setProperty("lengthMax", comboa9max.toString());
        item.setProperty("width", comboa10.toString());
        item.setProperty("height", comboa12.toString());
        item.setProperty("unit", comboa13.id);
        item.setProperty("price", decimala4.toString());
        item.setProperty("privateP", cpricp);
        item.setProperty("commerceP", pricc);
        item.setProperty("goodsP", pricg);
        item.setProperty("privatePP", ppricp);
        item.setProperty("commercePP", ppricc);
        item.setProperty("goodsPP", ppricg);        
        item.setProperty("packingUnit", decimala8.toString());
        item.setProperty("texture", picturea5.id);
        item.setProperty("state",comboa14.toString());
        item.setProperty("comment", comboa15.toString());
        if(model.getColumnIndex("PriceScale") != -1)
          item.setProperty("priceScale", row.getValue(model.getColumnIndex("PriceScale")));
        item.setProperty("notEditable", joinColumns(row));
        int bestProducer = 0;
        // barForm is "1" only when the design id is "MpEnglisch", otherwise "0".
        if(getId(comboa3).equals("MpEnglisch")) bestProducer=1;
        item.setProperty("barForm", new Integer(bestProducer).toString());
      }
      else if(!isEmpty)
      {
        // Incomplete rows that are not entirely empty are reported with their missing columns;
        // rows with no required value set are skipped without a message.
        addIncompleteRow("MainItemParquetTable.text", i+1, model, incompleteColumns);
      }
    }
    return warnings;
  }
}
