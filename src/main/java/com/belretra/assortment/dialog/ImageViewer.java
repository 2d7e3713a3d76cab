/*
 * Shows either one image file or several images placed side by side in one JAI mosaic, inside a
 * non-modal dialog with zooming, drag-panning and a context menu. Loading sets the shared image,
 * files, offsets and title, then showImage runs prepareView and updateIcon, which rebuilds a
 * scaled JAI image from scaleX and scaleY after every zoom change. The mouse listeners on the
 * label pan the scroll pane and map a popup click back to the file under the pointer through
 * offsets, which feeds the show and delete actions. Hiding the dialog drops the loaded image, so
 * an image must be loaded again before the next showing.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.action.AbstractMenuAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;

import esign.ActionMenuItem;
import esign.ComponentGroup;
import esign.MenuSeparator;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class ImageViewer extends JDialog
    implements MouseListener, MouseMotionListener, MouseWheelListener, ComponentListener {

  public ImageViewer(Dialog owner) {
    // The false argument makes the dialog non-modal, so the owner stays usable while the viewer is
    // open.
    super(owner, false);
    initComponents();
  }

  public ImageViewer(Frame owner) {
    super(owner, false);
    initComponents();
  }

  public static String getString(String key) {
    return ApplicationConfig.getLocalizedString(key);
  }

  public final void initComponents() {
    imageLabel = new JLabel();
    imageLabel.setHorizontalAlignment(JLabel.CENTER);
    // The label, not the scroll pane, receives press, drag and popup events, so event coordinates
    // are in label space, which showContextMenu and mouseDragged rely on.
    imageLabel.addMouseListener(this);
    imageLabel.addMouseMotionListener(this);

    scrollPane = new JScrollPane(imageLabel);
    getContentPane().add(scrollPane);
    scrollPane.setBorder(null);

    // Wheel scrolling is switched off so that wheel events reach mouseWheelMoved and zoom the
    // image instead of scrolling it.
    scrollPane.setWheelScrollingEnabled(false);
    scrollPane.addMouseWheelListener(this);
    // Scroll bars fire componentShown and componentHidden when they appear or vanish after a zoom
    // or resize, which keeps the scrollable flag and the hand cursor current.
    scrollPane.getHorizontalScrollBar().addComponentListener(this);
    scrollPane.getVerticalScrollBar().addComponentListener(this);

    // Must run after scrollPane exists, because buildPopupMenu registers key bindings on it.
    initMenus();
  }

  public void initMenus() {
    buildPopupMenu(true);
  }

  public final void buildPopupMenu(boolean modal) {
    popupMenu = new JPopupMenu();
    menuHelper = new ComponentGroup(popupMenu);

    // The flag only decides whether the show action is offered; initMenus always passes true.
    if (modal) {
      showAction = new ShowTextureAction();

      JMenuItem item = new JMenuItem(showAction);
      showItem = new ActionMenuItem(item);
      menuHelper.addChild(showItem);
    }

    // The delete entry exists only under an EditTextureDialog owner, which is what lets
    // DeleteTextureAction cast the owner without a check.
    if (getOwner() instanceof EditTextureDialog) {
      deleteAction = new DeleteTextureAction();

      JMenuItem item = new JMenuItem(deleteAction);
      deleteItem = new ActionMenuItem(item);
      menuHelper.addChild(deleteItem);
    }

    menuHelper.addChild(new MenuSeparator());

    AbstractMenuAction zoomInAction = new AbstractMenuAction("ImageViewer.zoomIn") {

      public int levels = 1;

      @Override
      public void actionPerformed(ActionEvent e) {
        // Each level changes the scale by 0.1 in zoomBy, so this adds 0.1.
        zoomBy(levels);
      }
    };

    JMenuItem item = new JMenuItem(zoomInAction);
    menuHelper.addChild(new ActionMenuItem(item));

    AbstractMenuAction zoomOutAction = new AbstractMenuAction("ImageViewer.zoomOut") {

      public int levels = -1;

      @Override
      public void actionPerformed(ActionEvent e) {
        zoomBy(levels);
      }
    };

    item = new JMenuItem(zoomOutAction);
    menuHelper.addChild(new ActionMenuItem(item));

    AbstractMenuAction zoomToFitAction = new AbstractMenuAction("ImageViewer.zoomToFit") {

      @Override
      public void actionPerformed(ActionEvent e) {
        zoomToFitWindow();
        // fitting is true only during this updateIcon call, so the anti-aliasing blur in
        // createScaledImage applies to fit-to-window and not to later wheel or key zooms.
        fitting = true;
        updateIcon();
        fitting = false;
      }
    };

    item = new JMenuItem(zoomToFitAction);
    menuHelper.addChild(new ActionMenuItem(item));

    AbstractMenuAction noZoomAction = new AbstractMenuAction("ImageViewer.noZoom") {

      @Override
      public void actionPerformed(ActionEvent e) {
        scaleX = scaleY = 1;
        updateIcon();
      }
    };

    item = new JMenuItem(noZoomAction);
    menuHelper.addChild(new ActionMenuItem(item));

    KeyStroke accel;
    // getInputMap() with no argument is the WHEN_FOCUSED map, so only the zoom-in and zoom-out
    // accelerators work, and only while the scroll pane has focus.
    InputMap inputMap = scrollPane.getInputMap();
    accel = (KeyStroke)zoomInAction.getValue(Action.ACCELERATOR_KEY);
    inputMap.put(accel, zoomInAction.getId());
    accel = (KeyStroke)zoomOutAction.getValue(Action.ACCELERATOR_KEY);
    inputMap.put(accel, zoomOutAction.getId());
    ActionMap actionMap = scrollPane.getActionMap();
    actionMap.put(zoomInAction.getId(), zoomInAction);
    actionMap.put(zoomOutAction.getId(), zoomOutAction);

    menuHelper.refresh(false);
  }

  public final void loadImage(String url) {
    File file = new File(url);
    image = null;
    try {
      // ImageIO.read returns null for formats it cannot decode, which is treated like an
      // IOException: the method returns without showing anything.
      image = ImageIO.read(new File(url));
    } catch (IOException e) {
      Log.log(e.getMessage());
    }

    if (image == null)
      return;

    // A single offset of 0 makes showContextMenu map any click on the picture to this one file.
    offsets = new float[]{0.0f};
    files = new File[]{file};
    title = file.getName() + " - " + image.getWidth() + "x" + image.getHeight();

    showImage();
  }

  public final void loadFiles(File[] files) {
    loadFilesAndFit(files, false);
  }

  /**
   * Loads all supplied image files and lays them side by side in one mosaic.
   * @param files the image files
   * @param fit whether to zoom the result to the window size
   */
  public final void loadFilesAndFit(File[] files, boolean fit) {
    // Each image is translated right by the sum of the earlier widths plus one pixel, e.g. widths
    // 100 and 50 give offsets 0 and 101 and a mosaic 151 wide. A file that cannot be read aborts
    // the whole load before offsets, files or image are touched, so the previous view stays
    // intact.
    ParameterBlock pb = new ParameterBlock();
    BufferedImage src = null;
    float offset = 0;
    float[] newOffsets = new float[files.length];

    for (int i = 0; i < files.length; i++) {
      src = null;
      try {
        src = ImageIO.read(files[i]);
      } catch (IOException e) {
        Log.log(e.getMessage());
      }

      if (src == null) {
        return;
      }

      ParameterBlock translate = new ParameterBlock();
      translate.addSource(src);
      translate.add(offset);
      pb.addSource(JAI.create("translate", translate));

      newOffsets[i] = offset;
      offset += src.getWidth() + 1.0f;
    }

    offsets = newOffsets;
    this.files = files;
    image = JAI.create("mosaic", pb);
    title = getOverviewText();

    // prepareView resets the scale to 1 when the dialog is not yet visible, so this fit only
    // survives when the viewer is already showing; fitting stays false here, so no blur is
    // applied.
    if (fit) {
      zoomToFitWindow();
    }

    showImage();
  }

  /**
   * Returns the title text shown for a set of images.
   */
  public String getOverviewText() {
    return getString("ImageViewer.overview");
  }

  /**
   * Optionally packs, moves the dialog to the top-left of the usable screen area, then clips its
   * size to that area; e.g. a 1920x1080 screen with a 40-pixel bottom inset and a 2000x900 dialog
   * gives bounds 0,0,1920,900.
   */
  public final void clampToScreen(boolean pack) {
    if (pack)
      pack();

    GraphicsConfiguration gc = getGraphicsConfiguration();

    Rectangle screenBounds = gc.getBounds();

    // Calculate the screen size, minus the taskbar if shown.
    Rectangle availableBounds = new Rectangle(screenBounds);
    Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
    availableBounds.x += screenInsets.left;
    availableBounds.y += screenInsets.top;
    availableBounds.width -= screenInsets.left + screenInsets.right;
    availableBounds.height -= screenInsets.top + screenInsets.bottom;

    Rectangle thisBounds = getBounds();

    thisBounds.x = availableBounds.x;
    thisBounds.y = availableBounds.y;

    // Keep the dialog on-screen.
    Rectangle resultBounds = thisBounds.intersection(availableBounds);

    setBounds(resultBounds);
  }

  /**
   * A new showing starts at 100 percent; an already visible viewer keeps its zoom. The size is
   * recomputed on a new showing unless sizeFixed is set and a positive size already exists.
   */
  public final void prepareView() {
    if (!isVisible()) {
      scaleX = scaleY = 1;
    }

    updateIcon();

    if (!isVisible() && (!sizeFixed || getWidth() <= 0 || getHeight() <= 0)) {
      clampToScreen(true);
    }
  }

  public final void showImage() {
    prepareView();

    // The hand cursors are created once and reused; both images are read from paths relative to
    // the working directory with the hotspot at 15,15.
    if (openHandCursor == null) {
      Toolkit tk = Toolkit.getDefaultToolkit();
      openHandCursor =
          tk.createCustomCursor(
          tk.getImage("media/hand_cursor.gif"),
          new Point(15, 15), "OpenHand");
      closedHandCursor =
          tk.createCustomCursor(
          tk.getImage("media/hand_fist_cursor.gif"),
          new Point(15, 15), "ClosedHand");
    }

    // Must come before updateCursor, because isShowing on the scroll bars is only true once the
    // dialog is displayed.
    setVisible(true);

    updateCursor();
  }

  /**
   * Builds separable weights exp(-x*x/length^2) for x from -length to length, normalized to sum 1,
   * with the origin at the centre; for length 1 the weights are about 0.212, 0.576, 0.212.
   */
  private static KernelJAI createBlurKernel(int length) {
    int width = 2 * length + 1;
    float length2 = length * length;
    float value = 1 / length2;

    float[] data = new float[width];
    float total = 0;

    for (int j = 0; j < width; j++) {
      float x = j - length;
      float e = (float)Math.exp(-x * x * value);
      data[j] = e;
      total += e;
    }

    value = 1 / total;
    for (int j = 0; j < width; j++) {
      data[j] *= value;
    }

    // Create and return a Kernel.
    return new KernelJAI(width, width, length, length, data, data);
  }

  /**
   * Filled lazily with kernels of length 1 to 5, i.e. widths 3 to 11.
   */
  private KernelJAI[] blurKernels = null;
  /**
   * BORDER_COPY makes convolve and scale repeat the edge pixels when they read past the image
   * border.
   */
  public RenderingHints renderingHints = new RenderingHints(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY));

  private RenderedOp createScaledImage() {
    RenderedImage image2;
    ParameterBlock pb;
    image2 = image;

    // Blur before shrinking to fit, to reduce aliasing.
    if (fitting && scaleX < 1) {
      if (blurKernels == null) {
        blurKernels = new KernelJAI[5];
        for (int i = 0; i < blurKernels.length; i++) {
          blurKernels[i] = createBlurKernel(i + 1);
        }
      }

      // The blur grows with the shrink factor and is clamped to the five kernels: scale 0.6 gives
      // 1, scale 0.3 gives 3, scale 0.1 gives 10 and is clamped to 5.
      int amount = (int) (1 / scaleX);
      if (amount < 1) {
        amount = 1;
      }
      if (amount > blurKernels.length) {
        amount = blurKernels.length;
      }

      pb = new ParameterBlock();
      pb.addSource(image);
      pb.add(blurKernels[amount - 1]);
      image2 = JAI.create("convolve", pb, renderingHints);
    }

    pb = new ParameterBlock();
    pb.addSource(image2);
    pb.add(scaleX);
    pb.add(scaleY);
    // Zero x and y translation keeps the scaled image anchored at the origin; the bicubic
    // interpolation is created once and reused.
    pb.add(0.0f);
    pb.add(0.0f);
    if (interp == null) {
      interp = Interpolation.getInstance(Interpolation.INTERP_BICUBIC);
    }

    pb.add(interp);

    return JAI.create("scale", pb, renderingHints);
  }

  public final void updateIcon() {
    // prevent accumulating tiles!
    RenderedImage oldImage;
    // Every zoom builds a new JAI chain, so the previous planar image is disposed to release its
    // cached tiles.
    if (icon != null && (oldImage = icon.im) instanceof PlanarImage) {
      ((PlanarImage)oldImage).dispose();
    }

    icon = new IconJAI(createScaledImage());
    imageLabel.setIcon(icon);
    Dimension size = new Dimension(icon.getIconWidth(), icon.getIconHeight());
    // The preferred size tells the scroll pane how large the scaled image is, and revalidate makes
    // it recompute the scroll bars.
    imageLabel.setPreferredSize(size);
    imageLabel.revalidate();

    // The percentage is truncated, so a scale of 0.333 is shown as 33%.
    setTitle(title + " [" + (int)(scaleX * 100) + "%]");
  }

  public final void zoomBy(int levels) {
    // Zoom steps are additive, 0.1 per level. The result is clamped to 0.01..16 and snapped to
    // exactly 1 within 0.025 of it, so float drift from repeated steps such as 0.5 plus five steps
    // still lands on 100 percent.
    scaleX += 0.1 * levels;
    if (scaleX < 0.01) {
      scaleX = 0.01f;
    }
    if (scaleX > 16) {
      scaleX = 16f;
    }
    if (scaleX > 0.975 && scaleX < 1.025) {
      scaleX = 1f;
    }
    scaleY = scaleX;
    updateIcon();
  }

  public final void zoomToFitWindow() {
    // The thickness of any visible scroll bar is added back, since those bars disappear once the
    // image fits. The smaller ratio is used for both axes, e.g. an 800x600 area and a 1600x900
    // image give 0.5 and 0.667, so both become 0.5. image must already be set.
    Dimension d = scrollPane.getViewport().getSize();

    scaleX = d.width;
    JScrollBar vert = scrollPane.getVerticalScrollBar();
    if (vert != null && vert.isVisible()) {
      scaleX += vert.getWidth();
    }
    scaleX /= image.getWidth();

    scaleY = d.height;
    JScrollBar horz = scrollPane.getHorizontalScrollBar();
    if (horz != null && horz.isVisible()) {
      scaleY += horz.getHeight();
    }
    scaleY /= image.getHeight();

    if (scaleX < scaleY) {
      scaleY = scaleX;
    } else {
      scaleX = scaleY;
    }
  }

  @Override
  public void setVisible(boolean visible) {
    // Hiding drops the image, icon and title, so a hidden viewer holds no image and needs a new
    // load before it is shown again.
    if (!visible) {
      title = null;
      image = null;
      icon = null;
      imageLabel.setIcon(null);
    }
    super.setVisible(visible);
  }

  public final void updateCursor() {
    // scrollable gates both the hand cursors and drag-panning.
    scrollable = scrollPane.getHorizontalScrollBar().isShowing() ||
        scrollPane.getVerticalScrollBar().isShowing();
    if (scrollable) {
      imageLabel.setCursor(openHandCursor);
    } else {
      imageLabel.setCursor(Cursor.getDefaultCursor());
    }
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    // Recorded before the popup check so a drag that follows always measures from the press point.
    lastMousePoint.setLocation(e.getPoint());

    // The popup trigger is checked on both press and release because platforms raise it on
    // different events.
    if (e.isPopupTrigger()) {
      showContextMenu(e);
      return;
    }

    if (scrollable && (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK) {
      imageLabel.setCursor(closedHandCursor);
    }
  }

  public void mouseReleased(MouseEvent e) {
    if(e.isPopupTrigger()) {
      showContextMenu(e);
      return;
    }

    if (scrollable && (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0) {
      imageLabel.setCursor(openHandCursor);
    }
  }

  public final void showContextMenu(MouseEvent event) {
    // Click coordinates are made relative to where the icon is drawn in the centred label.
    // Dividing by scaleX gives the unscaled mosaic x, and the entry before the first offset beyond
    // it is the hit image; with offsets 0 and 101 at scale 0.5, x 30 maps to 60 and image 0, and x
    // 60 maps to 120 and image 1.
    double cX = event.getX() - icon.originX;
    double cY = event.getY() - icon.originY;

    int index = -1;

    if (cX >= 0 && cX < icon.getIconWidth() &&
        cY >= 0 && cY < icon.getIconHeight() && offsets != null) {

      cX /= scaleX;

      for (int i = 0; i < offsets.length && index==-1; i++) {
        if (offsets[i] > cX) {
          index = i - 1;
        }
      }

      // No offset lies beyond the point, so it falls in the last image if it is still inside the
      // mosaic width.
      if (index == -1 && cX < image.getWidth()) {
        index = offsets.length - 1;
      }
    }

    if (index != -1) {
      if (showAction != null)
        showAction.setFile(files[index]);
      if (deleteAction != null)
        deleteAction.setFile(files[index]);
    }

    // The show and delete entries are shown only when the click landed on an image.
    if (showItem != null) {
      showItem.visible = index != -1;
    }
    if (deleteItem != null) {
      deleteItem.visible = index != -1;
    }

    menuHelper.refresh(true);

    // show the popup menu on the invoker component
    popupMenu.show(event.getComponent(), event.getX(), event.getY());
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    if (scrollable && (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK) {
      // Scrolling by dx moves the label under the pointer by dx, so the pointer's label coordinate
      // becomes the old anchor again; e.g. a press at 200 dragged to 190 scrolls 10 and the anchor
      // stays 200, which keeps the grabbed pixel under the cursor.
      int dx = lastMousePoint.x - e.getX();
      int value = scrollPane.getHorizontalScrollBar().getValue() + dx;
      scrollPane.getHorizontalScrollBar().setValue(value);
      lastMousePoint.x = e.getX() + dx;

      int dy = lastMousePoint.y - e.getY();
      value = scrollPane.getVerticalScrollBar().getValue() + dy;
      scrollPane.getVerticalScrollBar().setValue(value);
      lastMousePoint.y = e.getY() + dy;
    }
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void mouseWheelMoved(MouseWheelEvent event) {
    // getWheelRotation is negative when the wheel turns away from the user, so that direction
    // zooms out and the other zooms in.
    zoomBy(event.getWheelRotation());
  }

  public void componentResized(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
  }

  public void componentShown(ComponentEvent e) {
    updateCursor();
  }

  public void componentHidden(ComponentEvent e) {
    updateCursor();
  }

  public String title;
  public File[] files = null;
  public JScrollPane scrollPane;
  public JLabel imageLabel;
  public IconJAI icon;
  public Point lastMousePoint = new Point();
  public RenderedImage image;
  public float scaleX = 1.0f;
  public float scaleY = 1.0f;
  /**
   * Left x of each file in the unscaled mosaic, parallel to files.
   */
  public float[] offsets = null;
  public Interpolation interp;
  public boolean fitting = false;
  public Cursor openHandCursor;
  public Cursor closedHandCursor;
  public boolean scrollable;
  public JPopupMenu popupMenu;
  public ComponentGroup menuHelper;
  public ActionMenuItem showItem;
  public ActionMenuItem deleteItem;
  public ShowTextureAction showAction;
  public DeleteTextureAction deleteAction;
  /**
   * When true and a positive size exists, prepareView keeps the current size instead of packing
   * and clamping.
   */
  public boolean sizeFixed = false;

  /** Menu action that opens a single image of the shown set. */
  public class ShowTextureAction extends AbstractMenuAction {

    public File file;
    /**
     * Field initializers run after the superclass constructor, so the name it set becomes the
     * pattern that setFile fills with the file name.
     */
    public MessageFormat format = new MessageFormat((String)getValue(Action.NAME));

    public ShowTextureAction() {
      super("ImageViewer.show");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Replaces the mosaic with this one file, so files and offsets shrink to a single entry.
      loadImage(file.toString());
    }

    public final void setFile(File file) {
      this.file = file;
      // Changing the NAME value relabels the menu item that displays this action.
      putValue(Action.NAME, format.format(new String[]{file.getName()}));
    }
  }

  /** Menu action that removes an image through the owning texture dialog. */
  public class DeleteTextureAction extends AbstractMenuAction {

    public File file;
    public MessageFormat format = new MessageFormat((String)getValue(Action.NAME));

    public DeleteTextureAction() {
      super("ImageViewer.delete");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      EditTextureDialog texDial = (EditTextureDialog)ImageViewer.this.getOwner();
      // The view changes only when the owner reports that the removal succeeded.
      if (texDial.removeImage(file)) {
        ArrayList list = new ArrayList(files.length);
        for (int i = 0; i < files.length; i++)
          if (files[i] != file)
            list.add(files[i]);

        files = (File[])list.toArray(new File[list.size()]);

        if (files.length > 0) {
          loadFiles(files);
        } else {
          // With nothing left to show, the viewer hides, which also clears the image.
          ImageViewer.this.setVisible(false);
        }
      }
    }

    public final void setFile(File file) {
      this.file = file;
      putValue(Action.NAME, format.format(new String[]{file.getName()}));
    }
  }

}
