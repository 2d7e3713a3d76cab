/*
 * Base panel for one wizard step: a white header with a bold title, description text and an
 * optional icon sits above a padded body supplied by the subclass. The constructor runs setup and
 * then buildLayout, so the title, text, icon and height must be in place when setup returns.
 * setContent only updates the fields and does not rebuild a header that is already shown.
 */
package esign;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.FontUIResource;

/**
 * Abstract page for wizard panel.
 */
public abstract class WizardPage extends ModelPanel {
	
    public String title = "Todo";

    public String text = "Change text";

    public ImageIcon icon = null;

    public int height = 80;

    /**
     * setup runs during WizardPage construction, before any field initializers of the subclass, so
     * setup cannot rely on values those initializers assign.
     */
    public WizardPage() {
        setup();
        buildLayout();
    }

    public final void setContent(String title, String text, ImageIcon icon, int height) {
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.height = height;
    }

    /**
     * setup content
     */
    public abstract void setup();

    public final void buildLayout() {
        setLayout(new java.awt.BorderLayout());

        JComponent header = createHeader(title, text, icon, height);
        JComponent body = createBody();

        // Insets of 10 above and below and 30 left and right keep the body away from the header
        // and the panel edges.
        body.setBorder(new EmptyBorder(10, 30, 10, 30));

        add(header, BorderLayout.NORTH);
        add(body, BorderLayout.CENTER);
    }

    /**
     * create custom body.
     */
    public abstract JComponent createBody();

    public final JComponent createHeader(String title, String text, ImageIcon icon, int height) {
        JComponent header = createHeaderRow(title, text, icon, height, false);
        header.setOpaque(true);
        header.setBackground(Color.white);
        return header;
    }

    private JComponent createHeaderRow(String title, String text, ImageIcon icon, int height, boolean reverse) {
        JComponent titleArea = createTitleArea(title, text, icon, height);
        titleArea.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 6));
        titleArea.setMinimumSize(new Dimension(300, height));

        final JSeparator separator = new JSeparator();
        if( reverse)
            separator.setBackground( new Color( 220, 220, 220));

        JPanel header = new JPanel(new BorderLayout());
        header.add(titleArea, BorderLayout.CENTER);
        header.add(separator, BorderLayout.SOUTH);
        header.setOpaque(false);
        return header;
    }

    private static JComponent createTitleArea(String title, String text, ImageIcon icon, int height) {
        JPanel internal = new JPanel(new GridBagLayout());
        internal.setOpaque(false);

        JLabel titleLabel = new JLabel(title);
        titleLabel.setForeground( Color.black);
        Font titleFont = titleLabel.getFont();
        // Any style other than plain bold, including bold italic, is replaced by a bold-only form
        // of the current font.
        if (titleFont.getStyle() != Font.BOLD) {
            FontUIResource bold = new FontUIResource(titleFont.deriveFont(Font.BOLD));
            titleLabel.setFont(bold);
        }

        // A read-only JTextArea with label colours and font shows the description, so line breaks
        // in the text stay visible.
        JTextArea textLabel = new JTextArea(text);
        textLabel.setEditable(false);
        textLabel.setForeground((Color) UIManager.get("Label.foreground"));
        textLabel.setFont((Font) UIManager.get("Label.font"));

        JLabel imgLabel;
        if (icon == null)
            imgLabel = new JLabel("");

        else {
            final Image image = icon.getImage();
            final int width = image.getWidth(internal);
            final int heightx = image.getHeight(internal);
            // Small icons are doubled: a 16 by 16 image is scaled to 32 by 32, while an image 48
            // pixels wide is used as given.
            if (width <= 20) {
                Image paintImage = image.getScaledInstance(2*width, 2*heightx, 0);
                icon = new ImageIcon(paintImage);
            }
            imgLabel = new JLabel(icon);
        }

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // REMAINDER puts each of the three components on its own row. The glue added last gets
        // weighty 1 and takes up the spare height, which keeps the title and text at the top.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(10, 4, 0, 0);
        internal.add(titleLabel, gbc);
        // The description is indented 20 pixels, against 4 for the title.
        gbc.insets = new Insets(2, 20, 0, 0);
        internal.add(textLabel, gbc);
        gbc.weighty = 1;
        gbc.insets = new Insets(0, 0, 12, 0);
        internal.add(Box.createGlue(), gbc);

        JPanel titlePanel = new JPanel(new BorderLayout(6, 0));
        titlePanel.add(internal, BorderLayout.CENTER);
        titlePanel.add(imgLabel, BorderLayout.EAST);
        // The height passed to setContent becomes the minimum header height, with a fixed minimum
        // width of 300.
        titlePanel.setMinimumSize(new Dimension(300, height));
        titlePanel.setOpaque(false);

        return titlePanel;
    }
}
