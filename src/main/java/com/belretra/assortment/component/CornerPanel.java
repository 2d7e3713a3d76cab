package com.belretra.assortment.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The corner of the scroll pane of an assortment table beside the row header;
 * a click into the upper corner selects all cells of the table.
 */
public class CornerPanel extends JPanel
{
  public CornerPanel(boolean upper, final AbstractAssortmentTable table)
  {
    setBorder(BorderFactory.createEtchedBorder());
    if (upper)
    {
      addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          table.selectAll();
        }
      });
    }
  }
}
