package com.belretra.assortment.model;

import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.xml.AssortmentFile;
import com.belretra.util.MessageResources;
import com.belretra.xml.MappingConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import esign.AssortmentSource;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages import and export of an assortment as XML.
 */
public class AssortmentConverter extends BaseConverter
{

    private static Logger log = Logger
            .getLogger("com.belretra.assortment.model.AssortmentConverter");

    /**
     * A representation of the assortment template file, which can be loaded
     * into the assortment table layout.
     */
    public AssortmentFile templateFile;

    /**
     * The codeBase as a directory, which is used to resolve the template paths.
     */
    public String codeBase;

    /**
     * The directory, in which the template file is searched by its name.
     */
    public File templateDir;

    /**
     * The template path used, if the assortment names no template.
     */
    public String defaultTemplate;

    /**
     * Collects the warnings of the import, if set.
     */
    public AssortmentTableModel model;

    public AssortmentConverter(AssortmentSource source,
            MessageResources messages, Mapper mapper)
    {
        super(source, messages);
        ((MappingConverter) this).mapper = mapper;
    }

    /**
     * Matches exactly Assortment, not subclasses.
     */
    public boolean canConvert(Class type)
    {
        return type.equals(Assortment.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer,
            MarshallingContext context)
    {
        Assortment assortment = (Assortment) source;
        // "length" is the panel count, not the number of Table children written below.
        writer.addAttribute("length", String.valueOf(assortment.panels.length));
        writer.addAttribute("id", assortment.id);
        writer.addAttribute("version", assortment.definitionVersion);
        // Template, texture flags, brand and currency are written only when the export filter
        // includes features or textures.
        if (assortment.exportFilter.includeFeatures()
                || assortment.exportFilter.includeTextures())
        {
            String templatePath = assortment.getTemplatePath();
            if (templatePath != null)
            {
                writer.addAttribute("template", templatePath);
            }
            writer.addAttribute("bindTextures", Boolean
                    .toString(assortment.bindTextures));
            writer.addAttribute("withTextures", Boolean
                    .toString(assortment.withTextures));
            if (assortment.brand != null && assortment.brand.length() > 0)
            {
                writer.addAttribute("brand", assortment.brand);
            }
            writer.addAttribute("currency", assortment.currency);
        }
        // All attributes must be written before this point, because the first child node closes
        // the element's start tag. Each table in getTables order becomes one child.
        AbstractAssortmentTable[] tables = assortment.getTables();
        for (int i = 0; i < tables.length; i++)
        {
            // writing the table model results in a <Table> child
            AssortmentTableModel model = tables[i].getAssortmentModel();
            writeNode(model, writer, context);
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader,
            UnmarshallingContext context)
    {
        Assortment assortment;
        // Imports into an assortment already current in the context. Otherwise a new assortment
        // with zero panels is used, and every Table child then fails the lookup and only produces
        // a TableNotFound warning.
        Object top = context.currentObject();
        // define the resulting object and possibly update an existing one
        if (top != null && (top instanceof Assortment))
        {
            // go on with the current assortment
            assortment = (Assortment) top;
            String assortmentId = reader.getAttribute("id");
            String version = reader.getAttribute("version");
            // A missing version counts as "1.0" so that compareVersion does not treat it as newer.
            if (version == null || version.length() == 0)
            {
                version = "1.0";
            }
            boolean checkVersion = false;
            // assortment.id must be non-null. A missing id attribute lands in the invalid-ID
            // branch.
            if (assortment.id.equals(assortmentId))
            {
                // check the version number
                switch (assortment.compareVersion(version))
                {
                    // The version number is the same:
                    case 0:
                        checkVersion = true;
                        break;
                    case -1:
                        String warning = "AssortmentParser.warning.assortmentVersionTooOld";
                        if (model != null)
                        {
                            model.addWarning(reader
                                    .getNodeName()
                                    + ": " + messages.getMessage(warning, version));
                        }
                        log.warning(warning);
                        break;
                    default:
                        warning = "AssortmentParser.warning.assortmentVersionTooNew";
                        if (model != null)
                        {
                            model.addWarning(reader
                                    .getNodeName()
                                    + ": " + messages.getMessage(warning, version));
                        }
                        log.warning(warning);
                        break;
                }
            }
            else
            {
                String warning = "AssortmentParser.warning.invalidAssortmentID";
                if (model != null)
                {
                    model.addWarning(reader
                            .getNodeName()
                            + ": " + messages.getMessage(warning, assortmentId));
                }
                log.warning(warning);
            }
            // On an ID mismatch or a newer major version, the existing assortment is returned
            // unchanged. Flags, brand, currency and tables are not read.
            if (!checkVersion)
            {
                return assortment;
            }
            // possibly load the associated assortment template
            if (templateFile != null)
            {
                // Only looked up when a template loader is set. A missing attribute falls back to
                // defaultTemplate.
                String templatePath = reader.getAttribute("template");
                if (templatePath == null)
                {
                    templatePath = defaultTemplate;
                }
                if (templatePath != null)
                {
                    loadTemplate(reader, assortment, templatePath);
                }
            }
        }
        else
        {
            assortment = new Assortment(0);
        }

        // retrieve the bindTextures flag
        String modeStr = reader.getAttribute("bindTextures");
        if (modeStr != null)
        {
            assortment.bindTextures = Boolean.parseBoolean(modeStr);
        }

        // retrieve the withTextures flag
        modeStr = reader.getAttribute("withTextures");
        if (modeStr != null)
        {
            assortment.withTextures = Boolean.parseBoolean(modeStr);
        }

        reader.getAttribute("version");

        // retrieve the assortment brand and currency
        String brand = reader.getAttribute("brand");
        if (brand != null)
        {
            assortment.brand = brand;
        }
        // Set before the tables are read, which triggers one redisplay of every panel.
        String currency = reader.getAttribute("currency");
        if (currency != null)
        {
            assortment.setCurrency(currency);
        }

        // push the assortment on the context stack while reading its tables
        pushStack(context, assortment);

        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            // Every child is read, but results that are neither a table model nor from a Table
            // node are discarded.
            Object element = readNode(reader, context, null);
            if (!(element instanceof AssortmentTableModel)
                    && !nodeName.equals("Table"))
            {
                reader.moveUp();
                continue;
            }
            AssortmentTableModel tm = (AssortmentTableModel) element;
            // A Table node whose read yields null reaches this point and is skipped.
            if (tm != null)
            {
                String tableId = tm.tableId;
                AbstractAssortmentTable table = assortment.getTable(tableId);
                if (table == null)
                {
                    String warning = "Assortment.warning.TableNotFound";
                    // Without message resources, the warning stays the bare key.
                    if (messages != null)
                    {
                        warning = messages.getMessage(warning, tableId,
                                nodeName);
                    }
                    if (model != null)
                    {
                        model.addWarning(nodeName + ": " + warning);
                    }
                    log.warning(warning);
                }
                // The table model parsed is set into the assortment table.
                else if (tm != table.getAssortmentModel())
                {
                    table.setAssortmentModel(tm);
                }
            }
            reader.moveUp();
        }

        // restore the context stack
        popStack(context);
        return assortment;
    }

    /**
     * Loads an AssortmentTable template file after testing possible paths.
     * First, it tries to find a file which is relative to codeBase. Second, it
     * strips the directory of the template path and looks for a file with the
     * same filename inside of the templateDir directory. If no file is found,
     * a warning is printed.
     */
    public final void loadTemplate(HierarchicalStreamReader reader,
            Assortment assortment, String templatePath)
    {
        // The local variable shadows the field. this.templateFile is the loader, while this File
        // is the resolved path.
        File templateFile = null;
        File candidate;
        if (codeBase != null)
        {
            // Lookup,if a relative path is defined. The fragment relative to
            // the document codeBase is used then.
            candidate = new File(codeBase, templatePath);
            // The codeBase candidate is used only if it exists. Otherwise the fallback below
            // applies.
            if (candidate.exists())
            {
                templateFile = candidate;
            }
        }
        if (templateFile == null)
        {
            candidate = new File(templatePath);
            // use the candidate's filename, but ignore its original directory
            candidate = new File(templateDir, candidate.getName());
            templateFile = candidate;
        }

        // On a missing file or a directory, only a warning is issued and assortment.templateFile
        // keeps its previous value.
        if (!templateFile.exists() || !templateFile.isFile())
        {
            String warning = "EmaParser.warning.assortmentTemplateFileNotFound";
            if (model != null)
            {
                model.addWarning(reader.getNodeName() + ": " + messages.getMessage(
                        warning, templateFile));
            }
            log.warning(warning);
            return;
        }
        try
        {
            this.templateFile.load(templateFile.toString());
            // Assigned only after the load succeeds, so a failed load never records the path.
            assortment.templateFile = templateFile;
        }
        catch (Exception e)
        {
            String warning = e.getLocalizedMessage();
            if (warning == null)
            {
                warning = e.getMessage();
            }
            if (model != null)
            {
                model.addWarning(reader.getNodeName() + ": " + warning);
            }
            log.log(Level.WARNING, "", e);
        }
    }
}
