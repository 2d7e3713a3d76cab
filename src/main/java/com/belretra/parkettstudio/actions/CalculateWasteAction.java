/*
 * Builds one RegionRow for each floor region of the client. Each row holds the perimeter value,
 * the absolute area, the installed area summed from the region's InstallStats, and the wastage
 * ratio. The rows go into a Glazed Lists SortedList that feeds an EventTableModel;
 * TableComparatorChooser sorts it by a single clicked column. Per-column renderers add units and
 * number formatting, and the table is shown in an OkCancelDialog whose only button is labelled
 * CLOSE. With no floor regions, a message box is shown instead and nothing else happens.
 */
package com.belretra.parkettstudio.actions;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.belretra.eroom.FloorRegion;
import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

import esign.InstallStats;
import esign.OkCancelDialog;
import esign.StripedCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Shows a table with the installed area and the wastage of each floor region.
 */
public class CalculateWasteAction extends BaseAction
{
	public CalculateWasteAction()
	{
		super("BlendAction");
	}

	@Override
	public final void execute()
	{
	    final ParkettstudioClient client = ((ParkettstudioClient) B3DClient.client);

		List<FloorRegion> floorRegionList = client.getFloorRegions();

		if (floorRegionList.isEmpty())
		{
	        JOptionPane.showMessageDialog(client.frame,
	                B3DClient.getString("ParkettstudioClient.blend.canceled.message"),
	                B3DClient.getString("MESSAGE"),
	                JOptionPane.PLAIN_MESSAGE);
			return;
		}

		// percentFormat is the plain number format used for lengths and areas. unitNumberFormat is
		// the percent format, used only for the wastage column.
		final NumberFormat percentFormat = NumberFormat.getInstance();
		final NumberFormat unitNumberFormat = NumberFormat.getPercentInstance();
		final String unitQM = B3DClient.getString("Unit.qm");
		final String unitPerimeter = B3DClient.getString("WastageDialog.unit.meter");

		BasicEventList liste = new BasicEventList();

		for (FloorRegion region: floorRegionList)
		{
			RegionRow row = new RegionRow();

			row.regionName = region.getName();
			row.admeasurement = region.getAdmeasurement();
			row.areaOfParquet = region.getAreaOfParquet();

			// Math.abs keeps the divisor below non-negative whatever sign getArea returns.
			row.area = Math.abs(region.getArea());

			// Both the A and B totals of every InstallStats entry count toward installedArea,
			// which starts at 0.0.
			for (InstallStats stats: (List<InstallStats>) region.getInstalledItems())
			{
				row.installedArea += stats.getTotalA();
				row.installedArea += stats.getTotalB();
			}

			// Example: 22 m² installed on 20 m² gives 22 / 20 - 1 = 0.1, shown as 10%. Less
			// installed than the area gives a negative value, which is clamped to 0. A zero area
			// yields Infinity or NaN, and neither is caught by the < 0 check.
			row.wastagePercent = row.installedArea / row.area - 1.0;
            if (row.wastagePercent < 0)
            {
                row.wastagePercent = 0.0;
            }

			liste.add(row);
		}
		
		// A null comparator leaves rows in region order until the user picks a column to sort by.
		final SortedList sortedList = new SortedList(liste, null);

		EventTableModel resultModel = new EventTableModel(sortedList, new AdvancedTableFormat()
		{
		    public int getColumnCount()
		    {
		        // Must match the five cases in valueAt and getColumnName. Column 0 is the name and
		        // columns 1 to 4 are doubles.
		        return 5;
		    }

		    public Class getColumnClass(int column)
		    {
		        switch (column)
		        {
		        case 0: return String.class;
		        default:
		            return Double.class;
		        }
		    }

		    private Object valueAt(RegionRow row, int column)
		    {
		        Object value = null;
		        
		        switch (column)
		        {
		        // The double fields are autoboxed to Double, so they match getColumnClass and are
		        // Comparable for comparableComparator. An index outside 0 to 4 yields null.
		        case 0: value = row.regionName; break;
		        case 1: value = row.admeasurement; break;
		        case 2: value = row.area; break;
		        case 3: value = row.installedArea; break;
		        case 4: value = row.wastagePercent; break;
		        }
		        
		        return value;
		    }
		    
		    public Comparator getColumnComparator(int columnIndex)
		    {
		        // Every column uses natural ordering, which works because each column value is a
		        // String or a Double.
		        return GlazedLists.comparableComparator();
		    }

		    public String getColumnName(int column)
		    {
		        String label = null;
		        
		        switch (column)
		        {
		        case 0: label = B3DClient.getString("WastageDialog.region"); break;
		        case 1: label = B3DClient.getString("WastageDialog.perimeter"); break;
                case 2: label = B3DClient.getString("WastageDialog.installableArea"); break;
		        case 3: label = B3DClient.getString("WastageDialog.installedArea"); break;
		        case 4: label = B3DClient.getString("WastageDialog.wastagePercent"); break;
		        }
		        
		        return label;
		    }

		    public Object getColumnValue(Object baseObject, int column)
		    {
		        RegionRow row = (RegionRow) baseObject;
		        Object result = valueAt(row, column);
		        
		        return result;
		    }
		});

		JTable resultTable = new JTable(resultModel)
		{
            /**
             * Stretch the table to the viewport height when it is shorter
             */
            public boolean getScrollableTracksViewportHeight()
            {
                // Returns true only inside a JViewport that is taller than the table's preferred
                // height, so a short table is stretched and a long one scrolls.
                Component parent = getParent();
        
                if (parent instanceof JViewport)
                {
                    if (parent.getHeight() > getPreferredSize().height)
                    {
                        return true;
                    }

                    return false;
                }

                return false;
            }
		};
		resultTable.setShowGrid(false);
	    // Constructing the chooser alone attaches header-click sorting of sortedList to the table;
	    // the variable is not read afterwards.
	    TableComparatorChooser tableChooser = new TableComparatorChooser(resultTable, sortedList, TableComparatorChooser.SINGLE_COLUMN);

		// This RGB 221,238,255 colour is the first argument of each StripedCellRenderer built
		// below.
		Color white = new Color(221, 238, 255);
        TableColumnModel columnModel = resultTable.getColumnModel();

        // region
        StripedCellRenderer stripedRenderer = new StripedCellRenderer(white, null, new DefaultTableCellRenderer());
		columnModel.getColumn(0).setCellRenderer(stripedRenderer);

        // perimeter
		DefaultTableCellRenderer swdf = new DefaultTableCellRenderer()
        {
            public void setValue(Object value)
            {
                // Formats with the default-locale number format and appends the unit, e.g. 12.3456
                // becomes "12.346 " plus the metre unit in an English locale.
                super.setValue(percentFormat.format(value) + " " + unitPerimeter);
            }
        };
        swdf.setHorizontalAlignment(JLabel.TRAILING);

		stripedRenderer = new StripedCellRenderer(white, null, swdf);
		columnModel.getColumn(1).setCellRenderer(stripedRenderer);

        // m2
		DefaultTableCellRenderer unit = new DefaultTableCellRenderer()
        {
            public void setValue(Object value)
            {
                super.setValue(percentFormat.format(value) + " " + unitQM);
            }
        };
        unit.setHorizontalAlignment(JLabel.TRAILING);
        
        stripedRenderer = new StripedCellRenderer(white, null, unit);
		columnModel.getColumn(2).setCellRenderer(stripedRenderer);
		// The installed-area column shares the installable-area renderer, so both show the
		// square-metre unit.
		columnModel.getColumn(3).setCellRenderer(columnModel.getColumn(2).getCellRenderer());

        // percent
        unit = new DefaultTableCellRenderer()
        {
            public void setValue(Object value)
            {
                // The percent format scales by 100, so a wastage of 0.1 renders as "10%".
                super.setValue(unitNumberFormat.format(value));
            }
        };
        unit.setHorizontalAlignment(JLabel.TRAILING);
        
        stripedRenderer = new StripedCellRenderer(white, null, unit);
        columnModel.getColumn(4).setCellRenderer(stripedRenderer);

		OkCancelDialog dlg = new OkCancelDialog(client.frame, true)
		{
			public JTable table;
			
			public Dimension getPreferredDialogSize()
			{
				Dimension preferred = super.getPreferredDialogSize();
				
				// Keeps the width from super but fixes the height at 200 pixels.
				preferred.height = 200;

				return preferred;
			}

			{
				// Java runs this block only after the OkCancelDialog constructor has returned, so
				// table is still null while that constructor runs.
				table = resultTable;
				
				setTitle(getString("WastageDialog.title"));
			}

			/**
			 * Creates and returns the content component.
			 */
			public JComponent createContent()
			{
				JPanel panel = new JPanel(new BorderLayout());

				JScrollPane sp = new JScrollPane(table);
				panel.add(sp);
				
				return panel;
			}
			
			public JButton createCancelButton()
			{
				// Returns null in place of a cancel button; only the CLOSE-labelled button from
				// createOkButton is supplied.
				return null;
			}
			
			public JButton createOkButton()
			{
				return new JButton(getString("CLOSE"));
			}
			
		};
		
		dlg.open();
	}

	/**
	 * One table row. installedArea and wastagePercent are filled by execute's loop, and valueAt
	 * reads five of these fields by column index.
	 */
	private static class RegionRow
	{
		public String regionName;
		public double admeasurement;
        public double areaOfParquet;
		public double area;
		public double wastagePercent;
		public double installedArea;
	}
}
