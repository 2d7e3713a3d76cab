/*
 * Converts between the assortment table and the catalog's "Accessory" category tree, in both
 * directions. loadItems walks each accessory group under "Accessory", builds one table row per
 * product from a cloned row template, and replaces the table's rows. saveItems reads each table
 * row back, checks its required fields and dimensions, and writes valid rows as new catalog
 * entries linked into their group category. It returns the warnings gathered along the way.
 * collectItems and addItemToCategory support this: the first finds rows whose key is already
 * registered in the shared store map, and the second links an item to its group and creates the
 * group on demand.
 */
package com.belretra.assortment.model;

import com.belretra.assortment.editor.ComboBoxCellEditor;

import esign.Category;
import esign.Category2;
import esign.CategoryEntry;
import esign.CategoryTree;
import esign.CatalogManager;
import esign.Identifier;
import esign.ItemModel;
import esign.Product2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class represents and manages import and export of the accessory table.
 */
public class AccessoryItemsConverter extends CommerceConverter
{

    /**
     * Shared by all instances; it only reports missing categories and failed links, which the
     * methods log and then skip past.
     */
    private static Logger log = Logger
            .getLogger("com.belretra.assortment.model.AccessoryItemsConverter");

    /**
     * Names of categories whose quantity is calculated.
     */
    private static final String[] profileNames =
    { "SockelFussleisten", "AbschlussProfil", "AnpassungsProfil",
            "UebergangProfil", "SonstigeProfil" };

    /**
     * Returns false only when the "Accessory" root is missing; a missing group category is logged
     * and skipped, so a partial load still returns true.
     */
    @Override
    public final boolean loadItems(CatalogManager manager,
            AssortmentTableModel source)
    {
        // The group column's combo box editor decides which group ids may be kept as ids. If the
        // editor is not a ComboBoxCellEditor the set stays empty, so every row's group id becomes
        // null and only the group name is passed on.
        int columnPosZGruppe = source.getColumnIndex("Zubehoergruppe");
        AssortmentTableColumn columnZGruppe = source.getTableColumn(columnPosZGruppe);
        // ignore categories, that are not allowed in the Category column
        HashSet allowedZGruppen = new HashSet(); // <String>
        if (columnZGruppe.getCellEditor() instanceof ComboBoxCellEditor)
        {
            // Each allowed value is cast to KeyValueModel; an element of any other type would
            // throw ClassCastException here.
            Object[] data = ((ComboBoxCellEditor) columnZGruppe.getCellEditor()).allowedValues;
            for (int i = 0; i < data.length; i++)
            {
                allowedZGruppen.add(((KeyValueModel) data[i]).id);
            }
        }

        Vector rows = new Vector();
        ItemModel productTree = manager.getProductTree();
        CategoryTree catalogTree = manager.getCatalogTree();
        Identifier rootId = new Identifier("Accessory");

        // find all accessory groups
        int childCount = catalogTree.countChildren(rootId);
        // countChildren signals an unknown category with -1 rather than 0, so an empty but
        // existing root still loads with zero rows.
        if (childCount == -1)
        {
            log.severe("Category " + rootId + " not found.");
            // root category does not exist
            return false;
        }
        // The range is inclusive at both ends, hence childCount - 1; with three groups this asks
        // for keys 0 to 2.
        Identifier[] childKeys = catalogTree.getChildKeyRange(rootId, 0,
                childCount - 1);

        // now for each accessory group, find all items
        for (int i = 0; i < childCount; i++)
        {
            Identifier[] accessoryItems = catalogTree
                    .getChildKeys(childKeys[i]);
            if (accessoryItems == null)
            {
                log.severe("Category " + childKeys[i] + " not found.");
            }
            else
            {
                Category accessoryGroup = catalogTree
                        .getCategory(childKeys[i]);
                // A group id that the combo box does not offer is replaced by null, so only the
                // group's display name reaches the cell.
                String zgruppeId = childKeys[i].value;
                zgruppeId = allowedZGruppen.contains(zgruppeId) ? zgruppeId
                        : null;
                // Grows the vector once per group, so the rows added below for this group need no
                // further reallocation.
                rows.ensureCapacity(rows.size() + accessoryItems.length);
                // iterate over all items of the accessory group
                for (int j = 0; j < accessoryItems.length; j++)
                {
                    // Each row starts as its own clone of the template, so filling one row's cells
                    // cannot change another row or the template.
                    TableRow r = (TableRow) source.rowTemplate.clone();

                    // Each price column is read from a pair of product properties, an absolute one
                    // and a percentage one. saveItems writes these same pairs, so the names here
                    // must match the names used there.
                    Product2 p = productTree.getItem(accessoryItems[j]);
                    String privatePreis = resolvePrice(p,
                            "privateP",
                            "privatePP");

                    String gewerblichPreis = resolvePrice(p,
                            "commerceP",
                            "commercePP");

                    String handwerkerPreis = resolvePrice(p,
                            "goodsP",
                            "goodsPP");

                    // all basic attributes are set, now set all row-specific
                    // attributes
                    setCellOrOther(r,
                            (String) p
                                    .getProperty("manufacturer"),
                            "Manufacturer");

                    // The catalog identifier itself is shown as the internal article number.
                    setParsedCell(r,
                            null,
                            accessoryItems[j].value,
                            "ArtikelnummerIntern");

                    // Falls back to the internal number when no "externID" is stored. saveItems
                    // writes "externID" only when the two numbers differ, so a round trip keeps
                    // equal numbers equal without storing a duplicate.
                    String articleNumber;
                    if ((articleNumber = (String) p
                            .getProperty("externID")) == null)
                    {
                        // no article number set
                        articleNumber = accessoryItems[j].value;
                    }

                    setParsedCell(r,
                            null,
                            articleNumber,
                            "Artikelnummer");

                    // Gets both the filtered group id, possibly null, and the group's display
                    // name.
                    setParsedCell(r,
                            zgruppeId,
                            accessoryGroup.getName(),
                            "Zubehoergruppe");

                    setParsedCell(r,
                            null,
                            p.getName(),
                            "Beschreibung");

                    setParsedCell(r,
                            null,
                            (String) p
                                    .getProperty("length"),
                            "Laenge");

                    setParsedCell(r,
                            null,
                            (String) p
                                    .getProperty("width"),
                            "Breite");

                    setParsedCell(r,
                            null,
                            (String) p
                                    .getProperty("height"),
                            "Hoehe");

                    // The unit is passed as the id argument and not as the display value, the
                    // opposite of most cells here; saveItems later reads its id to pick the
                    // dimension check.
                    setParsedCell(r,
                            (String) p
                                    .getProperty("unit"),
                            null,
                            "Abrechnungseinheit");

                    setParsedCell(r,
                            null,
                            (String) p.getProperty("price"),
                            "TradePrice");

                    setParsedCell(r,
                            null,
                            privatePreis,
                            "PricePrivate");

                    setParsedCell(r,
                            null,
                            gewerblichPreis,
                            "PriceCommercial");

                    setParsedCell(r,
                            null,
                            handwerkerPreis,
                            "PriceGoods");

                    setParsedCell(r,
                            null,
                            (String) p.getProperty("packingUnit"),
                            "Packungsgroesse");

                    setParsedCell(r,
                            null,
                            (String) p.getProperty("comment"),
                            "ExternComment");

                    String state;
                    // A null or empty "state" is shown as "available", so every loaded row has a
                    // state and saveItems never writes back an empty state taken from the catalog.
                    if ((state = (String) p.getProperty("state")) == null
                            || state.length() == 0)
                    {
                        // state is not always set.
                        setParsedCell(r,
                                "available",
                                null,
                                "State");
                    }
                    else
                    {
                        setParsedCell(r,
                                null,
                                state,
                                "State");
                    }

                    String notEditable = (String) p
                            .getProperty("notEditable");
                    // Uses the per-item "notEditable" property, which saveItems fills with
                    // joinColumns(row), so locked cells survive a save and reload.
                    markColumns(r, notEditable);

                    rows.add(r);
                }
            }
        }
        // The rows are swapped in only after the whole tree has been read, then the view is
        // refreshed. The combo boxes are filled last so that they can see the new rows.
        source.setModified(true);
        source.setRows(rows);
        source.refresh();
        populateComboBoxes(source);
        return true;
    }

    /**
     * Rows are written in table order, and each one is first checked against store by registerKey,
     * so a key already registered there is reported instead of added again. The returned vector is
     * the inherited warnings list, which clearMessages empties first, so it holds only this call's
     * messages.
     */
    @Override
    public final Vector saveItems(CatalogManager manager,
            AssortmentTableModel source, HashMap store, Hashtable features)
    {
        // remove all warnings
        clearMessages();

        ItemModel productTree = manager.getProductTree();
        CategoryTree catalogTree = manager.getCatalogTree();

        Category rootCategory = catalogTree.getRoot();
        Identifier rootCategoryId = rootCategory.getIdentifier();
        // Creates the "Accessory" root under the catalog root when absent; addItemToCategory
        // attaches new groups to it and expects it to exist.
        if (catalogTree
                .getCategory(new Identifier("Accessory")) == null)
        {
            catalogTree.attach(rootCategoryId, new Category2("Accessory"));
        }

        ArrayList requireList = new ArrayList();
        int rcount = source.getRowCount();
        // The column indices are looked up again for every row; the cells are cast to the types
        // the table editors are expected to store, KeyValueModel for combo cells and BigDecimal
        // for numbers.
        for (int r = 0; r < rcount; r++)
        {
            TableRow row = source.getRow(r);

            KeyValueModel manuf = (KeyValueModel) row
                    .getValue(source
                            .getColumnIndex("Manufacturer"));
            String intArtNr = (String) row
                    .getValue(source
                            .getColumnIndex("ArtikelnummerIntern"));
            String artNr = (String) row
                    .getValue(source
                            .getColumnIndex("Artikelnummer"));
            KeyValueModel zgrp = (KeyValueModel) row
                    .getValue(source
                            .getColumnIndex("Zubehoergruppe"));

            String beschreibung = (String) row
                    .getValue(source
                            .getColumnIndex("Beschreibung"));

            KeyValueModel laenge = (KeyValueModel) row
                    .getValue(source
                            .getColumnIndex("Laenge"));

            KeyValueModel breite = (KeyValueModel) row
                    .getValue(source
                            .getColumnIndex("Breite"));

            KeyValueModel hoehe = (KeyValueModel) row
                    .getValue(source
                            .getColumnIndex("Hoehe"));

            KeyValueModel abrechnungseinheit = (KeyValueModel) row
                    .getValue(source
                            .getColumnIndex("Abrechnungseinheit"));

            BigDecimal tradePrice = (BigDecimal) row
                    .getValue(source
                            .getColumnIndex("TradePrice"));

            String privatePreis = (String) row
                    .getValue(source
                            .getColumnIndex("PricePrivate"));
            // Each price cell is read two ways: toDecimal, which also gets the trade price, gives
            // the absolute value, and parsePercent gives the percentage. Both results are stored,
            // as the "...P" and "...PP" properties.
            BigDecimal privateAbsolutPreis = toDecimal(privatePreis,
                    tradePrice);
            BigDecimal privateProzentPreis = parsePercent(privatePreis);

            String gewerblichPreis = (String) row
                    .getValue(source
                            .getColumnIndex("PriceCommercial"));
            BigDecimal gewerblichAbsolutPreis = toDecimal(gewerblichPreis,
                    tradePrice);
            BigDecimal gewerblichProzentPreis = parsePercent(gewerblichPreis);

            String handwerkerPreis = (String) row
                    .getValue(source
                            .getColumnIndex("PriceGoods"));
            BigDecimal handwerkerAbsolutPreis = toDecimal(handwerkerPreis,
                    tradePrice);
            BigDecimal handwerkerProzentPreis = parsePercent(handwerkerPreis);

            BigDecimal verpackungseinheit = (BigDecimal) row
                    .getValue(source
                            .getColumnIndex("Packungsgroesse"));

            KeyValueModel state = (KeyValueModel) row
                    .getValue(source
                            .getColumnIndex("State"));
            KeyValueModel externComment = (KeyValueModel) row
                    .getValue(source
                            .getColumnIndex("ExternComment"));

            // Required fields

            requireList.clear();

            // Starts as true and is ANDed with each check, so it stays true only if every
            // required-field check below returns true.
            boolean incompleteMainData = true;
            incompleteMainData &= requireString(intArtNr,
                    "ArtikelnummerIntern",
                    requireList);

            incompleteMainData &= requireString(artNr,
                    "Artikelnummer",
                    requireList);

            incompleteMainData &= requireString(manuf.toString(),
                    "Manufacturer",
                    requireList);

            incompleteMainData &= requireString(zgrp.toString(),
                    "Zubehoergruppe",
                    requireList);

            incompleteMainData &= requireString(beschreibung.toString(),
                    "Beschreibung",
                    requireList);

            incompleteMainData &= requireString(abrechnungseinheit.toString()
                    .toString(), "Abrechnungseinheit",
                    requireList);

            incompleteMainData &= requireNumber(verpackungseinheit,
                    "Packungsgroesse",
                    requireList);

            // all seven required fields are missing
            boolean incompletePriceData = (requireList.size() == 7);
            boolean missingRequiredDimensions;
            // The unit id picks the dimension rule: "lfm" needs a length, "qm" needs both length
            // and width, and any other unit needs no dimension.
            if ("lfm".equals(abrechnungseinheit.id))
            {
                missingRequiredDimensions = requireNumber((BigDecimal) laenge
                        .getValue(), "Laenge",
                        requireList);
            }
            else if ("qm".equals(abrechnungseinheit.id))
            {
                missingRequiredDimensions = requireNumber((BigDecimal) laenge
                        .getValue(), "Laenge",
                        requireList)
                        && requireNumber((BigDecimal) breite
                                .getValue(), "Breite",
                                requireList);
            }
            else
            {
                missingRequiredDimensions = true;
            }

            // registerKey, called with highlight false, decides whether the internal number and
            // manufacturer pair already exists in store. If it does, the row is reported with its
            // 1-based row number and nothing else is checked for it.
            if (registerKey(intArtNr, manuf.toString(), store, false) != null)
            {
                addItemNumberExists("AccessoryParquetTable.text", r + 1);
            }
            else if (incompleteMainData && missingRequiredDimensions)
            {

                // make category
                CategoryEntry newItem = new CategoryEntry(intArtNr);
                // The entry is added to the product tree before it is linked, so addItemToCategory
                // can link an identifier the tree already knows.
                productTree.addItem(newItem);
                addItemToCategory(catalogTree, newItem, zgrp);
                newItem.name = beschreibung;
                // A zero absolute price is stored as an empty string, for example 0.00 becomes "".
                // A missing percentage is also stored as "", so loadItems' resolvePrice sees
                // either an empty string or a value for each pair.
                String prcV = privateAbsolutPreis.floatValue() == 0f ? ""
                        : privateAbsolutPreis.toString();
                String prcHW = handwerkerAbsolutPreis.floatValue() == 0f ? ""
                        : handwerkerAbsolutPreis.toString();
                String prcG = gewerblichAbsolutPreis.floatValue() == 0f ? ""
                        : gewerblichAbsolutPreis.toString();
                String prcPV = privateProzentPreis == null ? ""
                        : privateProzentPreis.toString();
                String prcPHW = handwerkerProzentPreis == null ? ""
                        : handwerkerProzentPreis.toString();
                String prcPG = gewerblichProzentPreis == null ? ""
                        : gewerblichProzentPreis.toString();

                // use HTML formatting to highlight the item number
                newItem.setLabel(0, buildHtmlLabel(intArtNr, beschreibung,
                        abrechnungseinheit.toString()));
                newItem.setProperty(
                        "manufacturer",
                        manuf.toString());
                // "externID" is written only when the external number differs from the internal
                // one; loadItems falls back to the internal number in the other case.
                if (!artNr.equals(intArtNr))
                {
                    newItem.setProperty("externID", artNr);
                }
                newItem.setProperty(
                        "length",
                        laenge.toString());
                newItem.setProperty(
                        "width",
                        breite.toString());
                newItem.setProperty(
                        "height",
                        hoehe.toString());
                // The unit's id is stored and not its display text, matching how loadItems passes
                // it back as a cell id.
                newItem.setProperty(
                        "unit",
                        abrechnungseinheit.id);
                newItem.setProperty(
                        "price",
                        tradePrice.toString());
                newItem.setProperty(
                        "privateP",
                        prcV);
                newItem.setProperty(
                        "commerceP",
                        prcG);
                newItem.setProperty(
                        "goodsP",
                        prcHW);
                newItem.setProperty(
                        "privatePP",
                        prcPV);
                newItem.setProperty(
                        "commercePP",
                        prcPG);
                newItem.setProperty(
                        "goodsPP",
                        prcPHW);
                newItem.setProperty(
                        "packingUnit",
                        verpackungseinheit.toString());
                newItem.setProperty(
                        "state",
                        state.toString());
                newItem.setProperty(
                        "comment",
                        externComment.toString());
                newItem.setProperty(
                        "notEditable",
                        joinColumns(row));
            }
            else if (!incompletePriceData)
            {
                addIncompleteRow("AccessoryParquetTable.text", r + 1, source,
                        requireList);
            }
        }
        return warnings;
    }

    /**
     * Returns the indices, as Integer, of the rows whose internal number and manufacturer pair
     * registerKey answers with a non-null key against store.
     */
    @Override
    public final Vector collectItems(AssortmentTableModel source,
            HashMap store, boolean highlight)
    {
        Vector matches = new Vector();
        int rcount = source.getRowCount();
        for (int r = 0; r < rcount; r++)
        {
            TableRow row = source.getRow(r);
            KeyValueModel manuf = (KeyValueModel) row
                    .getValue(source.getColumnIndex("Manufacturer"));
            String intArtNr = (String) row
                    .getValue(source.getColumnIndex("ArtikelnummerIntern"));
            String newKey = registerKey(intArtNr, manuf.toString(), store,
                    highlight);
            if (newKey != null)
            {
                // With highlight set, the key that registerKey returns replaces the internal
                // article number shown in that row's cell.
                if (highlight)
                {
                    row.setValue(newKey,
                            source.getColumnIndex("ArtikelnummerIntern"));
                }
                matches.add(new Integer(r));
            }
        }
        return matches;
    }

    /**
     * Links the item to the category named by the group's id, or by its value when the id is null
     * or empty. The category is created only when the first link fails.
     */
    public final void addItemToCategory(CategoryTree catalogTree,
            Product2 item, KeyValueModel group)
    {
        String groupId = group.id;
        if (groupId == null || groupId.length() == 0)
        {
            groupId = (String) group.getValue();
        }
        Identifier categoryId = new Identifier(groupId);
        // create the category, if the item could not be added to it
        if (!catalogTree.link(categoryId, item.getIdentifier()))
        {
            // The new category is attached under the "Accessory" root, and the link is then tried
            // a second time. If that still fails, the failure is logged and the item stays
            // unlinked, without any error reaching the caller.
            Category2 category = new Category2(groupId);
            catalogTree.attach(new Identifier("Accessory"), category);
            category.name = group.getValue().toString();
            if (!catalogTree.link(categoryId, item.getIdentifier()))
            {
                log.severe("addItemToCategory: item " + item.getIdentifier()
                        + " was not added to category " + categoryId);
            }
            // Only categories whose id is one of profileNames get "calcQuantity" set to "true".
            if (isProfileCategory(groupId))
            {
                category.setProperty("calcQuantity", Boolean.toString(true));
            }
        }
    }

    /**
     * Plain linear search with exact, case-sensitive matching; "sockelfussleisten" would not
     * match.
     */
    private static boolean isProfileCategory(String categoryId)
    {
        for (int i = 0; i < profileNames.length; i++)
        {
            if (profileNames[i].equals(categoryId))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the Swing HTML label: the item number in bold brackets, coloured with colorHex when
     * set, then the description and the unit. For example "A1", "Leiste", "lfm" with no colour
     * gives <html><font face="Helvetica" size="3"><b><font><b>[ A1 ] </b></font>Leiste
     * [lfm]</b></font></html>.
     */
    public final String buildHtmlLabel(String itemNumber, String description,
            String unit)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html><font face=\"Helvetica\" size=\"3\"><b>");
        buffer.append("<font");
        // With colorHex null the inner font tag gets no attribute, so the number keeps the default
        // colour.
        if (colorHex != null)
        {
            buffer.append(" color=\"");
            buffer.append(colorHex);
            buffer.append("\"");
        }
        buffer.append("><b>[ ");
        buffer.append(itemNumber);
        buffer.append(" ] </b></font>");
        buffer.append(description);
        buffer.append(" [");
        buffer.append(unit);
        buffer.append("]</b></font></html>");
        return buffer.toString();
    }
}
