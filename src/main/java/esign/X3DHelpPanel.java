package esign;

import com.belretra.generic_client.B3DClient;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.FileExtensionFilter;
import com.belretra.x3d.X3DBrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * X3DHelpPanel is a Panel which can be added to a X3DBrowser.
 * It shows some controls for working with the X3DBrowser: minimize help panel,
 * select views, open "View Editor", save image and a help dialog with help
 * for controlling the navigation in the 3D-scene.
 * The help panel can be configured via configuration properties.
 */
public final class X3DHelpPanel extends Panel implements ItemListener {
	private static Logger log = Logger.getLogger("com.belretra.x3d.X3DHelpPanel");
	
	
	// ******************************************************************************
	// Configuration properties of help panel
	// ******************************************************************************
	
	private boolean helpEnabled = false;
	private String position = "South";
	private Color backgroundColor = Color.black;
	private Color foregroundColor = Color.white;
	private String minimizeText;
	private String saveImageText;
	private String defaultViewText;
	private String editViewText;
	private String controlText;
	private String emptyText;
	
	// Booleans for enabling buttons
	private boolean minimizeEnabled = true;
	private boolean controlInfoEnabled = true;
	private boolean saveImageEnabled = true;
	private boolean defaultViewEnabled = false;
	private boolean viewsEnabled = true;
	
	// ******************************************************************************
	// Components of help panel
	// ******************************************************************************
	
	private JLabel infoLabel;
	private JPanel buttonPanel = null;
	
	private JButton minimizeButton;
	private JButton controlsButton;
	private JButton saveImageButton;
	private JButton defaultViewButton;
	private JButton editViewButton;
	private JComboBox viewCombo;

	private ImageIcon minimizeIcon;
	private ImageIcon expandIcon;
	private ImageIcon controlsIcon;
	private ImageIcon saveImageIcon;
	private ImageIcon defaultViewIcon;
	private ImageIcon editViewIcon;
	
	private String arrowUpPath = "media/helppanel/arrow_up.gif";
	private String arrowDownPath = "media/helppanel/arrow_down.gif";
	private String controlsPath = "media/helppanel/controls.gif";
	private String saveImagePath = "media/helppanel/saveimage.gif";
	private String defaultViewPath = "media/helppanel/defaultview.gif";
	private String editViewPath = "media/helppanel/editview.gif";

	// ******************************************************************************
	// Non-Gui stuff
	// ******************************************************************************
	
	/** X3DBrowser to which the help panel belongs */
	private X3DBrowser browser;

	/** Controller for updating the views */
	public ProjectList controller;
	
	// List of views to show in view combo box
	private Vector views;
	
	private MouseListener buttonListener;
	
	// ******************************************************************************
	// State variables
	// ******************************************************************************

	// Constants for help panel state
	
	/** Help panel is visible and shows the full toolbar. */
	private static final int MAXIMIZED = 0;
	
	/** Help panel is visible but minimized. */
	private static final int MINIMIZED = 1;
	
	/** Help panel is not visible but in maximized state. */
	private static final int HIDDEN = 2;
	
	/** Help panel is invisible, but remember that it was MINIMIZED. */
	private static final int DISABLED = 3;
	
	private int state = MAXIMIZED;
	
	/**
	 * True while the toolbar is allowed by width, that is, while the panel is at least 300 pixels
	 * wide. It is independent of state.
	 */
	private boolean expanded = true;

	
	
	/**
	 * Constructor of X3DHelpPanel. Initializes the help panel.
	 * Loads the default configuration and if configuration properties are set in the
	 * application properties these override the default configuration.
	 * Sets the given X3DBrowser and GUI-component in the help panel.
	 * X3DHelpPanel has a BorderLayout where the center region is the
	 * GUI-component of the X3DBrowser. The help panel itself is added to the
	 * NORTH or SOUTH region, depending on the configuration property position.
	 * 
	 * @param browser X3DBrowser to which help panel is added
	 * @param c GUI-component of the X3DBrowser which is added to the center region
	 * of the panel
	 */
	public X3DHelpPanel(final X3DBrowser browser, final Panel c)
	{
		this.browser = browser;
		
		// Build listener for the help panel. If a button is clicked, perform corresponding actions.
		buttonListener = new MouseListener() {
			public final void mouseClicked(MouseEvent evt) {
				if (evt.getComponent() == minimizeButton) {
					int actualState = getState(X3DHelpPanel.this);
					// The expand button of the collapsed toolbar is also stored in minimizeButton,
					// so this one branch toggles in both directions.
					applyState(X3DHelpPanel.this, actualState == MAXIMIZED ? MINIMIZED : MAXIMIZED);
				} else if (evt.getComponent() == saveImageButton) {
					saveImage();
				} else if (evt.getComponent() == defaultViewButton) {
					// Set "Standard View"
					getBrowser(X3DHelpPanel.this).viewer.zoomToSceneBounds(getBrowser(X3DHelpPanel.this).animateViews);
					// Selecting index 0 fires itemStateChanged only if the selection actually
					// changes.
					if (isViewsEnabled(X3DHelpPanel.this)) {
						getViewCombo(X3DHelpPanel.this).setSelectedIndex(0);
					}
				} else if (evt.getComponent() == editViewButton) {
					// Open view editor and add created view to combo box
					NameDialog dialog = new NameDialog(B3DClient.client.mainFrame);
					String name = dialog.m_name;
					// A null name leaves the view list unchanged. After adding, the new view is
					// the last combo entry. Selecting it fires itemStateChanged, because the
					// listener is attached again, and that shows the view.
					if (name != null) {
						getController(X3DHelpPanel.this).addProject(name);
						refreshViewCombo();
						selectLastView();
						B3DClient.client.updateView();
					}
				} else if (evt.getComponent() == controlsButton) {
					// Show control help dialog
					String controlHelpText = X3DHelpPanel.getString("X3DHelpPanel.controlHelpText");
					String controlHelpDialogTitle = X3DHelpPanel.getString("X3DHelpPanel.controlHelpTitle");
					JOptionPane.showMessageDialog(B3DClient.client.mainFrame, controlHelpText, controlHelpDialogTitle, JOptionPane.INFORMATION_MESSAGE);
				}
				// Set Focus back to the panel with the model
				getBrowser(X3DHelpPanel.this).getComponent().requestFocus();
			}

			public final void mousePressed(MouseEvent evt) {
			}

			public final void mouseReleased(MouseEvent evt) {
			}

			public final void mouseEntered(MouseEvent evt) {
				if (evt.getComponent() == minimizeButton) {
					// In the collapsed toolbar this button expands, so the minimize hint is shown
					// only while maximized.
					if (getState(X3DHelpPanel.this) == MAXIMIZED) {
						infoLabel.setText(minimizeText);
					}
				} else if (evt.getComponent() == saveImageButton) {
					infoLabel.setText(saveImageText);
				} else if (evt.getComponent() == defaultViewButton) {
					infoLabel.setText(defaultViewText);
				} else if (evt.getComponent() == editViewButton) {
					infoLabel.setText(editViewText);
				} else if (evt.getComponent() == controlsButton) {
					infoLabel.setText(controlText);
				}
				infoLabel.invalidate();
				buttonPanel.validate();
			}

			public final void mouseExited(MouseEvent evt) {
				infoLabel.setText(emptyText);
				infoLabel.invalidate();
				buttonPanel.validate();
			}
		};
		
		this.addComponentListener(new ComponentListener() {
			public final void componentHidden(ComponentEvent e) {
			}
			
			public final void componentShown(ComponentEvent e) {
			}
			
			public final void componentMoved(ComponentEvent e) {
			}
			
			// Only the toolbar is removed here; state is kept, so widening the panel restores the
			// same full or collapsed toolbar. The helpEnabled check stops a toolbar being built
			// when icons and texts were never loaded.
			public final void componentResized(ComponentEvent e) {
				// If X3DHelpPanel is expanded and narrower than 300 pixels, remove the toolbar.
				// If it is collapsed and at least 300 pixels wide, restore the toolbar.
				Dimension size = getSize();
				if (size.getWidth() < 300) {
					if (isExpanded(X3DHelpPanel.this)) {
						collapseToolbar(X3DHelpPanel.this);
						setExpanded(X3DHelpPanel.this, false);
					}
				} else {
					if (!isExpanded(X3DHelpPanel.this) && helpEnabled) {
						applyState(X3DHelpPanel.this, getState(X3DHelpPanel.this));
						setExpanded(X3DHelpPanel.this, true);
					}
				}
			}
		});
		
		// Build the project list holding the views
		controller = new ProjectList(browser, this);
		// The same Vector object as controller.views, so views added through the controller appear
		// on the next refreshViewCombo.
		views = controller.views;
		// Load configuration properties
		this.loadConfiguration();
		
		// Customize standard components
		this.setLayout(new BorderLayout());

		// Add Component of Browser inside the help panel (in the center)
		this.add(c, BorderLayout.CENTER);

		if (helpEnabled) {
			// Initialize images for buttons
			if (position.equals("South")) {
				minimizeIcon = new ImageIcon(AwtUtilities.getImage(arrowDownPath));
				expandIcon = new ImageIcon(AwtUtilities.getImage(arrowUpPath));
			} else {
				minimizeIcon = new ImageIcon(AwtUtilities.getImage(arrowUpPath));
				expandIcon = new ImageIcon(AwtUtilities.getImage(arrowDownPath));
			}
			controlsIcon = new ImageIcon(AwtUtilities.getImage(controlsPath));
			saveImageIcon = new ImageIcon(AwtUtilities.getImage(saveImagePath));
			defaultViewIcon = new ImageIcon(AwtUtilities.getImage(defaultViewPath));
			editViewIcon = new ImageIcon(AwtUtilities.getImage(editViewPath));
			
			// Initialize view combo box and add all views to it
			viewCombo = new JComboBox();
			viewCombo.addItemListener(this);
			refreshViewCombo();

			buildFullToolbar();
		}
	}

	public static String getString(String key)
	{
		return ApplicationConfig.getLocalizedString(key);
	}

	/**
	 * Update combo box with views. views variable
	 * contains the stored views.
	 */
	public final void refreshViewCombo() {
		if (viewsEnabled) {
			// Listening is switched off while the items are rebuilt, so that removeAllItems and
			// addItem do not trigger itemStateChanged and, through it, controller.showView for
			// each entry.
			viewCombo.removeItemListener(this);
			viewCombo.removeAllItems();
			// first add standard view
			viewCombo.addItem(getString("X3DHelpPanel.defaultViewName"));
			// second add stored views
			for (int i = 0; i < views.size(); i++) {
				ViewpointState view = (ViewpointState) views.elementAt(i);
				viewCombo.addItem(view.m_name);
			}
			viewCombo.addItemListener(this);
		}
	}
	
	public final void selectView(int index) {
		if (viewsEnabled) {
			viewCombo.setSelectedIndex(index);
		}
	}
	
	public final void selectLastView() {
		if (viewsEnabled) {
			// select last view
			viewCombo.setSelectedIndex(viewCombo.getItemCount() - 1);
		}
	}
	
	/**
	 * Loads the configuration properties for the X3D help panel.
	 * Overrides the default configurations if properties are
	 * set in the application properties.
	 */
	private void loadConfiguration() {
		String propValue;
		Color colorValue;

		// Check whether the help panel is enabled.
		if (((propValue = ApplicationConfig.getProperty("X3DHelpPanel.enabled")) != null) &&
				propValue.toUpperCase().equals("TRUE")) {
			helpEnabled = true;
		}
		// load other properties, only if help panel enabled
		if (helpEnabled) {
	
			if (((colorValue = ApplicationConfig.getColorProperty("X3DHelpPanel.backgroundColor")) != null)) {
				backgroundColor = colorValue;
			}
			if (((colorValue = ApplicationConfig.getColorProperty("X3DHelpPanel.foregroundColor")) != null)) {
				foregroundColor = colorValue;
			}
	
			// Any value other than "TOP" leaves position as "South", the same string as
			// BorderLayout.SOUTH. The constructor picks the arrow icons by this value.
			if (((propValue = ApplicationConfig.getProperty("X3DHelpPanel.position")) != null) &&
					propValue.toUpperCase().equals("TOP")) {
				position = BorderLayout.NORTH;
			}
	
			if (((propValue = ApplicationConfig.getProperty("X3DHelpPanel.minimizeEnabled")) != null) &&
					propValue.toUpperCase().equals("FALSE")) {
				minimizeEnabled = false;
			}
			if (((propValue = ApplicationConfig.getProperty("X3DHelpPanel.controlInfoEnabled")) != null) &&
					propValue.toUpperCase().equals("FALSE")) {
				controlInfoEnabled = false;
			}
			if (((propValue = ApplicationConfig.getProperty("X3DHelpPanel.saveImageEnabled")) != null) &&
					propValue.toUpperCase().equals("FALSE")) {
				saveImageEnabled = false;
			}
			if (((propValue = ApplicationConfig.getProperty("X3DHelpPanel.viewsEnabled")) != null) &&
					propValue.toUpperCase().equals("FALSE")) {
				viewsEnabled = false;
			}
			if (((propValue = ApplicationConfig.getProperty("X3DHelpPanel.defaultViewEnabled")) != null) &&
					propValue.toUpperCase().equals("TRUE")) {
				defaultViewEnabled = true;
			}
	
			if (minimizeEnabled) {
				minimizeText = getString("X3DHelpPanel.minimizeText");
				if ((propValue = ApplicationConfig.getProperty("X3DHelpPanel.iconArrowDown")) != null) {
					arrowDownPath = propValue;
				}
				if ((propValue = ApplicationConfig.getProperty("X3DHelpPanel.iconArrowUp")) != null) {
					arrowUpPath = propValue;
				}
			}
			if (saveImageEnabled) {
				saveImageText = getString("X3DHelpPanel.saveImageText");
				if ((propValue = ApplicationConfig.getProperty("X3DHelpPanel.saveImage")) != null) {
					saveImagePath = propValue;
				}
			}
			if (defaultViewEnabled) {
				defaultViewText = getString("X3DHelpPanel.defaultViewText");
				if ((propValue = ApplicationConfig.getProperty("X3DHelpPanel.defaultView")) != null) {
					defaultViewPath = propValue;
				}
			}
			if (controlInfoEnabled) {
				controlText = getString("X3DHelpPanel.controlText");
				if ((propValue = ApplicationConfig.getProperty("X3DHelpPanel.controls")) != null) {
					controlsPath = propValue;
				}
			}
			if (viewsEnabled) {
				editViewText = getString("X3DHelpPanel.editViewText");
				if ((propValue = ApplicationConfig.getProperty("X3DHelpPanel.editView")) != null) {
					editViewPath = propValue;
				}
			}
			emptyText = getString("X3DHelpPanel.emptyText");
		}
	}
	
	/**
	 * Builds full toolbar with all configured buttons.
	 * The view combo box is always created in the initialization of the panel,
	 * but only added when viewsEnabled is set to true.
	 */
	private void buildFullToolbar()
	{
		if (buttonPanel != null) {
			this.remove(buttonPanel);
		}
		// build the components of configured help panel
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.setBackground(backgroundColor);

		// add minimize button
		if (minimizeEnabled) {
			minimizeButton = createButton(minimizeIcon);
			minimizeButton.addMouseListener(buttonListener);
			buttonPanel.add(minimizeButton);
		}
		// add save image button
		if (saveImageEnabled) {
			saveImageButton = createButton(saveImageIcon);
			saveImageButton.addMouseListener(buttonListener);
			buttonPanel.add(saveImageButton);
		}
		// add default view button
		if (defaultViewEnabled) {
			defaultViewButton = createButton(defaultViewIcon);
			defaultViewButton.addMouseListener(buttonListener);
			buttonPanel.add(defaultViewButton);
		}
		// add combo box with views and 
		// button to open view editor
		if (viewsEnabled) {
			buttonPanel.add(viewCombo);
			editViewButton = createButton(editViewIcon);
			editViewButton.addMouseListener(buttonListener);
			buttonPanel.add(editViewButton);
		}
		// add button with control help
		if (controlInfoEnabled) {
			controlsButton = createButton(controlsIcon);
			controlsButton.addMouseListener(buttonListener);
			buttonPanel.add(controlsButton);
		}
		// add information label which tells the user
		// the action of a button
		infoLabel = new JLabel(emptyText);
		buttonPanel.add(infoLabel);
		infoLabel.setBackground(backgroundColor);
		infoLabel.setForeground(foregroundColor);
		// add panel with all buttons to help panel
		this.add(buttonPanel, position);
		this.validate();
	}
	
	private static JButton createButton(ImageIcon imageIcon) {
		JButton button = new JButton(imageIcon);
		button.setBorder(null);
		button.setContentAreaFilled(false);
		return button;
	}
	
	/**
	 * Builds collapsed toolbar, which only have a minimize/expand-button.
	 */
	private void buildCollapsedToolbar()
	{
		if (buttonPanel != null) {
			this.remove(buttonPanel);
		}
		// build the components of configured help panel
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.setBackground(backgroundColor);

		// add expand button
		minimizeButton = new JButton(expandIcon);
		minimizeButton.setBorder(null);
		minimizeButton.setContentAreaFilled(false);
		minimizeButton.addMouseListener(buttonListener);
		buttonPanel.add(minimizeButton);
		// add panel with all buttons to help panel
		this.add(buttonPanel, position);
		this.validate();
	}
	
	private void removeToolbar() {
		if (buttonPanel != null) {
			this.remove(buttonPanel);
			// Set to null so the next build does not try to remove a panel that is already gone.
			buttonPanel = null;
			this.validate();
		}
	}
	
	/**
	 * MAXIMIZED and MINIMIZED build a new buttonPanel with new buttons each time, replacing the
	 * button fields. The mouse listener compares against these fields by identity, so it always
	 * matches the current buttons.
	 */
	private void setState(int s) {
		state = s;
		// Update graphic user interface
		switch (state) {
			case MAXIMIZED:
				// change to maximized state
				buildFullToolbar();
				return;
			case MINIMIZED:
				// show only the expand button
				buildCollapsedToolbar();
				return;
			case HIDDEN:
			case DISABLED:
				// if panel is in hidden state, remove it 
				removeToolbar();
				break;
		}
	}
	
	/**
	 * Unlike Component.setVisible, this never calls the superclass, so the panel and the browser
	 * component stay shown. Only the toolbar is built or removed. Showing always rebuilds the full
	 * toolbar; hiding maps MAXIMIZED to HIDDEN and MINIMIZED to DISABLED and leaves other states
	 * unchanged.
	 */
	public final void setVisible(boolean visible) {
		if (visible) {
			setState(MAXIMIZED);
			// When the panel is narrower than 300 pixels, the toolbar that setState just built is
			// removed again, so the width rule still holds.
			if (!expanded) {
				removeToolbar();
			}
		} else {
			// Hide toolbar if minimized state or full state
			switch (state) {
				case MAXIMIZED:
					setState(HIDDEN);
					break;
				case MINIMIZED:
					setState(DISABLED);
					break;
			}
		}
	}

	/**
	 * A combo box fires DESELECTED for the old item and SELECTED for the new one, so the filter
	 * makes showView run once per change. The index is the combo index: 0 is the standard view,
	 * and stored views follow from 1.
	 */
	public final void itemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() != ItemEvent.SELECTED) return;
		int i = viewCombo.getSelectedIndex();
		
		// Move selected project up
		controller.showView(i);

		// Set Focus back to the panel with the model
		browser.getComponent().requestFocus();
	}

	
	/**
	 * Only a BufferedImage of TYPE_INT_RGB is returned as is. Any other image is drawn into a new
	 * RGB image without alpha, which both the JPEG and PNG writers of ImageIO can write. The image
	 * size must already be known: getWidth(null) returns -1 otherwise, and the BufferedImage
	 * constructor rejects it.
	 */
	private static BufferedImage toBufferedImage(Image image) {
        // See if the image is already a BufferedImage of type RGB.
		BufferedImage result = null;
        if (image instanceof BufferedImage) {
            result = (BufferedImage)image;
            switch (result.getType()) {
            case BufferedImage.TYPE_INT_RGB:
            	break;
            default:
            	result = null;
            }
        } 
		// If the image is not a RGB BufferedImage, draw it into a new one.
        if (result == null) {
            int w = image.getWidth(null);
            int h = image.getHeight(null);

            // Create a buffered image that does not support transparency
            result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

            // Get the buffered image graphics
            Graphics2D g = result.createGraphics();
            g.drawImage(image, 0, 0, null);

            // Clean up
            g.dispose();
        }
        return result;
	}
	
	/**
	 * The size is read from the browser component before the worker starts. get() blocks the
	 * calling thread until the worker finishes, so the result is available on return. Returns null
	 * if retrieval is interrupted or throws.
	 */
	private Image getImage() {
		final int width = browser.getComponent().getWidth();
		final int height = browser.getComponent().getHeight();

		// Get image from browser
		// Create a SwingWorker that gets the image in the background.
		SwingWorker imageRetriever = new SwingWorker() {
			public Object doInBackground() throws Exception {
				return getBrowser(X3DHelpPanel.this).createImage(width, height);
			}
		};
		imageRetriever.execute();
		
		Image newImage = null;
		try {
			newImage = (Image) imageRetriever.get();
		} catch (InterruptedException e) {
			log.log(Level.SEVERE, "error while getting image", e);
		} catch (ExecutionException e) {
			log.log(Level.SEVERE, "error while getting image", e);
		}
		return newImage;
	}
	
	/**
	 * The start folder is the last saved file path. If there is none and the application folders
	 * are not initialized, the working directory is used.
	 */
	public final void saveImage() {
		// Use the last saved path; if there is none and the application folders
		// are not initialized, use the current working directory (user.dir)
		String currentPath = ApplicationConfig.getProperty("X3DHelpPanel.currentPath");
		if (currentPath == null && !AppFolders.isInitialized()) {
			currentPath = System.getProperty("user.dir");
		}
		// Show file save dialog
		SaveFileChooser jfc = new SaveFileChooser(currentPath);
		jfc.setDialogTitle(getString("X3DHelpPanel.saveImageDialog.title"));
		FileExtensionFilter jpegFilter = new FileExtensionFilter("jpg", getString("X3DHelpPanel.saveImageDialog.jpeg"));
		FileExtensionFilter pngFilter = new FileExtensionFilter("png", getString("X3DHelpPanel.saveImageDialog.png"));
		jfc.addChoosableFileFilter(jpegFilter);
		jfc.addChoosableFileFilter(pngFilter);
		jfc.setFileFilter(jpegFilter);
		// With the accept-all filter off, the active filter is always JPEG or PNG, and it alone
		// decides the format.
		jfc.setAcceptAllFileFilterUsed(false);
		// Show save dialog
		Component parent = SwingUtilities.getRoot(this);
		int status = jfc.showSaveDialog(parent);
		if (status == JFileChooser.APPROVE_OPTION) {
			File toFile = jfc.getChosenFile();
			if (toFile == null) {
				// filename is null, do not write file
				return;
			}
			
			// Reset below after writing. Both paths through the try block reach that reset.
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
			// Get image from X3DBrowser component and convert it to BufferedImage
			Image newImage = getImage();
			BufferedImage imgBuffer = X3DHelpPanel.toBufferedImage(newImage);
			
			// get selected file extension
			String fileExt = "png";
			if (jfc.getFileFilter() == jpegFilter) {
				fileExt = "jpg";
			}
			
			try {
				ImageIO.write(imgBuffer, fileExt, toFile);
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Cannot save to file " + toFile, ex);
				JOptionPane.showMessageDialog(parent, getString("X3DHelpPanel.saveImageDialog.error"), getString("MESSAGE"), JOptionPane.ERROR_MESSAGE);
			}
			
			// remember the selected file as new default path
			ApplicationConfig.setProperty("X3DHelpPanel.currentPath", toFile.toString());
			
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * These static accessors give the anonymous listeners access to the panel's private fields
	 * through X3DHelpPanel.this.
	 */
	public static X3DBrowser getBrowser(
			final X3DHelpPanel x) {
		return x.browser;
	}

	public static JButton getMinimizeButton(
			final X3DHelpPanel x) {
		return x.minimizeButton;
	}

	public static int getState(final X3DHelpPanel x) {
		return x.state;
	}

	public static void applyState(
			final X3DHelpPanel x, final int i) {
		x.setState(i);
	}

	public static JButton getSaveImageButton(
			final X3DHelpPanel x) {
		return x.saveImageButton;
	}

	public static JButton getDefaultViewButton(
			final X3DHelpPanel x) {
		return x.defaultViewButton;
	}

	public static boolean isViewsEnabled(
			final X3DHelpPanel x) {
		return x.viewsEnabled;
	}

	public static JComboBox getViewCombo(
			final X3DHelpPanel x) {
		return x.viewCombo;
	}

	public static JButton getEditViewButton(
			final X3DHelpPanel x) {
		return x.editViewButton;
	}

	public static ProjectList getController(
			final X3DHelpPanel x) {
		return x.controller;
	}

	public static JButton getControlsButton(
			final X3DHelpPanel x) {
		return x.controlsButton;
	}

	public static String getMinimizeText(final X3DHelpPanel x) {
		return x.minimizeText;
	}

	public static JLabel getInfoLabel(
			final X3DHelpPanel x) {
		return x.infoLabel;
	}

	public static String getSaveImageText(
			final X3DHelpPanel x) {
		return x.saveImageText;
	}

	public static String getDefaultViewText(
			final X3DHelpPanel x) {
		return x.defaultViewText;
	}

	public static String getEditViewText(
			final X3DHelpPanel x) {
		return x.editViewText;
	}

	public static JPanel getButtonPanel(
			final X3DHelpPanel x) {
		return x.buttonPanel;
	}

	public static String getControlText(
			final X3DHelpPanel x) {
		return x.controlText;
	}

	public static String getEmptyText(final X3DHelpPanel x) {
		return x.emptyText;
	}

	public static boolean isExpanded(final X3DHelpPanel x) {
		return x.expanded;
	}

	public static void collapseToolbar(final X3DHelpPanel x) {
		x.removeToolbar();
	}

	public static boolean setExpanded(
			final X3DHelpPanel x, final boolean b) {
		// Returns the value just assigned.
		return x.expanded = b;
	}
}
