package com.belretra.license;

import com.belretra.util.ApplicationConfig;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;

/**
 * The distributor data of the registration: the distributors named in the settings
 * <code>Distributor.&lt;n&gt;.name</code> with their address lines <code>Distributor.&lt;n&gt;.info</code>
 * (lines separated by <code>|</code>).
 */
public class AdditionalDataDialog extends JDialog
{
    public JComboBox distributorBox;
    public JTextArea distributorInfo;

    public AdditionalDataDialog(Dialog owner, String title)
    {
        super(owner, title);
    }

    /**
     * Fills <code>distributorBox</code> with the distributors and shows the data of the selected one in
     * <code>distributorInfo</code>.
     */
    public void fillDistributorData()
    {
        for (int i = 0; ApplicationConfig.getProperty("Distributor." + i + ".name") != null; i++)
            distributorBox.addItem(ApplicationConfig.getProperty("Distributor." + i + ".name"));
        distributorBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showInfo(distributorBox.getSelectedIndex());
            }
        });
        showInfo(distributorBox.getSelectedIndex());
    }

    private void showInfo(int index)
    {
        String info = index < 0 ? null : ApplicationConfig.getProperty("Distributor." + index + ".info");
        distributorInfo.setText(info == null ? "" : info.replace("|", getSeparator()));
    }

    public String getSeparator()
    {
        return ", ";
    }
}
