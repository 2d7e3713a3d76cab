package com.belretra.assortment.model;

import com.belretra.assortment.AssortmentConstants;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.component.IAssortmentPanel;
import com.belretra.util.Utilities;

import java.io.File;
import java.util.Currency;
import java.util.Locale;

/**
 * This class encapsulates all data which is mapped to and from an xmla file.
 */
public class Assortment implements AssortmentConstants
{

    /**
     * Array with all panels.
     */
    public IAssortmentPanel[] panels;

    /**
     * The file used to persist this assortment.
     */
    public File file;

    /**
     * The file with the template document for this assortment.
     */
    public File templateFile;

    /**
     * The ID of the assortment.
     */
    public String id;

    /**
     * The version of the assortment's definition file.
     */
    public String definitionVersion;

    /**
     * The bindTextures flag of the assortment.
     */
    public boolean bindTextures;

    /**
     * The withTextures flag of the assortment.
     */
    public boolean withTextures;

    /**
     * The brand of the assortment.
     */
    public String brand;

    /**
     * The ISO 4217 currency code, like EUR for euro.
     */
    public String currency;

    /**
     * The Datanorm supplier code (attribute <code>supplierCode</code> of the assortment configuration).
     */
    public String supplierCode;

    public AssortmentExportFilter exportFilter;

    /**
     * tableCount fixes the panel array length for the object's lifetime. Slots start null, and
     * every accessor below skips null slots.
     */
    public Assortment(int tableCount)
    {
        // initialize
        file = null;
        templateFile = null;
        id = null;
        definitionVersion = null;
        brand = null;
        bindTextures = true;
        withTextures = true;
        panels = new IAssortmentPanel[tableCount];

        exportFilter = new AssortmentExportFilter();

        // Fallback for a default locale without a country. Currency.getInstance throws
        // IllegalArgumentException in that case, and the catch keeps "EUR".
        String defaultCurrency = "EUR";
        try
        {
            // try to retrieve the locale's currency
            defaultCurrency = Currency.getInstance(Locale.getDefault())
                    .getCurrencyCode();
        }
        catch (IllegalArgumentException iae)
        {
            // thrown, if the locale does not have a country
            // --> no currency -> fallback
        }
        currency = defaultCurrency;
    }

    /**
     * Sets the version of the assortment's definition file.
     *
     * @param value
     *            The version, which must not be empty.
     */
    public final void setDefinitionVersion(String value)
    {
        if (value == null || value.length() == 0)
        {
            throw new IllegalArgumentException(
                    "definitionVersion must not be empty!");
        }
        definitionVersion = value;
    }

    /**
     * @return <code>1</code> if <code>version</code> is empty or its major
     *         version is newer than the one of this assortment, and
     *         <code>0</code> otherwise.
     */
    public final int compareVersion(String value)
    {
        // Only 0 or 1 is ever returned. An empty argument counts as newer.
        if (value == null || value.length() == 0)
        {
            return 1;
        }
        // Defaults cover missing parts. "2.5.1" gives major 2, minor 5, and the third part is
        // ignored. ".3" keeps major 1, "2." keeps minor 0. A non-numeric part throws
        // NumberFormatException.
        int oldMajor = 1, oldMinor = 0, newMajor = 1, newMinor = 0;
        int sepPos;
        if ((sepPos = value.indexOf('.')) < 0)
        {
            sepPos = value.length();
        }
        // read major version and minor version from attribute value
        if (sepPos > 0)
        {
            oldMajor = Integer.parseInt(value.substring(0, sepPos));
        }
        if (sepPos + 1 < value.length())
        {
            int end = value.indexOf('.', sepPos + 1);
            oldMinor = Integer.parseInt(value.substring(sepPos + 1, end < 0 ? value.length() : end));
        }

        // definitionVersion must be set before this call. The field starts null, so a
        // NullPointerException is thrown here until setDefinitionVersion has run.
        if ((sepPos = definitionVersion.indexOf('.')) < 0)
        {
            sepPos = definitionVersion.length();
        }
        // read major version and minor version from the element's value
        if (sepPos > 0)
        {
            newMajor = Integer
                    .parseInt(definitionVersion.substring(0, sepPos));
        }
        if (sepPos + 1 < definitionVersion.length())
        {
            int end = definitionVersion.indexOf('.', sepPos + 1);
            newMinor = Integer
                    .parseInt(definitionVersion.substring(sepPos + 1, end < 0 ? definitionVersion.length() : end));
        }

        // compare major version number, minor versions are ignored
        if (oldMajor > newMajor)
        {
            return 1;
        }
        return 0;
    }

    /**
     * Change the assortment panel at a specific index.
     *
     * @param panel
     *            The new panel component, or <b>null</b>.
     * @param index
     *            The index position in the panels array. It must not be
     *            negative and must be smaller than the panel count.
     * @see Assortment#getTable
     */
    public final void setPanel(IAssortmentPanel panel, int index)
    {
        // The index is not checked, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        panels[index] = panel;
    }

    /**
     * This implementation returns all existing table components, even if they
     * are inside tabs of a tabbed container panel.
     *
     * @return all active assortment table components, including subtabs.
     */
    public final AbstractAssortmentTable[] getTables()
    {
        // The size is counted first, then the tables are copied in panel order. getTables is
        // called twice per panel, so a panel must return the same number of tables both times or
        // the arraycopy fails or leaves trailing nulls.
        int size = 0;
        for (int i = 0; i < panels.length; i++)
        {
            size += panels[i] != null ? panels[i].getTables().length : 0;
        }
        int j = 0;
        AbstractAssortmentTable[] tables = new AbstractAssortmentTable[size];
        for (int i = 0; i < panels.length; i++)
        {
            AbstractAssortmentTable[] panelTables = panels[i] != null ? panels[i]
                    .getTables() : new AbstractAssortmentTable[0];
            System.arraycopy(panelTables, 0, tables, j, panelTables.length);
            j += panelTables.length;
        }
        return tables;
    }

    /**
     * If an assortment table is displayed directly or has a subtab, search for
     * the panel with a specific table identifier.
     *
     * @param tableId
     *            The table identifier.
     * @return <b>null</b>, if no table with the given identifier was found.
     * @see com.belretra.assortment.component.AbstractAssortmentTable#getTableId
     */
    public final AbstractAssortmentTable getTable(String tableId)
    {
        AbstractAssortmentTable table = null;
        // Stops at the first non-null match, so the earliest panel wins when table IDs repeat.
        for (int i = 0; i < panels.length && table == null; i++)
        {
            table = panels[i] != null ? panels[i].getTable(tableId) : null;
        }
        return table;
    }

    /**
     * Cancels editing in all panels.
     */
    public final void cancelEditing()
    {
        for (int i = 0; i < panels.length; i++)
        {
            if (panels[i] != null) panels[i].cancelEditing();
        }
    }

    /**
     * @return A relative path for the template document, or <b>null</b>, if no
     *         template is defined.
     */
    public final String getTemplatePath()
    {
        String fileName = null;
        if (templateFile != null && !templateFile.getName().equals(""))
        {
            // if no assortment or absolute template path is defined, the
            // template path simply equals the file name
            fileName = templateFile.getName();
            // For a relative template file, or with no assortment file, any directory part is
            // dropped and only the name is returned.
            if (file != null && templateFile.isAbsolute())
            {
                // get the path relative to the assortment file
                String subdir = Utilities.getSubpath(file.getParentFile(),
                        templateFile.getParentFile());
                if (subdir != null)
                {
                    // An empty subpath means both files share a directory, so the bare name is
                    // used.
                    if (!subdir.equals(""))
                    {
                        fileName = subdir + File.separator
                                + templateFile.getName();
                    }
                    else
                    {
                        fileName = templateFile.getName();
                    }
                }
                else
                {
                    // no intersection
                    fileName = templateFile.getName();
                }
            }
        }
        return fileName;
    }

    /**
     * The code is stored without validation. Every non-null panel is redisplayed with this
     * assortment so it picks up the new currency.
     */
    public final void setCurrency(String currency)
    {
        this.currency = currency;
        final IAssortmentPanel[] panels = this.panels;
        for (int i = 0; i < panels.length; i++)
        {
            // notify the panels of the changed assortment
            if (panels[i] != null) panels[i].display(this);
        }
    }
}
