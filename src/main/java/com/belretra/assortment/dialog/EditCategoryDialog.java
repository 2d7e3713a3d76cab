/*
 * A modal dialog that adds, updates or copies a category, editing its key, its name and the path
 * of its first preview image inside the gallery folder. The constructor calls initialize, which
 * fixes the mode, sets the title and header, builds the components and runs refreshState to fill
 * and validate the form. After that, edits to the key and name fields and focus changes on the
 * path field re-run validateFields. Browsing, or leaving the path field with a changed value,
 * turns an absolute image path into a 40x40 JPEG thumbnail in the gallery folder and reloads the
 * preview. OK writes the name and path into the category, creating one from the key if needed, and
 * sets confirmed. Cancel and closing the window clear confirmed, and every close path unregisters
 * the listeners.
 */
package com.belretra.assortment.dialog;

import com.belretra.image_converter.ImageConverter;
import com.belretra.util.FileExtensionFilter;
import com.belretra.util.Log;
import com.belretra.util.Utilities;
import com.sun.media.jai.codec.JPEGEncodeParam;

import esign.BaseDialog2;
import esign.Category2;
import esign.ErrorMessagePanel;
import esign.ImagePreviewPanel;
import esign.Identifier;
import esign.InteriorManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditCategoryDialog extends BaseDialog2
    implements ActionListener, DocumentListener, FocusListener, ListSelectionListener {
  /**
   * Null in add mode. In copy mode refreshState nulls it after filling the fields, so OK builds a
   * new Category2 from the key.
   */
  public Category2 category;
  private InteriorManager context;
  private JTextField keyField;
  private JTextField nameField;
  private JLabel previewLabel;
  private JTextField previewPathField;
  private JButton browseButton;
  /**
   * Fixed once in initialize. setup, refreshState, validateFields and the key checks all branch on
   * it.
   */
  private int mode;
  private JButton okButton;
  private JButton cancelButton;

  /**
   * Starts the chooser at the gallery folder joined with the current field text. For example,
   * gallery "/g" and field "img/a.png" give "/g/img/a.png", while an empty field gives just "/g".
   */
  private ActionListener browseAction = new ActionListener() {

    @Override
    public void actionPerformed(ActionEvent event) {
      String current = getPreviewPathField(EditCategoryDialog.this).getText();
      File galleryFolder = new File(getGalleryContext(EditCategoryDialog.this).galleryFolder);
      String startPath = null;
      if (current != null) {
        startPath = current.toString();
      }
      if (startPath == null || startPath.equals("")) {
        startPath = galleryFolder.getAbsolutePath();
      } else {
        startPath = galleryFolder.getAbsolutePath() + File.separator + startPath;
      }

      JFileChooser chooser = new JFileChooser(startPath);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.addChoosableFileFilter(createImageFilter());
      chooser.setAccessory(new ImagePreviewPanel(chooser));
      int result = chooser.showOpenDialog(EditCategoryDialog.this);
      if (result == JFileChooser.APPROVE_OPTION) {
        String selectedPath = Utilities.getSubpath(galleryFolder, chooser.getSelectedFile());
        if (selectedPath == null) {
          // file lies outside the gallery folder: create a thumbnail inside it
          String selectedPath1 = chooser.getSelectedFile().getAbsolutePath();
          selectedPath = createThumbnail(selectedPath1);
        }
        // setText fires no focus event, and this field has no document listener, so the preview
        // and validation are refreshed explicitly.
        getPreviewPathField(EditCategoryDialog.this).setText(selectedPath);
        refreshPreview();
      }
    }
  };

  /**
   * True only after OK; Cancel and closing the window set it false.
   */
  public boolean confirmed;
  public ErrorMessagePanel keyValidator = new ErrorMessagePanel();
  public ErrorMessagePanel nameValidator = new ErrorMessagePanel();
  public ErrorMessagePanel pathValidator = new ErrorMessagePanel();
  /**
   * Passed together to showErrors, in this order, after each validation.
   */
  public ErrorMessagePanel[] validators = new ErrorMessagePanel[]{keyValidator, nameValidator, pathValidator};
  /**
   * Text captured on focus gain, so focusLost only reacts to an actual change.
   */
  public String previousPath;

  public EditCategoryDialog(JDialog parent, Category2 category, boolean isCopy, InteriorManager context) {
    super(parent, true);
    initialize(parent, category, isCopy, context);
  }

  /**
   * Order matters: setup needs mode for the title, and refreshState reads keyField, nameField and
   * previewPathField, which createFormPanel creates.
   */
  public final void initialize(Window parent, Category2 category, boolean isCopy, InteriorManager context) {
    this.category = category;
    this.context = context;
    // mode: 1 = add, 2 = update, 3 = copy
    mode = category == null ? 1 : (isCopy ? 3 : 2);

    setup();
    initComponents();
    refreshState();

    // Registered after refreshState, so its own setText calls do not each trigger validateFields;
    // refreshState validates once itself.
    keyField.getDocument().addDocumentListener(this);
    nameField.getDocument().addDocumentListener(this);
    previewPathField.addFocusListener(this);
    pack();
    // Overrides the packed size with a fixed 550x600.
    setSize(550, 600);
    setLocationRelativeTo(parent);

    // Routes the window close button through the adapter below, so confirmed is cleared and
    // close() unregisters the listeners.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {

      @Override
      public final void windowClosing(WindowEvent e) {
        confirmed = false;
        close();
      }
    });
  }

  @Override
  public final void setup() {
    // Only update mode gets the change title; add and copy share the add title.
    setTitle((mode == 2) ?
        getString("EditCategoryDialog.changeCategory.title") : getString("EditCategoryDialog.addCategory.title"));
    setHeader(getString("EditCategoryDialog.header.text"), getString("EditCategoryDialog.header.description"),
        loadIcon(getString("EditCategoryDialog.header.icon")), 80);
  }

  /**
   * One GridBag column of rows: the preview image, key label and field, name label and field, a
   * separator, and the path label. The path field shares its row with the browse button, and a
   * vertical glue row comes last.
   */
  @Override
  public final JComponent createFormPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.insets.right = 5;
    c.insets.bottom = 5;
    c.anchor = GridBagConstraints.WEST;
    previewLabel = new JLabel();
    c.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(previewLabel, c);
    JLabel keyLabel = new JLabel(getString("EditCategoryDialog.key"));
    c.gridy++;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets.bottom = 0;
    panel.add(keyLabel, c);
    keyField = new JTextField(1);
    c.gridy++;
    c.weightx = 1.0;
    c.insets.bottom = 10;
    panel.add(keyField, c);
    JLabel nameLabel = new JLabel(getString("EditCategoryDialog.name"));
    c.gridy++;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets.bottom = 0;
    panel.add(nameLabel, c);
    nameField = new JTextField(1);
    c.gridx = 0;
    c.gridy++;
    c.insets.bottom = 10;
    panel.add(nameField, c);
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 0;
    panel.add(new JSeparator(), c);
    JLabel pathLabel = new JLabel(getString("EditCategoryDialog.preview"));
    c.gridy++;
    c.gridwidth = 1;
    c.insets.bottom = 0;
    panel.add(pathLabel, c);
    previewPathField = new JTextField(1);
    c.gridy++;
    c.weightx = 1.0;
    c.insets.bottom = 5;
    panel.add(previewPathField, c);
    browseButton = new JButton(getString("EditCategoryDialog.preview.browse.text"));
    browseButton.addActionListener(browseAction);
    // gridy is not advanced, so the button sits on the path field's row. The left inset of 10
    // carries over to the glue row.
    c.gridx = 5;
    c.insets.left = 10;
    c.weightx = 0;
    panel.add(browseButton, c);

    c.gridx = 0;
    c.gridy++;
    // The glue takes all extra height, keeping the rows packed at the top.
    c.weighty = 1.0;
    panel.add(Box.createVerticalGlue(), c);
    return panel;
  }

  @Override
  public final JComponent createButtonPanel() {
    JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));
    okButton = new JButton(getString("OK"));
    okButton.addActionListener(this);
    panel.add(okButton);
    cancelButton = new JButton(getString("CANCEL"));
    cancelButton.addActionListener(this);
    panel.add(cancelButton);
    setOKButton(okButton);
    // Enter in any field triggers OK.
    getRootPane().setDefaultButton(okButton);
    return panel;
  }

  /**
   * absolute picks context.galleryFolder as the base directory, otherwise context.galleryPath;
   * both callers here pass true. A null or empty path gives null, and so does a read failure,
   * which is logged. ImageIO.read also returns null for a format it cannot decode.
   */
  public final Image loadPreview(boolean absolute, String path) {
    if (path != null && path.length() != 0) {
      File file = new File(absolute ? context.galleryFolder : context.galleryPath, path);
      BufferedImage image = null;
      try {
        image = ImageIO.read(file);
      } catch (IOException e) {
        Log.log("error reading image " + file + ": " + e.getMessage());
      }
      return image;
    } else {
      return null;
    }
  }

  /**
   * A null image shows a black-bordered text placeholder instead of an icon.
   */
  private void showPreview(Image image) {
    if (image != null) {
      previewLabel.setIcon(new ImageIcon(image));
      previewLabel.setBorder(null);
      previewLabel.setText(null);
    } else {
      previewLabel.setIcon(null);
      previewLabel.setBorder(new LineBorder(Color.black));
      previewLabel.setText(getString("EditCategoryDialog.no_preview"));
    }
  }

  /**
   * With a null category the fields keep their current text, but the preview is still loaded from
   * whatever the path field holds.
   */
  public final void populateFields(Category2 category) {
    if (category != null) {
      keyField.setText(category.key.value);
      nameField.setText(category.name);
      previewPathField.setText(category.getPreviewPath(0));
    }
    Image preview = loadPreview(true, previewPathField.getText());
    showPreview(preview);
  }

  /**
   * Writes only the name and preview path 0; the key is set only when OK constructs a new
   * Category2. Separators become '/', so on Windows "img\a.jpg" is stored as "img/a.jpg".
   */
  public final void saveCategory(Category2 category) {
    category.name = nameField.getText();
    category.setPreviewPath(0, previewPathField.getText().replace(File.separatorChar, '/'));
  }

  private void validateFields() {
    String key = null;

    String name = null;

    // Key checks run only in add and copy modes; in update mode the key field is disabled and
    // keyValidator is left untouched.
    if (mode != 2) {
      key = keyField.getText();
      if (key == null || key.equals("")) {
        keyValidator.setError(getString("EditCategoryDialog.error.no_key"));
      } else {
        // A key counts as a duplicate when the catalog tree already holds a category with that
        // Identifier.
        Object duplicate = context.catalog.getCatalogTree().getCategory(new Identifier(key));
        if (duplicate != null) {
          keyValidator.setError(getString("EditCategoryDialog.error.duplicate_key"));
        } else {
          keyValidator.clear();
        }
      }
    }
    name = nameField.getText();
    if (name == null || name.equals("")) {
      nameValidator.setError(getString("EditCategoryDialog.error.no_name"));
    } else {
      nameValidator.clear();
    }
    int apaths = absolutePathCount();
    if (apaths > 0) {
      File galleryFolder = new File(context.galleryFolder);
      Object[] args = new Object[]{galleryFolder.getAbsolutePath()};
      // The message template gets the gallery folder's absolute path as argument {0}.
      pathValidator.setError(MessageFormat.format(getString("EditCategoryDialog.error.not_in_gallery_dir"), args));
    } else {
      pathValidator.clear();
    }
    showErrors(validators);
  }

  @Override
  public final void refreshState() {
    populateFields(category);
    String key;
    String name;
    // Copy mode drops the source category and derives a unique key from the copied one. It also
    // wraps the copied name in the copy template.
    if (mode == 3) {
      category = null;
      key = context.createUniqueCategoryName(keyField.getText());
      keyField.setText(key);
      name = MessageFormat.format(getString("EditCategoryDialog.copy.template"), nameField.getText());
      nameField.setText(name);
    } else if (mode == 2) {
      keyField.setEnabled(false);
    }
    validateFields();
    // In add and copy modes the error message is reset to null after the first validation; update
    // mode leaves it as validation set it.
    if (mode != 2) {
      setErrorMessage(null);
    }
  }

  @Override
  public void close() {
    // Undoes the listener registrations from initialize before the base close runs.
    keyField.getDocument().removeDocumentListener(this);
    nameField.getDocument().removeDocumentListener(this);
    previewPathField.removeFocusListener(this);
    super.close();
  }

  /**
   * Returns 0 or 1, since only the single path field is checked.
   */
  private int absolutePathCount() {
    int cnt = 0;
    File f = new File(previewPathField.getText());
    if (f.isAbsolute()) {
      cnt++;
    }
    return cnt;
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {

  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object source;
    if ((source = e.getSource()) == okButton) {
      confirmed = true;
      if (category == null) {
        // Add and copy modes reach here with a null category, so a new one is created from the key
        // text before saving.
        category = new Category2(keyField.getText());
      }
      saveCategory(category);
      close();
    } else if (source == cancelButton) {
      confirmed = false;
      close();
    }
  }

  @Override
  public void changedUpdate(DocumentEvent e) {

  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    validateFields();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    validateFields();
  }

  @Override
  public void focusGained(FocusEvent e) {
    // A null text is stored as "", so the equals call in focusLost has a non-null receiver.
    if (e.getSource() == previewPathField) {
      previousPath = previewPathField.getText();
      if (previousPath == null) {
        previousPath = "";
      }
    }
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (e.getSource() == previewPathField) {
      String currentPath = previewPathField.getText();
      // Nothing happens when the text is unchanged, so tabbing through the field triggers no
      // thumbnail or reload.
      if (!previousPath.equals(currentPath)) {
        String thumbPath = createThumbnail(currentPath);
        // createThumbnail returns its input unchanged unless the path is an absolute existing
        // file. For example, "/home/u/pic.png" becomes "pic_small.jpg" in the field, while a
        // relative path stays as typed.
        if (!currentPath.equals(thumbPath)) {
          previewPathField.setText(thumbPath);
        }
        refreshPreview();
      }
    }
  }

  /**
   * Only absolute paths to existing files are converted; anything else is returned unchanged. The
   * name is cut at its last dot plus "_small.jpg": "photo.v2.png" gives "photo.v2_small.jpg", and
   * "scan" gives "scan_small.jpg". It returns the file name relative to the gallery folder.
   */
  public final String createThumbnail(String path) {
    File absolutePathFile = new File(path);
    if (absolutePathFile.isAbsolute() && absolutePathFile.isFile()) {
      String imageName = absolutePathFile.getName();
      int extPos = imageName.lastIndexOf('.');
      if (extPos != -1) {
        imageName = imageName.substring(0, extPos);
      }
      path = imageName + "_small.jpg";
      File outputFile = new File(context.galleryFolder, path);
      RenderedOp im = JAI.create("fileload", absolutePathFile.getAbsolutePath());
      ImageConverter converter = new ImageConverter();
      converter.setTargetSize(40, 40);
      RenderedOp im2 = converter.resizeImage(im, true);

      // write image to disk
      JPEGEncodeParam param = new JPEGEncodeParam();
      param.setQuality(0.9f);
      RenderedOp op = JAI.create("filestore", im2, outputFile.getAbsolutePath(), "jpeg", param);
      im2.dispose();
      op.dispose();
    }
    return path;
  }

  /**
   * Called after the path changes by browsing or focus loss, so the path error is re-evaluated
   * along with the image.
   */
  public final void refreshPreview() {
    Image preview = loadPreview(true, previewPathField.getText());
    showPreview(preview);
    validateFields();
  }

  public static FileExtensionFilter createImageFilter() {
    // Limits the chooser filter to these four extensions.
    String[] extensions = new String[]{"jpg", "jpeg", "png", "gif"};
    return new FileExtensionFilter(extensions);
  }

  /**
   * Returns the value it sets, so callers can use it inline.
   */
  public static boolean setConfirmed(EditCategoryDialog dialog, boolean confirmed) {
    dialog.confirmed = confirmed;
    return confirmed;
  }

  /**
   * Static accessors give the anonymous browseAction the dialog's path field and context.
   */
  public static JTextField getPreviewPathField(EditCategoryDialog dialog) {
    return dialog.previewPathField;
  }

  public static InteriorManager getGalleryContext(EditCategoryDialog dialog) {
    return dialog.context;
  }

}
