/*
 * Shows the About dialog and lets the user mail the application's log files. `execute` first
 * creates a titled dialog whose `buildContent` adds a log-mail button on the west side. It then
 * builds a content panel painted with the cropped splash image and uses a form builder to place a
 * web link, product and licence text, and distributor controls on it. The panel is assigned to the
 * dialog before `finishLayout` and `open` are called. The mail button first tries the desktop mail
 * client. If that throws, it writes a temporary text file holding the message and log contents and
 * opens that file instead.
 */
package com.belretra.generic_client.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.license.AdditionalDataDialog;
import com.belretra.license.LicenseManager;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.Utilities;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esign.TitledDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.Message;

public class AboutAction extends BaseAction
{
    /**
     * Shared by the anonymous listeners and the static helpers, which log failures as warnings
     * instead of showing them to the user.
     */
    static Logger log = Logger.getLogger(AboutAction.class.getName());

    public AboutAction()
    {
        // The key "AboutAction" drives the base constructor, which reads the menu text from
        // "AboutAction.text" and the other values from the client resources.
        super("AboutAction");
    }

    @Override
    public final void execute()
    {
        // Anonymous dialog subclass: it takes the panel built by the superclass and adds a
        // bordered button bar on its WEST side. The panel is returned so the dialog keeps its
        // standard content.
        TitledDialog dialog = new TitledDialog(B3DClient.client.frame, B3DClient.getString("AboutDialog.title"))
        {
            @Override
            public final JComponent buildContent()
            {
                JComponent panel = super.buildContent();

                // One row with two columns and 5px gaps; only one button is added, so the second
                // cell stays empty.
                JPanel buttonBarPanel = new JPanel(new GridLayout(1, 2, 5, 5));
                buttonBarPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

                JButton button = createActionButton(AboutAction.this, new AbstractAction(B3DClient.getString("About.sendLogFiles"))
                    {
                        @Override
                        public final void actionPerformed(ActionEvent ae)
                        {
                            // The mail has one fixed recipient and a two-line body of product
                            // title and version. It is built before the attachments because the
                            // fallback file writer reads all of these back from the message.
                            Message message = new Message();
                            message.setToAddrs(Collections.singletonList("support@company.example"));
                            message.setSubject("Log Files");

                            StringBuffer mailBody = new StringBuffer();
                            mailBody.append("Application Name: ");
                            mailBody.append(LicenseManager.getProductTitle(ApplicationConfig.instance));
                            // Body lines end with the platform separator, unlike the About text
                            // further down, which uses '\n'.
                            String lineSep = System.getProperty("line.separator");
                            mailBody.append(lineSep);
                            mailBody.append("Application Version: ");
                            mailBody.append(ApplicationConfig.getProperty("VERSION"));
                            mailBody.append(lineSep);
                            message.setBody(mailBody.toString());

                            String logFolder = Log.getLogFolder();
                            File logFileDir = new File(logFolder);

                            String prefix = Log.getLogPrefix();

                            // Raw list of absolute path strings; `writeMailFile` casts each
                            // element back to String, so nothing else may be added.
                            ArrayList attachments = new ArrayList();

                            File[] files = logFileDir.listFiles();
                            // `listFiles` returns null when the log folder does not exist or
                            // cannot be read; the mail then goes out with no attachments.
                            if (files != null)
                            {
                                for (int i = 0; i < files.length; i++)
                                {
                                    File file = files[i];
                                    String fileName = file.getName();
                                    // A file is attached only when all three checks pass. With a
                                    // prefix "app": a file "app1.log" is taken, "app1.lck" is not,
                                    // and a directory named "app.log" is not.
                                    if (fileName.startsWith(prefix) && (fileName.endsWith(".txt") || fileName.endsWith(".log")) && file.isFile())
                                    {
                                        attachments.add(files[i].getAbsolutePath());
                                    }
                                }
                            }

                            try
                            {
                                // If setting the attachments fails, it is only logged, and the
                                // mail is still attempted without them.
                                message.setAttachments(attachments);
                            }
                            catch (IOException ex)
                            {
                                log.log(Level.WARNING, "Can't set attachments", ex);
                            }

                            try
                            {
                                // Any exception from the mail client launch, not only IOException,
                                // triggers the file fallback below.
                                Desktop.mail(message);
                            }
                            catch (Exception ex)
                            {
                                log.log(Level.WARNING, "Can't mail", ex);
                                try
                                {
                                    // The fallback reuses the same message and path list. The temp
                                    // file is opened with the system's default handler, and if
                                    // that fails too it is only logged.
                                    File mailFile = writeMailFile(message, attachments);

                                    Utilities.openDocument(mailFile.getAbsolutePath());
                                }
                                catch (Exception ex2)
                                {
                                    log.log(Level.WARNING, "Can't launchDocument", ex2);
                                }
                            }
                        }
                    });
                // Blue text together with the link-style UI makes the button read as a hyperlink.
                button.setForeground(new Color(0, 51, 255));
                buttonBarPanel.add(button);
                panel.add(buttonBarPanel, BorderLayout.WEST);

                return panel;
            }
        };

        // The splash image path is resolved by the client, so the About background matches the
        // startup splash.
        final String splashImage = B3DClient.getSplashImagePath();

        Image image = B3DClient.getImage(splashImage);

        // Panel painted with the cropped image at its top-left corner. Its preferred size is
        // widened to at least the image size, so the picture is never clipped by layout. The
        // `image` field is dereferenced in `getPreferredSize`, which is why it is assigned right
        // after the crop, before the form builder is attached.
        var contentPanel = new JPanel()
        {
            public BufferedImage image;

            @Override
            public final void paintComponent(Graphics g)
            {
                super.paintComponent(g);
                g.drawImage(image, 0, 0, null);
            }

            @Override
            public final Dimension getPreferredSize()
            {
                Dimension dim = super.getPreferredSize();
                if (dim.width < image.getWidth())
                {
                    dim.width = image.getWidth();
                }
                if (dim.height < image.getHeight())
                {
                    dim.height = image.getHeight();
                }
                return dim;
            }
        };

        // Crops 5 pixels off each edge. A 400x300 splash gives a 390x290 buffer, and drawing at
        // (-5,-5) puts source pixel (5,5) at (0,0).
        int width = image.getWidth(null) - 10;
        int height = image.getHeight(null) - 10;

        BufferedImage bImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics bImgGraphics = bImg.getGraphics();
        bImgGraphics.drawImage(image, -5, -5, null);
        bImgGraphics.dispose();
        contentPanel.image = bImg;

        // The background colour is the bottom-right pixel of the crop (389,289 in the example
        // above), so any area the panel grows beyond the picture blends with its edge.
        contentPanel.setBackground(new Color(bImg.getRGB(width - 1, height - 1)));

        // Column 1 is a 20px indent. Column 2 is left-aligned and at least 275px wide, for the
        // link and info text. Column 3 takes the distributor controls. The fixed 274px first row
        // keeps all content below that height of the background picture.
        FormLayout layout = new FormLayout("20px, left:max(275px;pref), left:default");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, contentPanel);
        CellConstraints cc = new CellConstraints();
        builder.appendRow("274px");

        {
            // The action's NAME is both the visible link text and the source of the URL that is
            // opened.
            JButton button = createLinkButton(new AbstractAction()
                {
                    {
                        putValue(Action.NAME, "www.company.example");
                    }

                    @Override
                    public final void actionPerformed(ActionEvent ae)
                    {
                        String link = (String)getValue(Action.NAME);

                        try
                        {
                            URL url = null;
                            if (link.startsWith("http"))
                            {
                                url = new URL(link);
                            }
                            else
                            {
                                url = new URL("http://" + link);
                            }
                            Desktop.browse(url);
                        }
                        catch (Exception ex)
                        {
                            log.log(Level.WARNING, "Can't launch url '" + link + "'", ex);
                        }
                    }
                });
            // Appends a row and moves the cursor into it, so the link lands in row 2, column 2.
            builder.appendRow("pref");
            builder.nextRow();
            builder.add(button, cc.xy(2, builder.getRow()));
        }

        // Each info line has the form "label: value\n". A line is added only when its localized
        // label resolves to non-null, so removing a label from the resources hides that line.
        StringBuffer sb = new StringBuffer();
        
        final String appNameKey = "About.info.applicationname";
        String value = ApplicationConfig.getLocalizedString(appNameKey, true);
        if (value != null)
        {
            sb.append(value);
            sb.append(": ");
            sb.append(LicenseManager.getProductTitle(ApplicationConfig.instance));
            sb.append('\n');
        }

        final String appVersionKey = "About.info.version";
        value = ApplicationConfig.getLocalizedString(appVersionKey, true);
        if (value != null)
        {
            sb.append(value);
            sb.append(": ");
            sb.append(ApplicationConfig.getProperty("VERSION"));
            sb.append('\n');
        }

        final String requestNumberKey = "About.info.requestnumber";
        value = ApplicationConfig.getLocalizedString(requestNumberKey, true);
        if (value != null)
        {
            sb.append(value);
            sb.append(": ");
            // The request and licence numbers are the raw contents of files in a folder resolved
            // by `AppFolders`. A missing file shows the localized "unregistered" text instead.
            sb.append(readFileOrDefault(AppFolders.resolvePath(35, "licenseRequest.dat")));
            sb.append('\n');
        }

        final String licenseNumberKey = "About.info.licensenumber";
        value = ApplicationConfig.getLocalizedString(licenseNumberKey, true);
        if (value != null)
        {
            sb.append(value);
            sb.append(": ");
            sb.append(readFileOrDefault(AppFolders.resolvePath(35, "license.exw")));
            sb.append('\n');
        }

        // A read-only, non-focusable, transparent text area with the label font: it looks like
        // label text but keeps the multi-line layout.
        JTextArea textArea = new JTextArea(sb.toString());
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setOpaque(false);
        textArea.setFont(new JLabel().getFont());
        // Row trace: the link is in row 2, so these add row 3 (an 18px gap), row 4 and row 5.
        // `nextRow(2)` moves to row 4, and the text area spans rows 4–5 in column 2.
        builder.appendRow("18px");
        builder.appendRow("pref");
        builder.appendRow("pref");
        builder.nextRow(2);
        builder.add(textArea, cc.xywh(2, builder.getRow(), 1, 2));

        // The dialog subclass is used only to produce distributor components. Its initializer
        // creates and styles the combo box and info area before calling `fillDistributorData`, and
        // it is never opened here.
        var source = new AdditionalDataDialog(dialog, null)
            {
                {
                    distributorBox = new JComboBox();
                    distributorInfo = new JTextArea();

                    distributorInfo.setEditable(false);
                    distributorInfo.setFocusable(false);
                    distributorInfo.setOpaque(false);
                    distributorInfo.setFont(new JLabel().getFont());

                    fillDistributorData();
                }

                public final JComboBox getDistributorBox()
                {
                    return distributorBox;
                }

                public final JTextArea getDistributorInfo()
                {
                    return distributorInfo;
                }

                @Override
                public final String getSeparator()
                {
                    return "\n";
                }
            };
        // The distributor combo sits in column 3, row 4, beside the info text; `nextRow` puts the
        // info area in row 5 below it.
        builder.add(source.getDistributorBox(), cc.xy(3, builder.getRow()));
        builder.nextRow();
        builder.add(source.getDistributorInfo(), cc.xy(3, builder.getRow()));

        // A trailing 15pt row adds bottom padding under the last content row.
        builder.appendRow("15pt");

        dialog.contentPanel = contentPanel;
        dialog.finishLayout();
        dialog.open();
    }

    /**
     * Builds a hyperlink-style button: a transparent background, a 2px empty border, a hand cursor
     * and left-aligned text. Its custom UI antialiases the text, underlines it on rollover and
     * draws a dashed focus frame.
     */
    private static JButton createLinkButton(Action action)
    {
        final JButton button = new JButton(action);
        button.setUI(new BasicButtonUI()
            {
                public Color focusColor;
                // Guard so the focus colour is looked up only on the first `installDefaults` call
                // of this UI instance.
                private boolean fi = false;

                @Override
                public final void installDefaults(AbstractButton button)
                {
                    super.installDefaults(button);
                    if (!fi)
                    {
                        // `BasicButtonUI` returns the prefix "Button.", so this reads the
                        // look-and-feel key "Button.focus".
                        String prefix = getPropertyPrefix();
                        focusColor = UIManager.getColor(prefix + "focus");
                        fi = true;
                    }
                }

                @Override
                public final void paint(Graphics g, JComponent component)
                {
                    Graphics2D g2 = (Graphics2D)g;
                    // The previous hint is restored after painting, because the Graphics object is
                    // shared with the rest of the component tree.
                    Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
                    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    super.paint(g, component);
                    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldRenderingHint);
                }

                @Override
                public final void paintText(Graphics g, AbstractButton button, Rectangle textRect, String text)
                {
                    super.paintText(g, button, textRect, text);

                    ButtonModel model = button.getModel();
                    if (model.isRollover())
                    {
                        // The underline runs along the bottom pixel row of the text rectangle, in
                        // the colour `super.paintText` left on the graphics. For a text rect at
                        // (10,5) sized 80x14, the line goes from (9,18) to (89,18).
                        int lineY = textRect.y + textRect.height - 1;
                        g.drawLine(textRect.x - 1, lineY, textRect.x - 1 + textRect.width, lineY);
                    }
                }

                @Override
                public final void paintFocus(Graphics g, AbstractButton button, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
                {
                    // Frame choice: an icon alone gives the icon rect, text alone gives the text
                    // rect, and both give their union. With neither, the frame stays an empty
                    // rectangle at the origin, so the dashed rect becomes 1x1 at (-1,-1).
                    Rectangle frame = new Rectangle();

                    String text = button.getText();
                    boolean isIcon = button.getIcon() != null;

                    if (text == null || text.equals(""))
                    {
                        if (isIcon)
                        {
                            frame.setBounds(iconRect);
                        }
                    }
                    else
                    {
                        if (!isIcon)
                        {
                            frame.setBounds(textRect);
                        }
                        else
                        {
                            frame.setBounds(textRect.union(iconRect));
                        }
                    }
                    // dashed focus frame drawn one pixel outside the content bounds
                    g.setColor(focusColor);
                    // A frame at (3,4) sized 50x10 gives a dashed rect at (2,3) sized 51x11.
                    BasicGraphicsUtils.drawDashedRect(g, frame.x - 1, frame.y - 1, frame.width + 1, frame.height + 1);
                }
            });

        button.setOpaque(false);
        button.setFocusPainted(true);
        button.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        button.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        button.setHorizontalAlignment(SwingConstants.LEFT);
        return button;
    }

    /**
     * Returns the whole file decoded with the platform default charset and not trimmed, so a
     * trailing newline is kept. When the file is missing, or reading throws, the localized
     * "unregistered" text is returned instead.
     */
    public final static String readFileOrDefault(String fileName)
    {
        String result = ApplicationConfig.getLocalizedString("About.info.unregistered", false);
        File file = new File(fileName);
        if (file.exists())
        {
            try
            {
                InputStream in = new FileInputStream(file);
                byte[] data = Utilities.readAllBytes(in);
                in.close();
                result = new String(data);
            }
            catch (Exception ex)
            {
                log.log(Level.WARNING, "Can't read '" + fileName + "'", ex);
            }
        }
        return result;
    }

    /**
     * Gives the log-mail button the same hyperlink look and UI as the web link.
     */
    public static JButton createActionButton(AboutAction aboutAction, Action action)
    {
        return createLinkButton(action);
    }
    
    /**
     * Writes "mailto:" with the first recipient only, then "subject:", then "body:" followed by
     * the body. Each attachment follows after a blank line as a "### <path>" header and its lines.
     * A file that fails to read gets an error line instead, and writing continues with the next
     * one. The temp file is deleted when the JVM exits.
     */
    private static File writeMailFile(Message message, ArrayList attachments) throws IOException
    {
        File mailFile = File.createTempFile("logmail", ".txt");
        mailFile.deleteOnExit();
        
        PrintWriter pw = new PrintWriter(mailFile);
        pw.println("mailto: " + message.getToAddrs().next());
        pw.println("subject: " + message.getSubject());
        pw.println("body: ");
        pw.println(message.getBody());
        
        for (int i = 0; i < attachments.size(); i++)
        {
            String fileName = (String)attachments.get(i);
            pw.println();
            pw.println("### " + fileName);
            
            BufferedReader br = null;
            try
            {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
                for (;;)
                {
                    String line = br.readLine();
                    if (line == null)
                    {
                        break;
                    }
                    
                    pw.println(line);
                }
            }
            catch (Exception ex)
            {
                pw.println("### Error while reading log file: " + ex);
            }
            finally
            {
                if (br != null)
                {
                    try
                    {
                        br.close();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        }
        
        pw.close();

        return mailFile;
    }
}
