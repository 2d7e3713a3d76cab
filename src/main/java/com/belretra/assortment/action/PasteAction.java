/*
 * Pastes tab-separated clipboard text into the focused table's selection. getClipboardText reads
 * the text and ends it with a newline, measureText derives the block size from it, and parseGrid
 * splits it into a trimmed grid. applyValues then runs twice: first to check that every value
 * parses for its column, then inside one undo compound edit to write the values. When the
 * selection spans more than one cell, the block is tiled over it.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.util.Log;

import esign.UndoHistory;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class PasteAction extends AbstractMenuAction
{

    public PasteAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        AbstractAssortmentTable table = app.focusedTable;
        if(table != null)
            pasteInto(table);
    }

    /**
     * The action stays enabled only while a table has focus and the clipboard yields non-empty
     * text.
     */
    public void updateEnabled()
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        AbstractAssortmentTable table = app.focusedTable;
        String pastedText = getClipboardText();
        boolean enable = table != null && pastedText.length() > 0;
        if(enable != isEnabled())
            setEnabled(enable);
    }

    private void pasteInto(AbstractAssortmentTable table)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        String pastedText = getClipboardText();
        Dimension size = measureText(pastedText);
        // Empty or unreadable clipboard text measures 0 x 0 and is ignored silently.
        if(size.width == 0 || size.height == 0)
            return;
        // The bounds' width and height are spans minus one, so 0 means a single column or row. For
        // example, a 2x2 block fits a selection with width 3, because (3+1) % 2 == 0.
        Rectangle selectionBounds = table.selectionBounds;
        // a selection must be empty or cover whole multiples of the pasted block
        if((selectionBounds.width > 0 || selectionBounds.height > 0) && (selectionBounds.width < size.width - 1 || selectionBounds.height < size.height - 1 || selectionBounds.height + 1 > size.height && (selectionBounds.height + 1) % size.height != 0 || selectionBounds.width + 1 > size.width && (selectionBounds.width + 1) % size.width != 0))
        {
            JOptionPane.showMessageDialog(app.frame, Utilities.getString(getId() + ".warning.HasWrongSize"), Utilities.getString("WARNING"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        String values[][] = parseGrid(pastedText, size);
        // If any value fails to parse, nothing is written. Only once every value passes does the
        // write pass run, between beginEdit and endEdit, so a single undo reverts the whole paste.
        if(!applyValues(values, selectionBounds, table, true))
        {
            JOptionPane.showMessageDialog(app.frame, Utilities.getString(getId() + ".warning.HasWrongType"), Utilities.getString("WARNING"), JOptionPane.WARNING_MESSAGE);
            return;
        } else
        {
            UndoHistory undoManager = app.undoManager;
            undoManager.beginEdit();
            applyValues(values, selectionBounds, table, false);
            undoManager.endEdit(Utilities.getString(getId() + ".undo.text"));
            return;
        }
    }

    /**
     * With checkOnly true, this returns false at the first value its column parser rejects, after
     * logging the column name and the value, and writes nothing. With checkOnly false, it writes
     * every cell and always returns true.
     */
    public static boolean applyValues(String values[][], Rectangle bounds, AbstractAssortmentTable table, boolean checkOnly)
    {
        int valuesRowCount = values.length;
        int valuesColCount = values[0].length;
        // Loop extents cover the larger of the selection and the pasted block.
        int rowCount = Math.max(bounds.height + 1, valuesRowCount);
        int colCount = Math.max(bounds.width + 1, valuesColCount);
        for(int x = 0; x < colCount; x++)
        {
            // Pasted columns wrap. A 2-wide block over a 4-column selection uses source columns 0,
            // 1, 0, 1.
            int col = x;
            if(x + 1 > valuesColCount)
                col = x % valuesColCount;
            int tableCol = x + bounds.x;
            // Columns beyond the table's last column are dropped rather than failing.
            if(tableCol >= table.getColumnCount())
                break;
            // The view column is converted to its model index, so parsers follow the column's
            // model definition even when the view columns are reordered.
            AssortmentTableColumn columnDef = table.getAssortmentModel().getTableColumn(table.convertColumnIndexToModel(tableCol));
            for(int y = 0; y < rowCount; y++)
            {
                int row = y;
                if(y + 1 > y)
                    row = y % valuesRowCount;
                int tableRow = y + bounds.y;
                if(checkOnly)
                {
                    if(!columnDef.parser.canParse(values[row][col]))
                    {
                        Log.log(columnDef.name);
                        Log.log("'" + values[row][col] + "'check failed: " + y + ", " + x);
                        return false;
                    }
                    continue;
                }
                try
                {
                    // Non-editable cells are skipped. A parse or set failure on one cell is logged
                    // and does not stop the other cells.
                    if(table.isCellEditable(tableRow, tableCol))
                        table.setValueAt(columnDef.parser.parse(values[row][col]), tableRow, tableCol);
                }
                catch(Exception e)
                {
                    Log.d(e);
                }
            }

        }

        return true;
    }

    /**
     * Each cell of the size.height by size.width grid starts as "", so short lines leave trailing
     * cells empty.
     */
    public static String[][] parseGrid(String pastedText, Dimension size)
    {
        String values[][] = new String[size.height][size.width];
        for(int i = 0; i < size.height; i++)
            java.util.Arrays.fill(values[i], "");
        // StringTokenizer drops empty tokens. A leading space and "\t \t" for every "\t\t" keep
        // empty cells in place, and trimming turns them back into "". The replace loop repeats
        // because runs of three or more tabs need more than one pass.
        if(pastedText.startsWith("\t"))
            pastedText = " " + pastedText;
        for(; pastedText.indexOf("\t\t") != -1; pastedText = com.belretra.util.Utilities.replace(pastedText, "\t\t", "\t \t"));
        int y = 0;
        for(StringTokenizer tokenizer = new StringTokenizer(pastedText, "\n"); tokenizer.hasMoreTokens();)
        {
            String row = tokenizer.nextToken();
            if(!row.endsWith("\t"))
                row = row + "\t";
            int x = 0;
            for(StringTokenizer cols = new StringTokenizer(row, "\t"); cols.hasMoreTokens();)
            {
                String value = cols.nextToken();
                // Cells past the first line's width are discarded.
                if(x < values[y].length)
                    values[y][x] = value.trim();
                x++;
            }

            y++;
        }

        return values;
    }

    /**
     * Returns "" when the clipboard has no string content or cannot be read.
     */
    public static String getClipboardText()
    {
        String pasted = "";
        try
        {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable texts = cb.getContents(null);
            pasted = (String)texts.getTransferData(DataFlavor.stringFlavor);
        }
        catch(UnsupportedFlavorException unsupportedFlavorException) { }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // The appended newline lets measureText count a last line that has no line break.
        if(pasted.length() > 0 && !pasted.endsWith("\n"))
            pasted = pasted + "\n";
        return pasted;
    }

    // width is the cell count of the first line, height the number of lines
    public static Dimension measureText(String text)
    {
        // For "a\tb\nc\td\n", the first line's tab and newline give w = 2, and the two newlines
        // give h = 2.
        int w = 0;
        int h = 0;
        for(int x2 = 0; x2 < text.length(); x2++)
        {
            char chr = text.charAt(x2);
            if(h == 0 && chr == '\t')
                w++;
            if(chr == '\n')
            {
                if(h == 0)
                    w++;
                h++;
            }
        }

        return new Dimension(w, h);
    }
}
