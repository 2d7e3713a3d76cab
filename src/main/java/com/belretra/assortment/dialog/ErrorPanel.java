package com.belretra.assortment.dialog;

import com.belretra.assortment.Utilities;

import esign.AwtUtilities;
import esign.MessageLog;
import esign.MessageTable;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Dialog mit einer übersichtlichen Fehlerliste für den Benutzer.
 */
public class ErrorPanel extends JDialog implements ActionListener {

    private int maxErrors = 250;

    /**
     * Konstruktor.
     * @param owner   Der JDialog-Eigentümer.
     * @param errors  Ein Vector von Fehlern.
     * @param header  Ein kurzer Header zur Beschreibung der Fehler.
     */
    public ErrorPanel(JDialog owner, Vector errors, String header) {
        super(owner, false);
        layoutErrors(null, errors, header);
    }

    /**
     * Konstruktor.
     * @param owner   Der JFrame-Eigentümer.
     * @param errors  Ein Vector von Fehlern.
     * @param header  Ein kurzer Header zur Beschreibung der Fehler.
     */
    public ErrorPanel(Frame owner, Vector errors, String header) {
        super(owner, false);
        layoutErrors(null, errors, header);
    }

    /**
     * Konstruktor.
     * @param owner   Der JFrame-Eigentümer.
     * @param errors  Die Nachrichten.
     * @param header  Ein kurzer Header zur Beschreibung der Fehler.
     */
    public ErrorPanel(Frame owner, MessageLog errors, String header) {
        super(owner, false);
        layoutErrors(errors, null, header);
    }

    /**
     * Übernimmt das Layout des Dialogs.
     * @param messageLog  Die Nachrichten.
     * @param errorVector  Der Fehlervektor.
     * @param header   Die Überschrift der Fehlerliste.
     */
    public final void layoutErrors(MessageLog messageLog, Vector errorVector, String header) {
        setTitle(Utilities.getString("WARNING"));

        if (messageLog == null) {
            ArrayList messages = new ArrayList(errorVector.size());
            messageLog = new MessageLog(messages);
            for (int i = 0; i < errorVector.size() && i < maxErrors; i++) {
                messageLog.addMessage((String) errorVector.get(i));
            }
            if (errorVector.size() > maxErrors) {
                String moreErrors = MessageFormat.format(
                    Utilities.getString("ErrorPanel.moreErrorsOccurs"),
                    String.valueOf(errorVector.size() - maxErrors));
                messageLog.addMessage(moreErrors);
            }
        }

        JPanel contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets.top = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;

        if (header != null && header.length() > 0) {
            JLabel warning = new JLabel(header);
            contentPanel.add(warning, gbc);
        }

        Vector messageVector = new Vector(messageLog.messages);
        MessageTable msgTable = new MessageTable(messageVector);
        msgTable.packColumns();
        JTable table = msgTable.table;
        JScrollPane errorScroll = new JScrollPane(table);

        Dimension scrollSize = table.getPreferredSize();
        scrollSize.width += 20;
        scrollSize.height +=
            errorScroll.getHorizontalScrollBar().getPreferredSize().getHeight();
        scrollSize.height +=
            table.getTableHeader().getPreferredSize().getHeight();
        table.setPreferredScrollableViewportSize(scrollSize);
        errorScroll.getViewport().setBackground(table.getBackground());
        Dimension prefSize = errorScroll.getPreferredSize();
        prefSize.width = 500;
        if (prefSize.height > 500) {
            prefSize.height = 500;
        }
        errorScroll.setPreferredSize(prefSize);

        gbc.gridy++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        contentPanel.add(errorScroll, gbc);

        gbc.gridy++;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;

        JButton button = new JButton(Utilities.getString("CLOSE"));
        button.addActionListener(this);

        contentPanel.add(button, gbc);

        getContentPane().add(contentPanel);

        pack();

        AwtUtilities.centerOnParent(this);
        setVisible(true);
    }

    /**
     * Schließt das Fenster.
     * @param event Das ActionEvent.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        dispose();
    }

}
